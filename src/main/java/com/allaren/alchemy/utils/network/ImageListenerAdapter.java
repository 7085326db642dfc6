package com.allaren.alchemy.utils.network;

import com.allaren.image.request.ImageError;
import com.allaren.image.request.ImageException;
import com.allaren.image.request.ImageListener;
import com.allaren.image.request.ImageResult;

/**
 * Subclasses override notifyUpdate to react when a request ends, whether it completed, errored or
 * threw. Start is ignored.
 */
public class ImageListenerAdapter implements ImageListener
{

    @Override
    public void onStarted()
    {

    }

    @Override
    public void onCompleted(ImageResult result)
    {
        notifyUpdate();
    }

    @Override
    public void onError(ImageError networkError)
    {
        notifyUpdate();
    }

    @Override
    public void onException(ImageException operationException)
    {
        notifyUpdate();
    }

    protected void notifyUpdate()
    {

    }
}
