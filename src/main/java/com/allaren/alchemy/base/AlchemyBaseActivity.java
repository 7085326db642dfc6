/*
 * Base activity for app screens, built on the presenter activity. It adds optional swipe-back, a
 * login gate before creation, ButterKnife binding, a loading dialog, alpha or slide transitions,
 * input-method cleanup and analytics on pause and resume. Touch events and onPostCreate are passed
 * to the swipe helper only when initView has created it. Subclasses change behaviour by overriding
 * isSwipeBackEnabled, requiresLogin and getPageName.
 */
package com.allaren.alchemy.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.login.LoginActivity;
import com.allaren.alchemy.component.analytics.Tracker;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.utils.network.InputMethodCleaner;
import com.allaren.alchemy.widget.dialog.LoadingDialog;
import com.allaren.base.BasePresenter;
import com.allaren.base.presenter.BasePresenterActivity;
import com.allaren.swipe.SwipeBackHelper;
import com.allaren.swipe.SwipeBackLayout;

public abstract class AlchemyBaseActivity<PresenterType extends BasePresenter> extends BasePresenterActivity<PresenterType>
        implements View.OnClickListener {

    /**
     * Null unless isSwipeBackEnabled returned true during initView, which is why every use checks
     * for null first.
     */
    private SwipeBackHelper touchHelper;

    private void initSwipeBack() {
        touchHelper = new SwipeBackHelper(this);
        SwipeBackLayout swipeBackLayout = touchHelper.getSwipeBackLayout();
        if (swipeBackLayout != null) {
            swipeBackLayout.setPreLayoutScrollable(false);
        }
    }

    /**
     * When no user is logged in, this opens LoginActivity with the down-in animation, finishes
     * this screen and returns false. Otherwise it does nothing and returns true.
     */
    private boolean checkLogin() {
        if (!UserSession.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            animateDownIn();
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Swipe-back is set up before super.initView, so the helper exists before the base class
        // builds the rest of the view.
        if (isSwipeBackEnabled()) {
            initSwipeBack();
        }
        super.initView(savedInstanceState);

        ViewUtils.addPressEffect(findViewCached(R.id.btn_back));
    }

    /**
     * Views and clicks are bound as soon as the layout is set, so screens whose initView does not
     * call super have them too.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
    }

    @Override
    protected boolean shouldCreate() {
        // Only screens that require login are checked. For example, requiresLogin true with no
        // session: checkLogin finishes the screen, this returns false and super is never asked.
        // Otherwise the result is the superclass's.
        return (requiresLogin() && !checkLogin()) ? false : super.shouldCreate();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Whether the swipe back helper is set up for this activity.
     *
     * @return true by default
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    @Optional
    @OnClick(R.id.btn_back)
    public void back(View view) {
        super.back(view);
    }

    /**
     * Defaults to false, so shouldCreate skips the login check unless a subclass overrides this.
     */
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected
    @NonNull
    Dialog createDialog() {
        // When loadingDialog is null, each call builds a new LoadingDialog and does not store it
        // in the field.
        if (loadingDialog == null) {
            return new LoadingDialog(this);
        }
        return loadingDialog;
    }

    @Nullable
    public String getPageName() {
        return null;
    }

    @Override
    public void animateRightIn() {
        // With alpha transitions the screen fades in. Otherwise the superclass slide is used.
        if (UiUtils.useAlphaTransition(this)) {
            animateAlphaIn();
        } else {
            super.animateRightIn();
        }
    }

    @Override
    public void animateLeftIn() {
        // The close transition maps to animateAlphaOut when alpha transitions are on.
        if (UiUtils.useAlphaTransition(this)) {
            animateAlphaOut();
        } else {
            super.animateLeftIn();
        }
    }

    /**
     * Closes this screen with the close transition.
     */
    public void finishWithAnimation() {
        // finish is called first and the transition second, so the animation is applied to this
        // closing screen.
        finish();
        animateLeftIn();
    }

    @Override
    @CallSuper
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // The input method cleanup runs while the activity is not yet fully destroyed.
        InputMethodCleaner.fixLeak(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event reaches the swipe helper first. The event is then dispatched as usual,
        // whatever the helper did with it.
        if (touchHelper != null) {
            touchHelper.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Tracker.onPause(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (touchHelper != null) {
            touchHelper.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.onResume(this);
    }
}
