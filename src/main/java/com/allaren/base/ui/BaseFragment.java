/*
 * Fragment base that turns setUserVisibleHint into onVisible and onInvisible callbacks, with
 * onFirstVisible once per creation. When a fragment is marked visible but not yet shown, lazyLoad
 * polls through ThreadUtils.postDelayed until it is shown or the retries run out. onViewCreated
 * keeps the root view for findView and the view cache, and onCreate, onDestroyView and onDestroy
 * reset the flags, subscriptions, cache and pending check.
 */
package com.allaren.base.ui;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.base.util.SubscriptionHolder;
import com.allaren.base.util.thread.ThreadUtils;

import rx.Subscription;

public abstract class BaseFragment extends Fragment
{
    public android.arch.lifecycle.Lifecycle.State getLifecycleState()
    {
        return getLifecycle().getCurrentState();
    }

    public void animateActivityRightIn()
    {
        // Does nothing when the fragment is detached or its activity is not a BaseActivity.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity)
        {
            ((BaseActivity) activity).animateRightIn();
        }
    }

    public void animateActivityDownIn()
    {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity)
        {
            ((BaseActivity) activity).animateDownIn();
        }
    }

    public void animateActivityDownOut()
    {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity)
        {
            ((BaseActivity) activity).animateDownOut();
        }
    }

    public SubscriptionHolder subscriptions;

    public void addSubscription(Subscription subscription)
    {
        if (subscription != null && subscriptions != null)
        {
            subscriptions.add(subscription);
        }
    }

    /**
     * Whether onVisible has been reported; the setUserVisibleHint parameter of the same name is
     * separate and shadows it there.
     */
    protected boolean isVisibleToUser;

    @CallSuper
    protected void onVisible()
    {
        isVisibleToUser = true;
        // isFirstLoad is reset in onCreate, so onFirstVisible runs once per fragment creation.
        if (isFirstLoad)
        {
            onFirstVisible();
            isFirstLoad = false;
        }
    }

    protected void onFirstVisible()
    {

    }

    @CallSuper
    public void onInvisible()
    {
        isVisibleToUser = false;
    }

    protected <T extends View> T findView(@IdRes int viewId)
    {
        // rootView is set in onViewCreated and cleared in onDestroy, so this must only be called
        // while the view exists.
        return rootView.findViewById(viewId);
    }

    protected final SparseArray<View> viewCache = new SparseArray<>();

    /**
     * Caches per id until onDestroyView; a null lookup reads as a miss and is retried on the next
     * call.
     */
    public <T extends View> T findViewCached(int viewId)
    {
        View view = viewCache.get(viewId);
        if (view == null)
        {
            view = findView(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    // 返回true表示返回键已被当前页面处理
    public boolean onBackPressed()
    {
        return false;
    }

    protected View rootView;

    protected boolean isFirstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated fragment starts with visibility unreported, no retries and a pending first
        // load.
        isFirstLoad = true;
        retryCount = 0;
        isVisibleToUser = false;

        if (subscriptions != null && !subscriptions.isUnsubscribed())
        {
            subscriptions.clear();
        } else
        {
            subscriptions = new SubscriptionHolder();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onDestroy()
    {
        // Cancels any pending visibility check so it cannot fire after the fragment is gone.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed())
        {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
        rootView = null;
    }

    @CallSuper
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared with the view rather than in onDestroy, so work tied to the view ends with it.
        subscriptions.clear();
        // Cleared so that lookups after a new view is created hit the new views, not the old ones.
        viewCache.clear();
    }


    protected void initViews()
    {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Stored before initViews so subclasses can use findView there.
        rootView = view;
        initViews();
    }


    @CallSuper
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Hiding reports onInvisible only after a load has happened and visibility was
            // reported.
            lazyLoad();
        } else if (!isFirstLoad && this.isVisibleToUser)
            onInvisible();
    }

    private Subscription loadSubscription;
    private int retryCount;

    public final void lazyLoad()
    {
        // Already reported visible, so nothing to do.
        if (isVisibleToUser)
            return;

        // Shown now, so onVisible is reported at once; otherwise a delayed check is scheduled
        // unless one is already pending.
        if (isVisible())
        {
            onVisible();
        } else if (loadSubscription == null || loadSubscription.isUnsubscribed())
        {
            // 界面尚不可见时每100ms重试，最多重试5次
            loadSubscription = ThreadUtils.postDelayed(() -> {
                // Cleared first so the nested lazyLoad call can schedule the next check.
                loadSubscription = null;

                if (getView() == null || !isVisible())
                {
                    retryCount++;
                    // Example: if the fragment never shows, checks one to five each call lazyLoad
                    // again; the sixth sees retryCount 6, resets it to 0 and stops, about 600 ms
                    // after the first call.
                    if (retryCount <= 5)
                        lazyLoad();
                    else
                        retryCount = 0;
                } else
                {
                    retryCount = 0;
                    // Checked again because onVisible may have been reported by another path
                    // during the delay.
                    if (!isVisibleToUser)
                        onVisible();
                }
            }, 100L);
        }
    }

    public boolean isLifecycleDestroyed()
    {
        // Unlike BaseActivity.isDestroyed, this does not treat a finishing host as destroyed.
        return getLifecycleState() == android.arch.lifecycle.Lifecycle.State.DESTROYED;
    }
}
