package com.allaren.alchemy.widget.image;

import android.graphics.drawable.Drawable;

import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageFrom;

/**
 * Forwards each display callback to two listeners, the second before the first; a null listener is
 * skipped.
 */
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
	 * Passing null drops the second listener; returns this for chaining.
	 */
	public ChainedDisplayListener setSecondListener(DisplayListener second)
	{
		secondListener = second;
		return this;
	}

	@Override
	public void onCompleted(Drawable img, ImageFrom request, ImageAttrs result)
	{
		if (secondListener != null)
		{
			secondListener.onCompleted(img, request, result);
		}

		if (firstListener != null)
		{
			firstListener.onCompleted(img, request, result);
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
	public void onError(ErrorCause state)
	{
		if (secondListener != null)
		{
			secondListener.onError(state);
		}

		if (firstListener != null)
		{
			firstListener.onError(state);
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
