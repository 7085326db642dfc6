/*
 * Extends the base activity binding to find the title bar, sliding tab and unread badge of
 * CommonNotifyActivity, and on unbind clears them before the base binding clears its own fields.
 */
package com.allaren.alchemy.business.notify;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.widget.font.TextView;

public class CommonNotifyActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
    private CommonNotifyActivity target;

    @UiThread
    public CommonNotifyActivity_ViewBinding(CommonNotifyActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup fails when its id is missing from the activity layout.
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.pagerSlidingTab = Utils.findRequiredViewAsType(source, R.id.tab_sliding,
                "field 'pagerSlidingTab'",
                PagerSlidingTab.class);
        target.tvNewsUnreadNum = Utils.findRequiredViewAsType(source, R.id.tv_unred_num,
                "field 'tvNewsUnreadNum'",
                TextView.class);
    }

    @Override
    public void unbind() {
        CommonNotifyActivity target = this.target;
        // A second unbind throws here, before the superclass is reached.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.titleBar = null;
        target.pagerSlidingTab = null;
        target.tvNewsUnreadNum = null;

        // Called last, after this class's own fields are cleared.
        super.unbind();
    }
}
