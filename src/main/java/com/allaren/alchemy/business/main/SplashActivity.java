package com.allaren.alchemy.business.main;

import android.content.Intent;
import android.os.Bundle;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.base.util.thread.ThreadUtils;

/**
 * The launcher: shows the splash for a moment, then opens MainActivity and closes.
 */
public class SplashActivity extends AlchemyBaseActivity {

    /**
     * How long the splash stays, in milliseconds.
     */
    public static final long SPLASH_DURATION = 1500;

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        addSubscription(ThreadUtils.postDelayed(this::openMain, SPLASH_DURATION));
    }

    private void openMain() {
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
        animateAlphaIn();
    }

    @Override
    public void onBackPressed() {
        // The splash can't be skipped back out of; it closes itself.
    }
}
