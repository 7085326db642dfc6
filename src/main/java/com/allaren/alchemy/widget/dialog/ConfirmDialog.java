/*
 * Centered dialog with a message and confirm and cancel buttons. Both buttons dismiss it by
 * default through the onConfirmClicked and onCancelClicked hooks, which subclasses can override to
 * act on the choice. The message is fixed at construction, while button labels can be set before
 * or after inflation: the setters store the text and write it to a bound button, and
 * onViewInflated applies whatever was stored.
 */
package com.allaren.alchemy.widget.dialog;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.dialog.base.CenterDialog;
import com.allaren.base.widget.font.TextView;

public class ConfirmDialog extends CenterDialog
{
    private CharSequence message;
    private CharSequence sureText;
    private CharSequence cancelText;

    @BindView(R.id.tv_text)
    TextView tvText;

    @BindView(R.id.btn_confirm)
    TextView btnSure;

    @BindView(R.id.btn_cancel)
    TextView btnCancel;

    public ConfirmDialog(Context context, CharSequence message)
    {
        super(context);
        this.message = message;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_confirm;
    }

    /**
     * Resolves the string resource right away with the given context and delegates to the text
     * constructor.
     */
    public ConfirmDialog(Context context, int stringResId)
    {
        this(context, context.getString(stringResId));
    }

    @Override
    protected void onViewInflated(View view)
    {
        // Runs the base class's handling before applying this dialog's texts.
        super.onViewInflated(view);

        if (sureText != null)
        {
            btnSure.setText(sureText);
        }

        if (cancelText != null)
        {
            btnCancel.setText(cancelText);
        }

        // A null message hides the text view with INVISIBLE, which keeps its space in the layout.
        if (message != null)
        {
            tvText.setText(message);
            tvText.setVisibility(View.VISIBLE);
        } else
        {
            tvText.setVisibility(View.INVISIBLE);
        }
    }

    public ConfirmDialog setSureText(CharSequence sureText)
    {
        this.sureText = sureText;
        // The button is null until binding, so before that the text is only stored; a null
        // argument leaves the current label.
        if (sureText != null && btnSure != null)
        {
            btnSure.setText(sureText);
        }
        return this;
    }

    public ConfirmDialog setCancelText(CharSequence cancelText)
    {
        this.cancelText = cancelText;
        if (cancelText != null && btnCancel != null)
        {
            btnCancel.setText(cancelText);
        }
        return this;
    }


    protected void onCancelClicked()
    {
        dismiss();
    }


    protected void onConfirmClicked()
    {
        dismiss();
    }

    /**
     * One handler serves both buttons and picks the hook by view id; repeat clicks are dropped
     * first.
     */
    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    void onClick(View view)
    {
        if (UiUtils.isRepeatClick(view))
        {
            return;
        }

        switch (view.getId())
        {
            case R.id.btn_confirm:
                onConfirmClicked();

                break;

            case R.id.btn_cancel:
                onCancelClicked();

                break;
        }
    }
}
