/*
 * Base class for push services. It holds the provider-type and status enums and the factory that
 * builds a concrete provider. Each instance starts UNSTART, and updateStatus changes that only for
 * its own type.
 */
package com.allaren.alchemy.component.push;

import android.content.Context;

import com.allaren.alchemy.component.push.mi.MiPushProvider;

public abstract class PushProvider
{

    public enum PushProviderType
    {
        UNKNOWN(-1),
        MI_PUSH(8),
        MQTT(1),
        ;

        int code;

        PushProviderType(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }

        /**
         * Ignores code and returns MI_PUSH for any input, e.g. -1 or 1.
         */
        public static PushProviderType fromCode(int code)
        {
            // 始终使用小米推送
            return MI_PUSH;
        }
    }

    public enum PushStatus
    {
        START,
        UNSTART
    }

    public static class PushProviderFactory
    {
        /**
         * Ignores its argument and always builds a MiPushProvider.
         */
        public static PushProvider create(PushProviderType pushProviderType)
        {
            return new MiPushProvider() ;
        }
    }

    PushStatus status = PushStatus.UNSTART ;

    /**
     * 获取类型
     */
    protected abstract PushProviderType getType();

    /**
     * 停止push
     *
     */
    protected abstract void stopPush(final Context context);

    /**
     * 开始push
     *
     */
    protected abstract void startPush(final Context context, String userId);

    public void updateStatus(PushProviderType type , PushStatus status){
        // Updates meant for another provider type are ignored, leaving status unchanged.
        if(type == getType()){
            this.status = status ;
        }
    }

    public PushStatus getStatus(){
        return status ;
    }
}
