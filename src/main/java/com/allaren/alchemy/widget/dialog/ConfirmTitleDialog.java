/*
 * Confirm dialog variant that adds an optional title above the parent's message, using its own
 * layout with a tv_title view. The title is kept in a field so it can be set before or after the
 * views exist. onViewInflated applies the stored value once binding has filled tvTitle, and
 * updateTitle applies it at once when the view is already there. A null title hides the row with
 * GONE instead of showing empty text. The setter overrides route through the self-typed variants,
 * so chained calls keep this type.
 */
package com.allaren.alchemy.widget.dialog;

import android.content.Context;
import android.view.View;

import butterknife.BindView;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class ConfirmTitleDialog extends ConfirmDialog {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Latest title requested; null means the title row is hidden.
     */
    private CharSequence title;

    public ConfirmTitleDialog(Context context, CharSequence message, CharSequence title) {
        super(context, message);
        this.title = title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_title;
    }

    @Override
    protected void onViewInflated(View contentView) {
        super.onViewInflated(contentView);

        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);

        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns this for chaining. Before binding, tvTitle is null, so only the field is stored and
     * onViewInflated shows it later.
     */
    public ConfirmTitleDialog updateTitle(CharSequence title) {
        this.title = title;

        if (tvTitle != null) {
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);

            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * 调用 setCancelText 并返回本类型
     */
    public ConfirmTitleDialog setCancelTextSelf(CharSequence content) {
        return (ConfirmTitleDialog) super.setCancelText(content);
    }

    /**
     * 调用 setSureText 并返回本类型
     */
    public ConfirmTitleDialog setSureTextSelf(CharSequence content) {
        return (ConfirmTitleDialog) super.setSureText(content);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sends the platform setTitle call to the custom title view instead of a window title.
        updateTitle(title);
    }

    /**
     * Goes through setCancelTextSelf, whose super call reaches the parent implementation, so this
     * override never calls itself again.
     */
    @Override
    public ConfirmDialog setCancelText(CharSequence cancelText) {
        return setCancelTextSelf(cancelText);
    }

    @Override
    public ConfirmDialog setSureText(CharSequence sureText) {
        return setSureTextSelf(sureText);
    }
}
