/*
 * Runs the main settings screen: version label, cache size and clearing, update check, contact
 * screen, push settings and logout. initView fills the version subtitle, starts a background cache
 * size read and shows the logout button only to a logged-in user. A single onClick dispatches the
 * bound rows by view id. A long press logs TinkerManager's patch ids and shows them in a toast
 * only for test accounts.
 */
package com.allaren.alchemy.business.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.business.setting.item.SettingInfoItem;
import com.allaren.alchemy.component.update.UpdateChecker;
import com.allaren.alchemy.data.SwitchManager;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.response.SwitchListResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.thread.ThreadUtils;
import com.tencent.bugly.beta.tinker.TinkerManager;

import rx.Subscriber;

public class SettingActivity extends AlchemyBaseActivity
{

    @BindView(R.id.btn_logout)
    View btnLogout;

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        setTitle(R.string.title_settings);

        showVersionSubtitle();
        loadCacheSize();
        updateLogoutVisibility();
    }

    /**
     * The version name gets a "v" prefix, e.g. 1.2.0 becomes v1.2.0.
     */
    private void showVersionSubtitle()
    {
        ((SettingInfoItem) findViewCached(R.id.item_version)).setSubTitle("v" + AndroidUtils.getVersionName(instance));
    }

    private void loadCacheSize()
    {
        // The size is computed off the UI thread and the subtitle is set back on it. The
        // isDestroyed check skips the update when the activity has already been destroyed.
        ThreadUtils.runInBackground(() ->
        {
            String cacheSize = CacheUtils.getTotalCacheSize(getApplicationContext());

            if (!isDestroyed())
                ThreadUtils.runOnUiThread(() ->
                        ((SettingInfoItem) findViewCached(R.id.item_cache)).setSubTitle(getString(R.string.settings_subtitle_clear_cache_size, cacheSize)));
        });
    }

    private void updateLogoutVisibility()
    {
        // GONE rather than INVISIBLE, so logged-out users see no gap where the button would be.
        btnLogout.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        animateLeftIn();
    }

    @OnClick({2131624300, 2131624301, 2131624299, 2131624297, 2131624298})
    @Override
    public void onClick(View v)
    {
        // Repeat taps are dropped before the base handler runs.
        if (UiUtils.isRepeatClick(v))
            return;

        // The base onClick runs for every accepted tap, before the per-id action.
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.item_push:
                openPushSettings();
                break;
            case R.id.item_cache:

                // A loading dialog is shown, then the cache is cleared off the UI thread;
                // reloading the size and dismissing the dialog both happen back on the UI thread.
                showLoading();
                addSubscription(ThreadUtils.runInBackground(() ->
                {
                    CacheUtils.clearCache(getApplicationContext());
                    runOnUiThread(() ->
                    {
                        // loadCacheSize starts another background read, so the new size may appear
                        // only after the dialog has gone.
                        loadCacheSize();
                        dismissDialog();
                    });
                }));
                break;
            case R.id.item_version:
                UpdateChecker.getInstance().checkUpdate(this, true);
                break;
            case R.id.item_contact_us:
                openActivity(ContactUsActivity.class);
                animateRightIn();
                break;
            case R.id.btn_logout:
                // Logs out, then leaves the screen through the normal back path with its
                // animation.
                UserSession.logout();
                onBackPressed();
                break;
        }
    }

    @OnLongClick(2131623982)
    public boolean onLongClick(View view)
    {
        try
        {
            String tinkerId = TinkerManager.getTinkerId();
            String newVersionID = TinkerManager.getNewTinkerId();
            String info = "versionId <" + tinkerId + "> newVersionId <" + newVersionID + ">";
            Log.i("bugly", info);
            if (UserSession.isTestAccount())
                ToastUtil.show(info);
        }
        catch (Exception e)
        {
            // Any exception while reading the patch ids is only printed.
            e.printStackTrace();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void openPushSettings()
    {
        // A logged-out user opens push settings at once without a server fetch; a logged-in user
        // first fetches the switch list.
        if (!UserSession.isLoggedIn())
        {
            openActivity(PushSettingActivity.class);
            animateRightIn();
        }
        else
        {
            // refresh the switch states first; the push settings open once the request has finished
            addSubscription(UserApi.getSwitchList().subscribe(new LoadingSubscriber<SwitchListResponse>(this, false)
            {
                @Override
                public void onNext(SwitchListResponse data)
                {
                    super.onNext(data);
                    // Only the normal list from the response is applied to SwitchManager.
                    SwitchManager.getInstance().applySwitchList(data.getNormalList());
                }

                @Override
                protected void removeSubscriber(Subscriber s)
                {
                    super.removeSubscriber(s);
                    // Opening the screen here rather than in onNext means it does not depend on
                    // onNext being reached.
                    SettingActivity.this.openActivity(PushSettingActivity.class);
                    SettingActivity.this.animateRightIn();
                }
            }));
        }
    }

    @Override
    protected boolean hasTitleBar()
    {
        return UiUtils.shouldPadStatusBar(this);
    }
}
