/*
 * DisplayListener whose four callbacks do nothing, for callers that must pass a listener but need
 * no display events.
 */
package com.allaren.alchemy.utils.imagecallback;

import android.graphics.drawable.Drawable;

import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageFrom;

/**
 * Subclasses can override only the callbacks they need.
 */
public class EmptyImageListener implements DisplayListener
{

    @Override
    public void onStarted()
    {

    }

    @Override
    public void onCompleted(Drawable drawable, ImageFrom imageFrom, ImageAttrs imageAttrs)
    {

    }

    @Override
    public void onError(ErrorCause cause)
    {

    }

    @Override
    public void onCanceled(CancelCause cause)
    {

    }
}
