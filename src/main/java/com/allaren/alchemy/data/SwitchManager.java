/*
 * Keeps the user's notification switches in a concurrent map keyed by switch type, stores the map
 * as a JSON array in preferences under "SwitchConfig", and keeps it in step with the server. The
 * lazily created singleton loads the saved JSON in its constructor. Each setter puts a new bean in
 * the map, submits it to the server when logged in, then saves. The two important-news setters
 * also subscribe or unsubscribe this device from push, guarded by a per-device flag.
 * applySwitchList merges a server list and keeps a local entry only when its updateTime is newer.
 * A switch that is absent from the map reads as on.
 */
package com.allaren.alchemy.data;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.App;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.SwitchBean;
import com.allaren.alchemy.model.response.SwitchListResponse;
import com.allaren.alchemy.network.InteractionApi;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.base.util.Logger;
import com.allaren.base.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SwitchManager {

    /**
     * Switch type ids: they are the map keys and are compared with SwitchBean.getId when merging.
     */
    public static final int TYPE_SWITCH_MAIN = 1;
    public static final int TYPE_SWITCH_COMMENT = 2;
    public static final int TYPE_SWITCH_IMPORTANT_NEWS = 3;
    public static final int TYPE_SWITCH_IMPORTANT_NEWS_LETTER = 4;

    private static SwitchManager instance;

    /**
     * Holds at most one bean per id, so putting a bean whose id is already present replaces the
     * old one.
     */
    private ConcurrentHashMap<Integer, SwitchBean> switches;

    private SwitchManager() {
        switches = new ConcurrentHashMap<>(5);
        // Loading here means the first getInstance caller already sees the saved values before any
        // server sync.
        loadSwitches();
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each constructing one.
     */
    public static SwitchManager getInstance() {
        if (instance == null) {
            synchronized (SwitchManager.class) {
                if (instance == null) {
                    instance = new SwitchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only sends to the server when logged in; when logged out, a change lives only in the map and
     * in preferences. The overridden callbacks only call super.
     */
    private void submitSwitch(SwitchBean _switch) {
        if (UserSession.isLoggedIn()) {
            Logger.debug("提交给服务器 " + _switch.getId());

            UserApi.updateSwitch(_switch).subscribe(new ErrorHandlingSubscriber<Void>(App.appContext, false) {
                @Override
                public void onNext(Void aVoid) {
                    super.onNext(aVoid);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    /**
     * Puts the bean first and then submits it; callers still have to call saveSwitches to persist
     * the change.
     */
    private void updateSwitch(SwitchBean _switch) {
        switches.put(_switch.getId(), _switch);
        submitSwitch(_switch);
    }

    private void loadSwitches() {
        // A missing or empty value leaves the map untouched. When a list is parsed, clear makes it
        // replace the map completely, and if two items share an id the later one wins.
        String prefConfig = PreferenceUtils.getValue("SwitchConfig", "config", null);
        if (!TextUtils.isEmpty(prefConfig)) {
            List<SwitchBean> switchBeans = JSON.parseArray(prefConfig, SwitchBean.class);
            switches.clear();
            for (SwitchBean item : switchBeans) {
                switches.put(item.getId(), item);
            }
        }
    }

    private void saveSwitches() {
        // All current values are written together as one JSON array, overwriting the previous
        // saved list.
        PreferenceUtils.putValue("SwitchConfig", "config", JSON.toJSONString(new ArrayList<>(switches.values())));
    }

    /**
     * The subscribed flag is stored per device id. When the important news letter switch is on, the flag is set only
     * after subscribeImportNewsLetterPush succeeds, so a failed call is tried again on the next run. When it is
     * off, the flag is removed before unsubscribeImportNewsLetterPush is called, so that call is never repeated.
     */
    private void subscribeNewsLetter() {
        // The key includes the device id, so a device id with no stored flag starts out as not
        // subscribed.
        boolean isSubscribed = PreferenceUtils.getValue("SwitchConfig", "subscribe_news_letter_" + AndroidUtils.getDeviceId(App.appContext), false);

        if (isImportantNewsLetterSwitchOn()) {
            // 注册
            if (!isSubscribed) {
                Logger.debug("注册快讯要闻");

                // Only onNext sets the flag, so after a failed call the flag stays false.
                InteractionApi.subscribeImportNewsLetterPush().subscribe(new ErrorHandlingSubscriber<Void>(App.appContext) {
                    @Override
                    public void onNext(Void aVoid) {
                        super.onNext(aVoid);

                        PreferenceUtils.putValue("SwitchConfig", "subscribe_news_letter_" + AndroidUtils.getDeviceId(App.appContext), true);
                    }
                });
            }
        } else {
            // 取消注册
            if (isSubscribed) {
                Logger.debug("解注册快讯要闻");
                PreferenceUtils.removeValue("SwitchConfig", "subscribe_news_letter_" + AndroidUtils.getDeviceId(App.appContext));

                InteractionApi.unsubscribeImportNewsLetterPush().subscribe(new ErrorHandlingSubscriber<Void>(App.appContext, false));
            }
        }
    }

    /**
     * Same pattern as subscribeNewsLetter, applied to the important news switch with subscribeImportNewsPush and
     * unsubscribeImportNewsPush.
     */
    private void subscribeNews() {
        boolean isSubscribed = PreferenceUtils.getValue("SwitchConfig", "subscribe_news_" + AndroidUtils.getDeviceId(App.appContext), false);

        if (isImportantNewsSwitchOn()) {
            // 注册
            if (!isSubscribed) {
                Logger.debug("注册新闻要闻");

                InteractionApi.subscribeImportNewsPush().subscribe(new ErrorHandlingSubscriber<Void>(App.appContext) {
                    @Override
                    public void onNext(Void aVoid) {
                        super.onNext(aVoid);

                        PreferenceUtils.putValue("SwitchConfig", "subscribe_news_" + AndroidUtils.getDeviceId(App.appContext), true);
                    }
                });
            }
        } else {
            // 取消注册
            if (isSubscribed) {
                Logger.debug("解注册新闻要闻");

                PreferenceUtils.removeValue("SwitchConfig", "subscribe_news_" + AndroidUtils.getDeviceId(App.appContext));

                InteractionApi.unsubscribeImportNewsPush().subscribe(new ErrorHandlingSubscriber<Void>(App.appContext, false));
            }
        }
    }

    /**
     * Merge example: local updateTime 200 and server 100 keeps the local bean, reruns the matching
     * subscribe method and resubmits the bean; server 200 and local 100, equal times, or no local
     * bean all store the server bean. A null or empty list, or a logged-out user, returns before
     * anything changes, including the save.
     */
    public void applySwitchList(List<SwitchBean> serverSwitches) {
        if (serverSwitches == null || serverSwitches.isEmpty() || !UserSession.isLoggedIn()) {
            return;
        }

        for (SwitchBean serverSwitch : serverSwitches) {
            SwitchBean localSwitch = switches.get(serverSwitch.getId());

            if (localSwitch != null && localSwitch.getUpdateTime() > serverSwitch.getUpdateTime()) {
                Logger.debug("使用本地配置 " + localSwitch.getId());
                if (localSwitch.getId() == TYPE_SWITCH_IMPORTANT_NEWS) {
                    subscribeNews();
                } else if (localSwitch.getId() == TYPE_SWITCH_IMPORTANT_NEWS_LETTER) {
                    subscribeNewsLetter();
                }
                // Sends the newer local value back so the server catches up with this device.
                submitSwitch(localSwitch);
            } else {
                switches.put(serverSwitch.getId(), serverSwitch);
                if (serverSwitch.getId() == TYPE_SWITCH_IMPORTANT_NEWS) {
                    subscribeNews();
                } else if (serverSwitch.getId() == TYPE_SWITCH_IMPORTANT_NEWS_LETTER) {
                    subscribeNewsLetter();
                }
                Logger.debug("使用服务器配置 " + serverSwitch.getId());
            }
        }

        // Saved once, after every item in the list has been merged.
        saveSwitches();
    }

    /**
     * When logged in, the change is submitted, so a missing network rejects it with false before
     * anything changes. When logged out, it is accepted offline.
     */
    public boolean setMainSwitch(boolean on) {
        if (UserSession.isLoggedIn() && !ValidationUtils.checkNetwork()) {
            return false;
        }

        updateSwitch(SwitchBean.createSwitch(TYPE_SWITCH_MAIN, on));

        saveSwitches();

        return true;
    }

    public void fetchSwitches() {
        // The response is applied through getInstance, and only its normal list is merged.
        UserApi.getSwitchList().subscribe(new ErrorHandlingSubscriber<SwitchListResponse>(App.appContext, false) {
            @Override
            public void onNext(SwitchListResponse response) {
                super.onNext(response);

                SwitchManager.getInstance().applySwitchList(response.getNormalList());
            }
        });
    }

    public boolean setCommentSwitch(boolean on) {
        if (UserSession.isLoggedIn() && !ValidationUtils.checkNetwork()) {
            return false;
        }

        updateSwitch(SwitchBean.createSwitch(TYPE_SWITCH_COMMENT, on));

        saveSwitches();

        return true;
    }

    /**
     * When logged in, subscriptions are updated through applySwitchList, and only for switch types
     * that appear in the server list. When logged out, they follow the values already in the map.
     */
    public void syncSwitches() {
        if (UserSession.isLoggedIn()) {
            fetchSwitches();
        } else {
            subscribeNews();
            subscribeNewsLetter();
        }
    }

    /**
     * Unlike the main and comment setters, this one needs network even when logged out, because
     * subscribeNews may call the server.
     */
    public boolean setImportantNewsSwitch(boolean on) {
        if (!ValidationUtils.checkNetwork()) {
            return false;
        }

        updateSwitch(SwitchBean.createSwitch(TYPE_SWITCH_IMPORTANT_NEWS, on));

        saveSwitches();

        // Runs after the map is updated, so it sees the new value of the important news switch.
        subscribeNews();

        return true;
    }

    /**
     * An absent bean counts as on, so the switch defaults to on before any data is loaded or
     * fetched.
     */
    public boolean isMainSwitchOn() {
        SwitchBean _switch = switches.get(TYPE_SWITCH_MAIN);
        return _switch == null || _switch.isOn();
    }

    /**
     * Same network rule and step order as setImportantNewsSwitch, but for the news letter switch
     * and its subscription.
     */
    public boolean setImportantNewsLetterSwitch(boolean on) {
        if (!ValidationUtils.checkNetwork()) {
            return false;
        }

        updateSwitch(SwitchBean.createSwitch(TYPE_SWITCH_IMPORTANT_NEWS_LETTER, on));

        saveSwitches();

        subscribeNewsLetter();

        return true;
    }

    public boolean isCommentSwitchOn() {
        SwitchBean _switch = switches.get(TYPE_SWITCH_COMMENT);
        // Same default-on rule as isMainSwitchOn.
        return _switch == null || _switch.isOn();
    }

    @Nullable
    public boolean isImportantNewsSwitchOn() {
        SwitchBean _switch = switches.get(TYPE_SWITCH_IMPORTANT_NEWS);
        // This is also the value subscribeNews reads to decide whether to subscribe or
        // unsubscribe.
        return _switch == null || _switch.isOn();
    }

    public boolean isImportantNewsLetterSwitchOn() {
        SwitchBean _switch = switches.get(TYPE_SWITCH_IMPORTANT_NEWS_LETTER);
        // This is also the value subscribeNewsLetter reads; an absent entry keeps the device
        // subscribed.
        return _switch == null || _switch.isOn();
    }
}
