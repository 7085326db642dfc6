/*
 * Connects RegisterInfoActivity's annotated fields and click handlers to views in the inflated
 * layout, and unbind undoes this. Each lookup is required, so a missing id throws while binding
 * rather than leaving a null field. Clicks go through DebouncingOnClickListener to onClickHead or
 * onClick. unbind nulls the activity's fields, detaches the three listeners and then lets the
 * superclass clear its own bindings.
 */
package com.allaren.alchemy.business.login;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.widget.font.EditText;

public class RegisterInfoActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
    private RegisterInfoActivity target;

    /**
     * The three clickable views are kept only so unbind can remove their listeners.
     */
    private View headView;
    private View submitView;
    private View rootView;

    @UiThread
    public RegisterInfoActivity_ViewBinding(final RegisterInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        target.etNick = Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'etNick'", EditText.class);
        target.etProfile = Utils.findRequiredViewAsType(source, R.id.et_profile, "field 'etProfile'", EditText.class);
        // iv_head is looked up once to serve as both the ivHead field and the onClickHead target,
        // then cast to AdoreImageView.
        View view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClickHead'");
        target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", AdoreImageView.class);
        headView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHead(v);
            }
        });

        target.layoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.tvTitle = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");

        // btn_submit and root_view share the onClick handler, which branches on the view id.
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        view = Utils.findRequiredView(source, R.id.root_view, "method 'onClick'");
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        RegisterInfoActivity target = this.target;
        // target is nulled just below, so a second unbind call fails here.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.etNick = null;
        target.etProfile = null;
        target.ivHead = null;
        target.layoutContent = null;
        target.titleBar = null;
        target.tvTitle = null;

        headView.setOnClickListener(null);
        headView = null;

        submitView.setOnClickListener(null);
        submitView = null;

        rootView.setOnClickListener(null);
        rootView = null;

        // The superclass unbinds last, after this class has released its own fields and listeners.
        super.unbind();
    }
}
