/*
 * Singleton front for one PushProvider. It forwards start, stop and status calls to the provider,
 * and answers for it when none exists. When a provider reports a push ID, onPushStarted stores the
 * ID in preferences under "PushManager" and uploads it with the provider's type code through
 * bindDevice. The provider is chosen once, from the remembered or saved type, when the instance is
 * first created.
 */
package com.allaren.alchemy.component.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allaren.alchemy.App;
import com.allaren.alchemy.network.InteractionApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.util.Logger;
import com.allaren.base.util.PreferenceUtils;

/**
 * 推送管理类
 */
public final class PushManager extends PushProvider
{
    private PushProvider provider;
    /**
     * Cached provider type, filled lazily by getPushTypeOrDefault.
     */
    private PushProviderType pushType ;
    private PushManager(){ }

    private static PushManager instance;

    public static PushManager getInstance()
    {
        // Double-checked locking, so only one thread builds the instance.
        if (instance == null)
        {
            synchronized (PushManager.class)
            {
                if (instance == null)
                {
                    instance = new PushManager() ;
                    // provider is still null at this point, so getType returns UNKNOWN rather than
                    // null, and initProvider runs on creation.
                    if(instance.getType() != null){
                        instance.initProvider() ;
                    }
                }
            }
        }

        return instance;
    }

    public static void uploadPushId()
    {
        String pushId = getInstance().getPushId() ;
        // A null or empty stored ID skips the upload; otherwise the ID goes to the server with the
        // type code, e.g. 8 for MI_PUSH.
        if(!TextUtils.isEmpty(pushId)){
            InteractionApi.bindDevice(pushId,getInstance().getType().getCode()).subscribe(new ErrorHandlingSubscriber(App.appContext));
        }
    }

    private void initProvider()
    {
        PushProviderType providerType = getPushTypeOrDefault();
        if (providerType == null)
        {
            Logger.print("控制器类型为空");
            return;
        }

        // A previous provider of a different type is stopped before it is replaced, so two
        // services never stay registered.
        if (provider != null && provider.getType() != providerType)
        {
            provider.stopPush(App.appContext);
        }

        provider = PushProviderFactory.create(providerType);
        Logger.print("当前选择推送服务类型:" + provider.getType());
    }

    //<editor-fold desc=" pushID Store ">
    private void savePushId(String pushID) {
        PreferenceUtils.putString("PushManager", "pushID", pushID);
    }

    private String getPushId() {
        // Returns null until a push ID has been saved.
        return PreferenceUtils.getString("PushManager", "pushID", null);
    }
    //</editor-fold>

    //<editor-fold desc=" pushType Store ">

    private int getSavedPushType() {
        // Defaults to -1, the UNKNOWN code, when no type has been stored.
        return PreferenceUtils.getInt("PushManager", "pushType", -1);
    }
    //</editor-fold>


    @Override
    public final PushProviderType getType()
    {
        return provider == null ? PushProviderType.UNKNOWN : provider.getType();
    }

    @Override
    public final void stopPush(Context context)
    {
        context = AndroidUtils.resolveContext(context);
        if (provider != null){
            provider.stopPush(context);
            Log.i("push" , "pushmanager endPush " + provider.getType());
        }

    }

    @Override
    public final void startPush(Context context, String userId)
    {
        context = AndroidUtils.resolveContext(context);
        if (provider != null){
            provider.startPush(context, userId);
            Log.i("push" , "pushmanager startPush " + provider.getType());
        }
    }

    /**
     * 更新状态
     */
    @Override
    public void updateStatus(PushProviderType type, PushStatus status)
    {
        // Forwards to the provider, whose status changes only if type matches its own type.
        provider.updateStatus(type,status);
    }

    /**
     * 开始推送成功
     */
    public final synchronized void onPushStarted(PushProviderType type , String pushID)
    {
        // Synchronized so concurrent start callbacks save and upload the ID one at a time. An
        // empty ID is neither stored nor uploaded.
        Logger.printf("startPushSuccess: pushID(%s)", pushID);

        if (!TextUtils.isEmpty(pushID)){
            savePushId(pushID);
            uploadPushId();
        }

    }

    @Override
    public PushStatus getStatus() {
        return provider.getStatus();
    }

    public PushProviderType getPushTypeOrDefault(){
        // The first lookup is memoized in pushType, so later calls skip the preference read.
        return pushType != null ? pushType : (pushType = PushProviderType.fromCode(getSavedPushType()));
    }

    public final boolean isStarted() {
        // False when there is no provider yet, as well as when it has not reported START.
        return provider != null && provider.getStatus() == PushStatus.START;
    }

}
