/*
 * Base fragment that binds views with ButterKnife after onViewCreated and unbinds them after
 * onDestroyView. It reports pause and resume to the tracker, and runs input-method cleanup and an
 * optional leak watch in onDestroy. Title helpers write to a tv_title view if the layout has one
 * and do nothing if it doesn't. The lifecycle checks let callers skip UI work once the view or the
 * fragment is gone.
 */
package com.allaren.alchemy.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.component.analytics.Tracker;
import com.allaren.alchemy.utils.network.InputMethodCleaner;
import com.allaren.base.BasePresenter;
import com.allaren.base.presenter.BasePresenterFragment;

public abstract class AlchemyBaseFragment<PresenterType extends BasePresenter> extends BasePresenterFragment<PresenterType> {

    /**
     * Set in onViewCreated. It is still null if the view was never created, which is why
     * onDestroyView checks it.
     */
    private Unbinder unbinder;

    @Nullable
    public String getPageName() {
        return null;
    }

    /**
     * True while the fragment has no view: before onCreateView and after onDestroyView.
     */
    public boolean isViewDestroyed() {
        return getView() == null;
    }

    /**
     * True once the fragment is destroyed, detached, or its activity is gone or finishing.
     */
    public boolean isFragmentDestroyed() {
        // The || order matters: getActivity() == null is tested before isFinishing, so isFinishing
        // is never called on a null activity.
        return isLifecycleDestroyed() || isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    protected void setTitle(CharSequence text) {
        TextView tvTitle = findViewCached(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
    }

    protected void setTitleRes(@StringRes int resId) {
        // Without a context (fragment not attached) no resource is looked up and the title is left
        // alone.
        if (getContext() != null) {
            setTitle(getContext().getResources().getText(resId));
        }
    }

    protected void setTitleColor(@ColorInt int color) {
        if (getContext() != null) {
            TextView tvTitle = findViewCached(R.id.tv_title);
            if (tvTitle != null) {
                tvTitle.setTextColor(color);
            }
        }
    }

    @Override
    public void onDestroy() {
        // rootView can be null when no view was ever created. Its context is read before
        // super.onDestroy runs.
        if (rootView != null) {
            InputMethodCleaner.fixLeak(rootView.getContext());
        }
        super.onDestroy();

        // Only watched when a RefWatcher has been assigned. Otherwise this step is skipped.
        if (App.refWatcher != null) {
            App.refWatcher.watch(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Tracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.onResume(this);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super, on the view passed in. The unbinder is kept so onDestroyView
        // can release the bindings.
        unbinder = ButterKnife.bind(this,view);
    }
}
