/*
 * Plain ImageView subclass adding nothing beyond the three standard constructors; the lint
 * suppression silences the warning about extending the framework ImageView instead of an AppCompat
 * one.
 */
package com.allaren.alchemy.widget.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AlchemyImageView extends ImageView
{

	public AlchemyImageView(Context context)
	{
		super(context);
	}

	public AlchemyImageView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AlchemyImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

}
