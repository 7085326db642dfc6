/*
 * Adapts a LinkBean to RichItem so that RichTextView can replace the link's URL in the text with a
 * tag showing a short title. On click the bean is handed back through getData.
 */
package com.allaren.alchemy.component.text.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.LinkBean;

/**
 * Clickable link tag with fixed colors and link icon; its corner radius of 100 is in dp.
 */
public class LinkItem implements RichItem<LinkItem>
{

    private LinkBean link;

    private int bgColor;
    private int textColor;
    private int iconRes;

    private int cornerRadius;

    private String defaultTitle = "打开链接";

    public LinkItem(@NonNull LinkBean link, String defaultTitle)
    {
        this.textColor = 0xff6c6fe6;
        this.bgColor = 0xffe3e4ff;
        this.iconRes = R.drawable.ic_link;

        this.cornerRadius = 100;

        this.link = link;

        if (!TextUtils.isEmpty(defaultTitle))
        {
            this.defaultTitle = defaultTitle;
        }
    }

    @Override
    public String getTitle()
    {
        // An empty bean title falls back to defaultTitle, which the constructor replaces only when
        // given a non-empty argument; a title over 20 characters keeps its first 15 plus "...", so
        // a 25-character title becomes 18 characters while a 20-character one stays whole.
        String title = link.getTitle();
        if (TextUtils.isEmpty(title))
        {
            title = defaultTitle;
        } else if (title.length() > 20)
        {
            title = title.substring(0, 15) + "...";
        }
        return title;
    }

    @Override
    public String getUrl()
    {
        // RichTextView searches the text for this exact string, so the URL must appear there
        // verbatim for the tag to show.
        return link.getUrl();
    }

    @Override
    public int getTextColor()
    {
        return textColor;
    }

    @Override
    public int getBgColor()
    {
        return bgColor;
    }

    @Override
    public int getIconRes()
    {
        return iconRes;
    }

    @Override
    public int getCornerRadius()
    {
        return cornerRadius;
    }

    @Override
    public boolean isClickable()
    {
        return true;
    }

    @Override
    public Object getData()
    {
        return link;
    }
}
