/*
 * Screen on the feedback layout that checks one input rule: pressing submit shows a toast when the
 * content field is empty. getPresenterClass hands the base activity FeedbackPresenterImpl as its
 * presenter class, and the activity itself serves as the FeedbackView.
 */
package com.allaren.alchemy.business.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;

public class TestActivity extends AlchemyBaseActivity<FeedbackPresenter> implements FeedbackView {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setOnClickListeners(this, R.id.btn_submit);
    }

    @Override
    protected Class<? extends FeedbackPresenter> getPresenterClass() {
        return FeedbackPresenterImpl.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks return before both super.onClick and the submit check.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_submit:
                checkContent();
                break;
        }
    }

    private void checkContent() {
        // Empty means zero characters; text of only spaces passes the check and shows no toast.
        if (TextUtils.isEmpty(((EditText) findViewCached(R.id.edit_content)).getText().toString())) {
            ToastUtil.show("test");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after the base back handling has run.
        animateLeftIn();
    }
}
