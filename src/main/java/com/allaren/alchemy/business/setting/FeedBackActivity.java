/*
 * Lets the user send feedback text plus a contact value to the server. submit drops repeat taps
 * and requires both fields to be filled, checking them in order, then posts them through
 * UserApi.createFeedback. On success it shows a toast and leaves through onBackPressed, which also
 * plays the left-in animation.
 */
package com.allaren.alchemy.business.setting;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.widget.font.EditText;

public class FeedBackActivity extends AlchemyBaseActivity
{
    @BindView(R.id.edit_content)
    EditText etContent;
    @BindView(R.id.et_contact)
    EditText etContact;

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        super.initView(savedInstanceState);
        setTitle(R.string.title_feedback);

        ViewUtils.addPressEffect(findViewCached(R.id.btn_submit));

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        animateLeftIn();
    }

    @OnClick(R.id.btn_submit)
    void submit(View view)
    {
        if (UiUtils.isRepeatClick(view))
            return;

        // Content is checked before contact, so when both are empty only the content check runs
        // before returning.
        if (!ValidationUtils.validateNotEmpty(etContent, R.string.toast_feedback_content_empty))
            return;

        if (!ValidationUtils.validateNotEmpty(etContact, R.string.toast_mail_empty))
            return;

        // Both texts are read at tap time, after validation, and sent as typed without trimming.
        addSubscription(UserApi.createFeedback(etContent.getText().toString(), etContact.getText().toString()).subscribe(new LoadingSubscriber<Void>(this)
        {
            @Override
            public void onNext(Void data)
            {
                super.onNext(data);

                ToastUtil.show("反馈成功", 150L);
                // Going through the activity's own onBackPressed gives leaving after success the
                // same animation as a manual back.
                FeedBackActivity.this.onBackPressed();
            }
        }));
    }

    @Override
    protected boolean hasTitleBar()
    {
        return UiUtils.shouldPadStatusBar(this);
    }
}
