/*
 * Creates and binds small text views inside container layouts: tag labels, link views and text
 * lists in a FlexboxLayout. addLabel builds the styled label that both setLabels and bindTexts
 * use. setLabels rebuilds its children from scratch, while bindTexts reuses existing children and
 * adds or removes some to match the list. The addPressEffect overloads all lead to one method that
 * installs a TouchScaleListener, by default scaling the touched view to 0.9 over 250 ms.
 */
package com.allaren.alchemy.utils;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexboxLayout;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.market.TagDetailActivity;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.utils.touchscale.TouchScaleListener;
import com.allaren.base.widget.font.TextView;

import java.util.List;

public class ViewUtils
{

    /**
     * Only style 1 applies the yellow outlined look; any other style leaves the default text view.
     * The new view is appended to the end of parent.
     */
    @Nullable
    public static TextView addLabel(ViewGroup parent, String text, int style)
    {
        TextView textView = new TextView(parent.getContext());
        textView.setText(text);
        // style 1: 黄色描边的标签样式
        if (style == 1)
        {
            textView.setTextAppearance(parent.getContext(), R.style.font_black_small);
            textView.setTextColor(-20393);
            textView.setBackgroundResource(R.drawable.shape_yellow_stroke_corner);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(4.0f), AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(4.0f));
        }
        parent.addView(textView);
        return textView;
    }

    public static TextView addLinkView(ViewGroup parent, String url, String title)
    {
        // Returns null and adds nothing for a blank url. The title falls back to the url itself,
        // and a click opens WebActivity with the url.
        if (StringUtils.isBlank(url))
        {
            return null;
        }
        TextView textView = new TextView(parent.getContext());
        if (TextUtils.isEmpty(title))
        {
            textView.setText(url);
        } else
        {
            textView.setText(title);
        }
        textView.setTextAppearance(parent.getContext(), R.style.font_black_middle);
        textView.setClickable(true);
        textView.setTextColor(parent.getResources().getColor(R.color.link_color));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtils.dpToPx(10.0f), AndroidUtils.dpToPx(10.0f), AndroidUtils.dpToPx(10.0f), AndroidUtils.dpToPx(10.0f));
        textView.setOnClickListener(v -> WebActivity.open(AndroidUtils.asBaseActivity(v.getContext()), url, null));
        parent.addView(textView);
        return textView;
    }

    public static void addPressEffect(View target)
    {
        addPressEffect(target, 0.9f);
    }

    public static void addPressEffect(View target, float pressedScale)
    {
        addPressEffect(target, null, pressedScale, 250);
    }

    public static void addPressEffect(View listener, View target)
    {
        addPressEffect(listener, target, 0.9f);
    }

    public static void addPressEffect(View listener, View target, float pressedScale)
    {
        addPressEffect(listener, target, pressedScale, 250);
    }

    public static void addPressEffect(View listener, View target, float pressedScale, long duration)
    {
        // listener receives the touches and target is the view that scales; a null target makes
        // the listener scale itself. This replaces any touch listener already on the view.
        if (listener != null)
        {
            listener.setOnTouchListener(new TouchScaleListener(target == null ? listener : target).setPressedScale(pressedScale).setDuration(duration));
        }
    }

    public static void setLabels(FlexboxLayout flexboxLayout, List<LabelBean> labels)
    {
        // Clears all existing children before adding new labels.
        flexboxLayout.removeAllViewsInLayout();
        if (labels != null && !labels.isEmpty())
        {
            for (int i = 0; i < labels.size(); i++)
            {
                // 最多显示3个标签
                if (i >= 3)
                {
                    break;
                }

                LabelBean label = labels.get(i);
                String text = label.getLabelZhName();
                if (text != null)
                {
                    TextView textView = ViewUtils.addLabel(flexboxLayout, text, 1);
                    if (textView != null)
                    {
                        // A click opens TagDetailActivity for that label.
                        textView.setOnClickListener(v -> TagDetailActivity.startWithLabel(AndroidUtils.asBaseActivity(flexboxLayout.getContext()), label));
                        ViewUtils.addPressEffect(textView);
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public static void bindTexts(FlexboxLayout flexboxLayout, List<String> texts, View.OnClickListener clickListener)
    {
        if (texts != null && !texts.isEmpty())
        {
            // 复用已有的子view，多余的移除，不足的补齐
            int count = flexboxLayout.getChildCount();
            // Extra children are added as empty style-1 labels and filled in by the loop below.
            int textCount = texts.size();
            if (textCount < count)
            {
                flexboxLayout.removeViews(textCount - 1, count - textCount);
            } else if (textCount > count)
            {
                for (int i = count; i < textCount; i++)
                {
                    ViewUtils.addLabel(flexboxLayout, "", 1);
                }
            }

            View childView;
            android.widget.TextView textView;
            for (int i = 0; i < textCount; i++)
            {
                childView = flexboxLayout.getChildAt(i);
                if (childView instanceof android.widget.TextView)
                {
                    textView = (android.widget.TextView) childView;
                    String text = texts.get(i);
                    // Text longer than 8 characters is cut to its first 7 plus "...": "abcdefghij"
                    // becomes "abcdefg...".
                    if (text.length() > 8)
                    {
                        textView.setText(text.substring(0, 7) + "...");
                    } else
                    {
                        textView.setText(text);
                    }
                    textView.setLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
                // Every child gets the press effect and the same click listener, which can tell
                // items apart by the view it receives.
                ViewUtils.addPressEffect(childView);
                childView.setOnClickListener(clickListener);
            }
        } else
        {
            // A null or empty list removes all children.
            flexboxLayout.removeAllViewsInLayout();
        }
    }
}
