/*
 * LoadListener that funnels completion, error and cancellation into one notifyUpdate hook for
 * subclasses to override; onStarted does nothing.
 */
package com.allaren.alchemy.utils.network;

import com.allaren.image.request.CancelCause;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadResult;

public class ImageListenerAdapter implements LoadListener
{

    @Override
    public void onStarted()
    {

    }

    @Override
    public void onCompleted(LoadResult result)
    {
        notifyUpdate();
    }

    @Override
    public void onError(ErrorCause cause)
    {
        notifyUpdate();
    }

    @Override
    public void onCanceled(CancelCause cause)
    {
        notifyUpdate();
    }

    /**
     * Empty by default, so the base adapter has no effect.
     */
    protected void notifyUpdate()
    {

    }
}
