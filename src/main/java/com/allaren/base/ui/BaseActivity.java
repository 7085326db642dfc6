/*
 * Base activity that runs a fixed creation sequence and adds shared helpers for subclasses.
 * onCreate prepares the subscription holder, reads the caller's class name from the
 * KEY_ACTIVITY_FROM extra (or from saved state), then checks shouldCreate, sets the layout, closes
 * duplicates for UidProvider screens, and calls initView and initData in that order. Outgoing
 * explicit intents to this app's own package get this activity's class name under the same key,
 * which the started activity reads back in its onCreate. A lazily built loading dialog, a per-id
 * view cache and a one-time first-focus hook are torn down or reset in onDestroy and onCreate.
 */
package com.allaren.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.allaren.base.ActivityStackManager;
import com.allaren.base.Resources;
import com.allaren.base.util.SubscriptionHolder;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Stack;

import rx.Subscription;

public abstract class BaseActivity extends BaseCompatActivity
{
    /**
     * Set to this in onCreate.
     */
    protected BaseActivity instance;
    /**
     * Class name of the starting activity: the intent extra first, else the saved value ("NONE"
     * when the saved value is missing or null), else null.
     */
    protected String activityFrom;
    /**
     * Built once by showDialog through createDialog and reused afterwards.
     */
    protected Dialog loadingDialog;

    public void showLoading()
    {
        showDialog(true);
    }

