/*
 * Edit field that gives the input method a hint even when the visible hint is held by an enclosing
 * TextInputLayout, which would otherwise leave the editor info without one.
 */
package com.allaren.alchemy.widget.font;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.allaren.base.widget.font.EditText;

public class TextInputEditText extends EditText {

    public TextInputEditText(Context context) {
        super(context);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Only fills a gap: an explicit hint is kept, and nothing is done without a connection.
        if (ic != null && outAttrs.hintText == null) {
            ViewParent parent = getParent();
            // Walks up to the first TextInputLayout, stopping at the first parent that is not a
            // View.
            while (parent instanceof View) {
                if (parent instanceof TextInputLayout) {
                    outAttrs.hintText = ((TextInputLayout) parent).getHint();
                    break;
                }
                parent = parent.getParent();
            }
        }
        return ic;
    }
}
