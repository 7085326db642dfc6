/*
 * Extends TopToast with a payload object and a typed click listener. create sets the message, data
 * and listener; createError also applies the error background. setListener wraps the listener in a
 * view click listener that hands it the current data and the clicked view.
 */
package com.allaren.alchemy.widget.toast;

import android.support.annotation.NonNull;
import android.view.View;

class ToastBuilder extends TopToast
{
    protected Object data;
    protected ToastClickListener listener;

    public static ToastBuilder create(CharSequence message, @NonNull ToastClickListener listener, @NonNull Object data)
    {
        ToastBuilder builder = new ToastBuilder();
        builder.setMessage(message);
        builder.data = data;
        builder.setListener(listener);
        return builder;
    }


    public static ToastBuilder createError(CharSequence message, ToastClickListener listener, Object data)
    {
        return (ToastBuilder) create(message, listener, data).setBackgroundColorValue(errorColor);
    }

    public ToastBuilder setListener(ToastClickListener listener)
    {
        this.listener = listener;

        if (listener != null)
        {
            // The lambda reads the listener and data fields only at click time, so a later setData
            // changes what is passed without re-registering. Passing null leaves an earlier
            // wrapper in place, but that wrapper then finds listener null and does nothing.
            setOnClickListener(v -> {
                if (this.listener != null)
                {
                    ToastBuilder.this.listener.onClick(data, v);
                }
            });
        }

        return this;
    }

    public ToastBuilder setData(Object data)
    {
        this.data = data;
        return this;
    }

    public interface ToastClickListener<D>
    {
        void onClick(D data, View v);
    }
}
