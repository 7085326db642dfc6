/*
 * Extends the base activity binding with the push settings screen's four toggle items and the
 * child panel view, each found by id under the source view. unbind clears those five fields before
 * the base unbind runs, and throws if it is called twice.
 */
package com.allaren.alchemy.business.setting;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.business.setting.item.SettingToggleItem;

public class PushSettingActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding
{
    private PushSettingActivity target;

    @UiThread
    public PushSettingActivity_ViewBinding(PushSettingActivity target, View source)
    {
        super(target, source);
        this.target = target;

        // Each toggle is cast to SettingToggleItem, while the panel is bound as a plain View, so
        // findRequiredView only checks that it exists.
        target.togglePushEnable = Utils.findRequiredViewAsType(source, R.id.item_toggle_push, "field 'togglePushEnable'", SettingToggleItem.class);
        target.toggleComment = Utils.findRequiredViewAsType(source, R.id.item_toggle_comment, "field 'toggleComment'", SettingToggleItem.class);
        target.toggleNews = Utils.findRequiredViewAsType(source, R.id.item_toggle_news, "field 'toggleNews'", SettingToggleItem.class);
        target.toggleNewsLetter = Utils.findRequiredViewAsType(source, R.id.item_toggle_news_letter, "field 'toggleNewsLetter'", SettingToggleItem.class);
        target.layoutChildSwitch = Utils.findRequiredView(source, R.id.layout_child_switch, "field 'layoutChildSwitch'");
    }

    @Override
    public void unbind()
    {
        PushSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields are cleared makes any later unbind call throw instead
        // of repeating the work.
        this.target = null;

        target.togglePushEnable = null;
        target.toggleComment = null;
        target.toggleNews = null;
        target.toggleNewsLetter = null;
        target.layoutChildSwitch = null;

        super.unbind();
    }
}
