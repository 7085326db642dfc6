/*
 * Defines a minimal BaseActivity subclass whose shouldCreate answer comes from a static flag and
 * which records whether initView ran, then creates it twice through Robolectric. When refused, the
 * activity is finishing after create and initView never ran; when allowed, it stays open and
 * initView ran.
 */
package com.allaren.base.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A screen whose shouldCreate refuses (the login gate) closes before any view or data is set up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivityTest {

    /**
     * The flag is static because Robolectric constructs the activity itself, so the test sets it
     * before each buildActivity call.
     */
    public static class GatedActivity extends BaseActivity {
        static boolean allowed;
        /**
         * Set only by initView, so it shows whether setup got past the gate.
         */
        boolean initialised;

        @Override
        protected boolean shouldCreate() {
            return allowed;
        }

        @Override
        protected int getLayoutId() {
            return -1;
        }

        @Override
        protected Dialog createDialog() {
            return new Dialog(this);
        }

        @Override
        protected void initView(Bundle savedInstance) {
            initialised = true;
        }

        @Override
        protected void initData(Bundle savedInstance) {
        }
    }

    @Test
    public void refusedScreenFinishesWithoutInit() {
        GatedActivity.allowed = false;
        // Only create() runs, so each check is about what happens inside onCreate.
        GatedActivity refused = Robolectric.buildActivity(GatedActivity.class).create().get();
        assertTrue(refused.isFinishing());
        assertFalse(refused.initialised);

        GatedActivity.allowed = true;
        GatedActivity allowed = Robolectric.buildActivity(GatedActivity.class).create().get();
        assertFalse(allowed.isFinishing());
        assertTrue(allowed.initialised);
    }
}
