/*
 * Wraps a topic so that its content, framed by the mark on both sides, is found in the body and
 * recolored. getTitle and getUrl return the same marked string.
 */
package com.allaren.alchemy.component.text.model;

import android.support.annotation.NonNull;

import com.allaren.alchemy.model.entity.TopicBean;

/**
 * Non-clickable topic that is only recolored in the body; background color, icon and corner radius
 * all return 0.
 */
public class TopicItem implements RichItem<TopicItem>
{

    private int textColor;
    private String mark;

    private TopicBean topic;

    public TopicItem(@NonNull TopicBean topic)
    {
        this.textColor = 0xff6c6fe6;
        this.mark = "#";

        this.topic = topic;
    }

    @Override
    public String getTitle()
    {
        return getUrl();
    }

    @Override
    public String getUrl()
    {
        // A null topic yields an empty string, which setRichData skips; null content gives just
        // two marks. Example: content "android" becomes "#android#", which is matched literally in
        // the text.
        if (topic == null)
        {
            return "";
        }

        String showTitle = topic.getContent();
        if (showTitle == null)
        {
            showTitle = "";
        }
        return String.format("%s%s%s", mark, showTitle, mark);
    }

    @Override
    public int getTextColor()
    {
        return textColor;
    }

    @Override
    public int getBgColor()
    {
        return 0;
    }

    @Override
    public int getIconRes()
    {
        return 0;
    }

    @Override
    public int getCornerRadius()
    {
        return 0;
    }

    @Override
    public boolean isClickable()
    {
        return false;
    }

    @Override
    public Object getData()
    {
        return topic;
    }
}
