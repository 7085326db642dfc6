/*
 * Shows the static contact screen from activity_contact_us under the settings title, with no
 * presenter. Back runs the base handling first and then the left-in animation. The title bar is
 * shown only when UiUtils.shouldPadStatusBar returns true.
 */
package com.allaren.alchemy.business.setting;

import android.os.Bundle;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.utils.UiUtils;

public class ContactUsActivity extends AlchemyBaseActivity
{
    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        setTitle(R.string.title_settings);

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        animateLeftIn();
    }

    @Override
    protected boolean hasTitleBar()
    {
        return UiUtils.shouldPadStatusBar(this);
    }
}
