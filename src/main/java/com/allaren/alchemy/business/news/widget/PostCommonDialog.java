/*
 * A bottom dialog for typing a comment: it shows an input field with an optional hint and preset
 * text, asks for the soft keyboard on first focus, enables the send button only while the field
 * holds characters, and hands the trimmed text to an OnSendListener. setHint and setText store
 * their values in fields and also apply them at once if the field is already bound; onCreate
 * applies the stored values too, so the builder calls work before or after creation. Send clicks
 * pass a repeat-click check before the listener is called.
 */
package com.allaren.alchemy.business.news.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.inputfilter.LengthLimitFilter;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.dialog.base.BottomDialog;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.widget.font.EditText;

public class PostCommonDialog extends BottomDialog {

    /**
     * Receives the dialog itself, so the receiver can close or reuse it, together with the text
     * from getContent.
     */
    public interface OnSendListener {

        void onSend(PostCommonDialog dialog, String content);
    }

    /**
     * setHint, setText and onCreate null-check this field before use; onFirstFocus and getContent
     * use it without a check.
     */
    @Nullable
    @BindView(R.id.et_content)
    EditText etCommentContent;

    @BindView(R.id.btn_send)
    View btnSend;

    public PostCommonDialog(Context context) {
        super(context);
    }

    /**
     * Kept so onCreate can apply a hint that was set before the field was bound.
     */
    private String hint;

    /**
     * Kept so onCreate can apply preset text that was set before the field was bound.
     */
    private String text;

    private OnSendListener sendListener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_post_common;
    }

    public PostCommonDialog setSendListener(OnSendListener sendListener) {
        this.sendListener = sendListener;
        return this;
    }

    /**
     * A null hint is ignored and leaves the previous one in place; returns this for chaining.
     */
    public PostCommonDialog setHint(String hint) {
        if (hint != null) {
            this.hint = hint;
            if (etCommentContent != null) {
                etCommentContent.setHint(hint);
            }
        }
        return this;
    }

    /**
     * Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the window take focus and work
     * with the input method; the soft-input mode asks for the keyboard to be shown and the window
     * resized so the dialog stays above it.
     */
    @Override
    protected void onWindowConfigured(@NonNull Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * A null text is ignored; the caret goes to the end so typing continues after the preset text.
     */
    public PostCommonDialog setText(String text) {
        if (text != null) {
            this.text = text;
            if (etCommentContent != null) {
                etCommentContent.setText(text);
                etCommentContent.setSelection(etCommentContent.getText().length());
            }
        }
        return this;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();

        KeyboardUtils.showSoftInput(etCommentContent);
    }

    /**
     * Reads the live field text rather than the stored text field, so it reflects what the user
     * typed.
     */
    public String getContent() {
        return StringUtils.trimWhitespace(etCommentContent.getText().toString());
    }

    /**
     * Any character, including a space, enables sending, so the trimmed content from getContent
     * can still be shorter than what enabled the button.
     */
    @OnTextChanged(value = R.id.et_content, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onContentChange(Editable s) {
        btnSend.setEnabled(s.length() > 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (etCommentContent != null) {
            // Caps the input at 500 units as counted by LengthLimitFilter.
            etCommentContent.addInputFilter(new LengthLimitFilter(500));

            if (hint != null) {
                etCommentContent.setHint(hint);
            }

            if (text != null) {
                etCommentContent.setText(text);
                etCommentContent.setSelection(etCommentContent.getText().length());
            }
        }

        ViewUtils.addPressEffect(btnSend);
    }

    @OnClick(R.id.btn_send)
    void send(View view) {
        // Clicks that UiUtils treats as repeats are dropped; with no listener set, a click does
        // nothing.
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        if (sendListener != null) {
            sendListener.onSend(this, getContent());
        }
    }
}