    public void dismissDialog()
    {
        // isDestroyed is also true while finishing, so the dialog is not cancelled here once
        // finish has begun.
        if (!isDestroyed() && loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();
    }

    @NonNull
    protected String getClassName()
    {
        return getClass().getName();
    }

    /**
     * An existing value is kept, so an intent passed on unchanged still names the activity that
     * first stamped it.
     */
    protected final void putActivityFrom(Intent intent)
    {
        String activityFrom = intent.getStringExtra("KEY_ACTIVITY_FROM");
        if (activityFrom == null)
            intent.putExtra("KEY_ACTIVITY_FROM", getClassName());
    }


    // 关闭栈中与当前界面同类且uid相同的其他实例
    @CallSuper
    protected void finishDuplicates(Bundle savedInstanceState)
    {
        // Only UidProvider activities take part; an empty or null uid logs a warning and nothing
        // is finished.
        if (this instanceof com.allaren.base.ui.UidProvider)
        {
            String uid = ((com.allaren.base.ui.UidProvider) this).getUid();

            if (TextUtils.isEmpty(uid))
            {
                ErrorLog.warn("IIDOnly uid不能返回null");
            } else
            {
                Stack<Activity> stack = ActivityStackManager.getInstance().getActivityStack();
                // Matches are collected first and finished in a second loop, so the stack is not
                // iterated while finishActivity works on it.
                ArrayList<Activity> activitiesUid = new ArrayList<>();
                for (Activity activity : stack)
                {
                    // 检索栈中相同界面与相同uid
                    if (activity.getClass() == this.getClass() && activity != this && uid.equals(((com.allaren.base.ui.UidProvider) activity).getUid()))
                    {
                        activitiesUid.add(activity);
                    }
                }

                for (Activity act : activitiesUid)
                {
                    ActivityStackManager.getInstance().finishActivity(act);
                }
            }
        }
    }

    public void back(View view)
    {
        KeyboardUtils.hideSoftInput(view);
        onBackPressed();
    }

    /**
     * Every id must resolve to a view in the current layout, since the result of findViewCached is
     * used without a null check; a null array is ignored.
     */
    public final void setOnClickListeners(View.OnClickListener listener, int... viewIds)
    {
        if (viewIds != null)
        {
            for (int viewId : viewIds)
                findViewCached(viewId).setOnClickListener(listener);
        }
    }

    protected void openActivity(Class<?> cls)
    {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    protected void openActivity(Class<?> cls, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // The bundle's entries are added as extras of the new intent.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Created or cleared in onCreate and cleared in onDestroy; addSubscription drops subscriptions
     * while it is null.
     */
    public SubscriptionHolder subscriptions;

    public void addSubscription(Subscription subscription)
    {
        if (subscription != null && subscriptions != null)
        {
            subscriptions.add(subscription);
        }
    }

    public android.arch.lifecycle.Lifecycle.State getLifecycleState()
    {
        return getLifecycle().getCurrentState();
    }


    // 返回false时不初始化界面，直接关闭
    protected boolean shouldCreate()
    {
        return true;
    }

    // 打开新界面后的进入动画（新界面从右侧进入）
    public void overrideOpenTransition()
    {
        animateRightIn();
    }

    public void hideLoading()
    {
        dismissDialog();
    }

    @Override
    public void onBackPressed()
    {
        // An IllegalStateException from the default back handling falls back to finish, so the
        // screen still closes.
        try
        {
            super.onBackPressed();
        } catch (IllegalStateException e)
        {
            finish();
        }
    }

    @Override
    @CallSuper
    protected final void onCreate(@Nullable Bundle savedInstanceState)
    {
        // A holder that is still subscribed is cleared and reused; otherwise a new one replaces
        // it.
        if (subscriptions != null && !subscriptions.isUnsubscribed())
        {
            subscriptions.clear();
        } else
        {
            subscriptions = new SubscriptionHolder();
        }

        activityFrom = getIntent().getStringExtra("KEY_ACTIVITY_FROM");
        if (activityFrom == null && savedInstanceState != null)
            activityFrom = savedInstanceState.getString("KEY_ACTIVITY_FROM", "NONE");

        // The fields above are ready before the parent onCreate, which in turn runs onPreCreate
        // ahead of AppCompat's onCreate.
        super.onCreate(savedInstanceState);
        instance = this;
        // Reset so the first focus after this creation triggers onFirstWindowFocus.
        hasFocused = false;

        // Runs before any content is set, so a refusing activity finishes without building its
        // screen.
        if (!shouldCreate())
        {
            finish();
            return;
        }

        int layout = getLayoutId();
        // Example: a layout of 0 logs an error and returns before finishDuplicates, initView and
        // initData; -1 skips setContentView but continues the sequence.
        if (layout != 0 && layout != -1)
            setContentView(layout);
        else if (layout != -1)
        {
            ErrorLog.error("没有提供正确的LayoutId");
            return;
        }

        finishDuplicates(savedInstanceState);

        initView(savedInstanceState);
        initData(savedInstanceState);
    }

    protected abstract int getLayoutId();

    /**
     * Must not return null; showDialog calls it once and keeps the result.
     */
    @NonNull
    protected abstract Dialog createDialog();

    protected void initView(Bundle savedInstance) {}

    protected abstract void initData(Bundle savedInstance);

    public void showDialog(boolean canCancel)
    {
        if (!isDestroyed())
        {
            if (loadingDialog == null)
                loadingDialog = createDialog();
            loadingDialog.setCancelable(canCancel);
            // Touch-outside cancel is always off, so canCancel only governs cancellation by the
            // back key.
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        }
    }

    protected final SparseArray<View> viewCache = new SparseArray<>();

    /**
     * Caches each id's lookup until onDestroy; a null result is stored but reads as a miss, so it
     * is looked up again next time. The unchecked cast fails at the call site if the view is not
     * of the expected type.
     */
    public <T extends View> T findViewCached(@IdRes int viewId)
    {
        View view = viewCache.get(viewId);
        if (view == null)
        {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    @Override
    public final boolean isDestroyed()
    {
        // Counts finishing as destroyed, so every guard in this class that uses it also skips work
        // during finish.
        return isFinishing() || getLifecycleState() == android.arch.lifecycle.Lifecycle.State.DESTROYED;
    }

    @CallSuper
    @Override
    protected void onDestroy()
    {
        try
        {
            // Guarded so a failure while cancelling the dialog cannot keep subscriptions from
            // being cleared or the parent onDestroy from running.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.cancel();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (subscriptions != null)
            subscriptions.clear();
        viewCache.clear();
        super.onDestroy();
    }

    /**
     * True once onFirstWindowFocus has run for this creation.
     */
    public boolean hasFocused;

    @CallSuper
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (!isDestroyed())
        {
            // The hook runs only on the first gain of focus; while destroyed or finishing, neither
            // the hook nor the parent callback runs.
            if (hasFocus && !hasFocused)
            {
                onFirstWindowFocus();
                hasFocused = true;
            }
            super.onWindowFocusChanged(hasFocus);
        }
    }


    @Override
    @CallSuper
    protected void onPause()
    {
        super.onPause();
    }

    @CallSuper
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    protected void onFirstWindowFocus()
    {

    }

    private TextView titleView;

    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        if (!isDestroyed())
        {
            // Looked up lazily and kept once found; screens without the tv_title view only get the
            // window title set.
            if (titleView == null)
                titleView = findViewById(Resources.Id.tv_title);
            if (titleView != null)
                titleView.setText(title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);

        if (outState != null)
        {
            // Stored under the same key that onCreate reads back when the intent lacks it.
            outState.putString("KEY_ACTIVITY_FROM", activityFrom);
        }
    }

    @Override
    @CallSuper
    public void startActivityForResult(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        String pckName = cn != null ? cn.getPackageName() : null;
        // Only intents without an action whose component targets this app's package get stamped;
        // for example an implicit intent carrying an action passes through untouched.
        if (intent.getAction() == null && getPackageName() != null) {
            if (getPackageName().equals(pckName)) {
                putActivityFrom(intent);
            }
        }

        super.startActivityForResult(intent, requestCode);
    }
}
