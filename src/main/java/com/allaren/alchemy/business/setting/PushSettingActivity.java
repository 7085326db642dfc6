/*
 * Shows the push notification switches: a master toggle plus three child toggles for comments,
 * important news and the news letter. Each listener writes the new value through SwitchManager
 * and, when the manager returns false, flips the toggle back with setChecked(!checked, false).
 * initView registers every listener before applySwitchStates loads the stored values. The panel
 * holding the child toggles is shown or hidden to follow the master.
 */
package com.allaren.alchemy.business.setting;

import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.business.setting.item.SettingToggleItem;
import com.allaren.alchemy.data.SwitchManager;
import com.allaren.alchemy.utils.UiUtils;

public class PushSettingActivity extends AlchemyBaseActivity
{
    @BindView(R.id.item_toggle_push)
    SettingToggleItem togglePushEnable;

    @BindView(R.id.item_toggle_comment)
    SettingToggleItem toggleComment;

    @BindView(R.id.item_toggle_news)
    SettingToggleItem toggleNews;

    @BindView(R.id.item_toggle_news_letter)
    SettingToggleItem toggleNewsLetter;

    @BindView(R.id.layout_child_switch)
    View layoutChildSwitch;

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_settings_push;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        setTitle(R.string.settings_subtitle_push);

        // Unlike the child toggles, the master toggle calls setMainSwitch for every change, not
        // only user changes.
        togglePushEnable.setOnToggleChanged((item, checked, isUserAction) ->
        {
            // A false result reverts the master toggle and leaves the child panel as it was.
            boolean switchResult = SwitchManager.getInstance().setMainSwitch(checked);
            if (!switchResult)
            {
                item.setChecked(!checked, false);
            }
            else
            {
                // The child panel follows the master only on user changes. The initial state is
                // set by applySwitchStates without animation.
                if (isUserAction)
                {
                    // The panel change is animated here, unlike the unanimated call in
                    // applySwitchStates.
                    if (checked)
                        showChildSwitch(true);
                    else
                        hideChildSwitch(true);
                }
            }
        });

        toggleComment.setOnToggleChanged((item, checked, isUserAction) ->
        {
            // Only changes flagged as user actions are written to SwitchManager; any other change
            // leaves the stored value alone.
            if (isUserAction)
            {
                boolean switchResult = SwitchManager.getInstance().setCommentSwitch(checked);
                if (!switchResult)
                {
                    // Reverting the view keeps the toggle showing the value it had before the
                    // rejected change.
                    item.setChecked(!checked, false);
                }
            }
        });

        toggleNews.setOnToggleChanged((item, checked, isUserAction) ->
        {
            if (isUserAction)
            {
                boolean switchResult = SwitchManager.getInstance().setImportantNewsSwitch(checked);
                if (!switchResult)
                {
                    item.setChecked(!checked, false);
                }
            }
        });

        toggleNewsLetter.setOnToggleChanged((item, checked, isUserAction) ->
        {
            if (isUserAction)
            {
                boolean switchResult = SwitchManager.getInstance().setImportantNewsLetterSwitch(checked);
                if (!switchResult)
                {
                    item.setChecked(!checked, false);
                }
            }
        });

        // This runs after all listeners are registered, so any callbacks that its setChecked calls
        // trigger reach them.
        applySwitchStates();
    }

    private void showChildSwitch(boolean animation)
    {
        ViewGroup parent = (ViewGroup) layoutChildSwitch.getParent();
        // Ending running transitions first stops a quick on-off-on sequence from leaving the panel
        // mid-animation.
        TransitionManager.endTransitions(parent);
        if (animation)
            UiUtils.animateLayoutChange(parent);
        layoutChildSwitch.setVisibility(View.VISIBLE);
    }

    private void hideChildSwitch(boolean animation)
    {
        ViewGroup parent = (ViewGroup) layoutChildSwitch.getParent();
        // Same steps as showChildSwitch, but with GONE, so the hidden panel takes no space.
        TransitionManager.endTransitions(parent);
        if (animation)
            UiUtils.animateLayoutChange(parent);
        layoutChildSwitch.setVisibility(View.GONE);
    }

    /**
     * All four stored values are read first, then pushed to the views.
     */
    private void applySwitchStates()
    {
        boolean mainSwitchOn = SwitchManager.getInstance().isMainSwitchOn();
        boolean commentSwitchOn = SwitchManager.getInstance().isCommentSwitchOn();
        boolean importantNewsSwitchOn = SwitchManager.getInstance().isImportantNewsSwitchOn();
        boolean importantNewsLetterSwitchOn = SwitchManager.getInstance().isImportantNewsLetterSwitchOn();

        togglePushEnable.setChecked(mainSwitchOn, false);
        toggleComment.setChecked(commentSwitchOn, false);
        toggleNews.setChecked(importantNewsSwitchOn, false);
        toggleNewsLetter.setChecked(importantNewsLetterSwitchOn, false);

        // The panel starts out matching the stored master value, with no animation.
        if (mainSwitchOn)
            showChildSwitch(false);
        else
            hideChildSwitch(false);
    }

    @Override
    protected boolean hasTitleBar()
    {
        return UiUtils.shouldPadStatusBar(this);
    }
}
