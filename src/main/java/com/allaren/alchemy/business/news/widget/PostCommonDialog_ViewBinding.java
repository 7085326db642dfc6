/*
 * Connects a PostCommonDialog to its layout: the constructor finds et_content and btn_send in the
 * source view, stores them in the dialog's fields, forwards afterTextChanged to onContentChange
 * and clicks to send. unbind undoes all of this, clearing the dialog's fields and detaching the
 * watcher and click listener. The binding keeps its own references to both views and the watcher
 * so removal hits the same objects that were attached.
 */
package com.allaren.alchemy.business.news.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.EditText;

public class PostCommonDialog_ViewBinding implements Unbinder {
    private PostCommonDialog target;

    private View contentView;
    private TextWatcher textWatcher;
    private View sendView;

    @UiThread
    public PostCommonDialog_ViewBinding(final PostCommonDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error naming the description string when the view is
        // absent from the layout.
        view = Utils.findRequiredView(source, R.id.et_content, "method 'onContentChange'");
        target.etCommentContent = Utils.castView(view, R.id.et_content, "field 'etCommentContent'", EditText.class);
        contentView = view;
        // Only afterTextChanged forwards anything; the text arrives as the Editable from the
        // field.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                target.onContentChange(s);
            }
        };
        ((TextView) view).addTextChangedListener(textWatcher);
        view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'send'");
        target.btnSend = view;
        sendView = view;
        // DebouncingOnClickListener drops clicks that follow too closely on another, before send
        // applies its own repeat-click check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.send(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PostCommonDialog target = this.target;
        // The target reference is cleared first, so a second unbind call throws instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etCommentContent = null;
        target.btnSend = null;

        ((TextView) contentView).removeTextChangedListener(textWatcher);
        textWatcher = null;
        contentView = null;

        sendView.setOnClickListener(null);
        sendView = null;
    }
}
