package com.allaren.alchemy.widget.image;

import android.graphics.drawable.Drawable;

import com.allaren.image.model.DisplayResult;
import com.allaren.image.request.CancelState;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorState;
import com.allaren.image.request.RequestInfo;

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
	public void onDisplayCompleted(Drawable img, RequestInfo request, DisplayResult result)
	{
		if (secondListener != null)
		{
			secondListener.onDisplayCompleted(img, request, result);
		}

		if (firstListener != null)
		{
			firstListener.onDisplayCompleted(img, request, result);
		}
	}

	@Override
	public void onDisplayCanceled(CancelState cause)
	{
		if (secondListener != null)
		{
			secondListener.onDisplayCanceled(cause);
		}

		if (firstListener != null)
		{
			firstListener.onDisplayCanceled(cause);
		}
	}

	@Override
	public void onDisplayFailed(ErrorState state)
	{
		if (secondListener != null)
		{
			secondListener.onDisplayFailed(state);
		}

		if (firstListener != null)
		{
			firstListener.onDisplayFailed(state);
		}
	}

	@Override
	public void onDisplayStarted()
	{
		if (secondListener != null)
		{
			secondListener.onDisplayStarted();
		}

		if (firstListener != null)
		{
			firstListener.onDisplayStarted();
		}
	}

}
