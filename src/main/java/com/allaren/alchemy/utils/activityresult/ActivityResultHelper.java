/*
 * Starts activities for a result and hands each result to a callback instead of to an activity's
 * onActivityResult. The constructor finds or adds a headless ResultFragment on the activity's
 * FragmentManager under a fixed tag. startForResult passes the intent and callback to that
 * fragment, which launches the activity and later invokes the callback.
 */
package com.allaren.alchemy.utils.activityresult;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

public class ActivityResultHelper
{
    private ResultFragment fragment;

    public ActivityResultHelper(Activity activity)
    {
        fragment = getOrAddFragment(activity);
    }

    private ResultFragment getOrAddFragment(Activity activity)
    {
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment resultFragment = findFragment(fm);

        if (resultFragment == null)
        {
            resultFragment = new ResultFragment();
            // Looking up by the same tag first means every helper created for one activity shares
            // one fragment.
            fm.beginTransaction().add(resultFragment, "on_act_result_event_dispatcher").commitAllowingStateLoss();
            // Executing the add at once attaches the fragment before startForResult can be called
            // on it.
            fm.executePendingTransactions();
        }

        return resultFragment;
    }

    private ResultFragment findFragment(FragmentManager fm)
    {
        return (ResultFragment) fm.findFragmentByTag("on_act_result_event_dispatcher");
    }

    public void startForResult(Intent intent, ResultCallback callback)
    {
        fragment.startForResult(intent, callback);
    }

    public interface ResultCallback
    {
        void onResult(int resultCode, Intent data);
    }
}
