/*
 * Handler the factory returns for the SMS platform, keeping the activity through ShareHandler. Its
 * share and onActivityResult take no action.
 */
package com.allaren.alchemy.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.allaren.alchemy.component.share.ShareBuilder;
import com.allaren.alchemy.component.share.ShareListener;

public class SmsShareHandler extends ShareHandler
{
    public SmsShareHandler(Activity activity)
    {
        super(activity);
    }

    @Override
    public void share(@NonNull ShareBuilder shareBuilder, @NonNull ShareListener callback)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
}
