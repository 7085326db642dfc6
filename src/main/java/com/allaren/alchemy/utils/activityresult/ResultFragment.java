/*
 * Headless fragment that keeps a map from request code to callback and starts each activity with
 * the callback's hashCode as its request code. onActivityResult looks the callback up by that code
 * and removes it, so it runs at most once, then invokes it if one was found. Retaining the
 * instance keeps the map across activity recreation.
 */
package com.allaren.alchemy.utils.activityresult;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ResultFragment extends Fragment
{
    private SparseArray<ActivityResultHelper.ResultCallback> callbacks = new SparseArray<>();

    public void startForResult(Intent intent, ActivityResultHelper.ResultCallback callback)
    {
        callbacks.put(callback.hashCode(), callback);
        startActivityForResult(intent, callback.hashCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityResultHelper.ResultCallback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);

        if (callback != null)
        {
            callback.onResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
