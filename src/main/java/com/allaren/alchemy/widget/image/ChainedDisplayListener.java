/*
 * Display listener that relays each of the four load callbacks to two listeners, the second before
 * the first, skipping whichever is null. With the no-argument constructor both are null, so
 * callbacks are ignored until a second listener is set.
 */
package com.allaren.alchemy.widget.image;

import android.graphics.drawable.Drawable;

import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageFrom;

class ChainedDisplayListener implements DisplayListener
{

	private DisplayListener firstListener;
	private DisplayListener secondListener;

	public ChainedDisplayListener()
	{

	}

	public ChainedDisplayListener(DisplayListener first, DisplayListener second)
	{
		firstListener = first;
		secondListener = second;
	}

	/**
	 * Replaces only the second listener and returns this for chaining; the first stays fixed after
	 * construction.
	 */
	public ChainedDisplayListener setSecondListener(DisplayListener second)
	{
		secondListener = second;
		return this;
	}

	@Override
	public void onCompleted(Drawable drawable, ImageFrom imageFrom, ImageAttrs imageAttrs)
	{
		// Second listener first, so a caller sees the result before the first listener updates its
		// own state.
		if (secondListener != null)
		{
			secondListener.onCompleted(drawable, imageFrom, imageAttrs);
		}

		if (firstListener != null)
		{
			firstListener.onCompleted(drawable, imageFrom, imageAttrs);
		}
	}

	@Override
	public void onCanceled(CancelCause cause)
	{
		if (secondListener != null)
		{
			secondListener.onCanceled(cause);
		}

		if (firstListener != null)
		{
			firstListener.onCanceled(cause);
		}
	}

	@Override
	public void onError(ErrorCause cause)
	{
		if (secondListener != null)
		{
			secondListener.onError(cause);
		}

		if (firstListener != null)
		{
			firstListener.onError(cause);
		}
	}

	@Override
	public void onStarted()
	{
		if (secondListener != null)
		{
			secondListener.onStarted();
		}

		if (firstListener != null)
		{
			firstListener.onStarted();
		}
	}

}
