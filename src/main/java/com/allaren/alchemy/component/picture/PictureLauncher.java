/*
 * Opens the picture picker screen and routes its result back. Both launch methods fall back to a
 * default PictureConfig when given null, put it into the intent under "function_config", and open
 * the camera screen when getSelectMode() is 3 and the image grid otherwise, each with its own
 * transition. launchWithCallback registers a PictureResultCallback through ActivityResultHelper,
 * which reads the returned list with parseResult and hands it to a PictureCallback.
 * launchForResult instead leaves result handling to the caller's onActivityResult with the given
 * request code, where parseResult can also be used.
 */
package com.allaren.alchemy.component.picture;

import android.app.Activity;
import android.content.Intent;

import com.allaren.alchemy.component.picture.model.PictureConfig;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.picture.ui.PictureCameraActivity;
import com.allaren.alchemy.component.picture.ui.PictureImageGridActivity;
import com.allaren.alchemy.utils.activityresult.ActivityResultHelper;
import com.allaren.base.task.executor.TaskRunner;
import com.allaren.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PictureLauncher
{

    /**
     * Receiver for launchWithCallback results; only the selection handler must be implemented, and
     * cancellation is ignored unless onResultCancelled is overridden.
     */
    public static abstract class PictureCallback
    {

        public abstract void onPicturesSelected(List<PictureMedia> medias);

        public void onResultCancelled(int resultCode)
        {
        }
    }

    private static class PictureResultCallback implements ActivityResultHelper.ResultCallback
    {

        PictureCallback callback;

        public PictureResultCallback(PictureCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onResult(final int resultCode, final Intent data)
        {
            // Dispatch is handed to TaskRunner.run rather than done inline, and a null callback
            // makes the result go nowhere. Any code other than RESULT_OK, including
            // RESULT_CANCELED, is reported through onResultCancelled with that code.
            TaskRunner.run(() -> {
                if (callback != null)
                {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        callback.onPicturesSelected(parseResult(data));
                    }
                    else
                    {
                        callback.onResultCancelled(resultCode);
                    }
                }
            });
        }
    }

    public static List<PictureMedia> parseResult(Intent data)
    {
        // Reads the "result" list extra; when it is absent the caller gets a new empty list
        // instead of null, so callers can iterate without a check.
        List<PictureMedia> selected = data.getParcelableArrayListExtra("result");
        return selected == null ? new ArrayList<>() : selected;
    }

    public static void launchWithCallback(BaseActivity activity, PictureConfig config, PictureCallback callback)
    {
        if (config == null)
        {
            config = new PictureConfig.Builder().build();
        }

        if (config.getSelectMode() == 3)
        {
            Intent intent = new Intent(activity, PictureCameraActivity.class);
            intent.putExtra("function_config", config);
            new ActivityResultHelper(activity).startForResult(intent,
                    new PictureResultCallback(callback));
            // The camera screen opens with its transition cleared, while the grid slides in via
            // animateDownIn.
            activity.clearTransition();
        }
        else
        {
            Intent intent = new Intent(activity, PictureImageGridActivity.class);
            intent.putExtra("function_config", config);
            new ActivityResultHelper(activity).startForResult(intent,
                    new PictureResultCallback(callback));
            activity.animateDownIn();
        }
    }

    public static void launchForResult(BaseActivity activity, PictureConfig config,
                                       int requestCode)
    {
        if (config == null)
        {
            config = new PictureConfig.Builder().build();
        }

        if (config.getSelectMode() == 3)
        {
            Intent intent = new Intent(activity, PictureCameraActivity.class);
            intent.putExtra("function_config", config);
            activity.startActivityForResult(intent, requestCode);
            activity.clearTransition();
        }
        else
        {
            Intent intent = new Intent(activity, PictureImageGridActivity.class);
            intent.putExtra("function_config", config);
            activity.startActivityForResult(intent, requestCode);
            activity.animateDownIn();
        }
    }

}
