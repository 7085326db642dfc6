/*
 * Pairs display text with the rich items that RichTextView decorates within it. The factory
 * methods turn a newsletter, a post or plain link strings into LinkBean and TopicBean lists and
 * pass them to create. create wraps links as LinkItems first and topics as TopicItems after them,
 * so links are matched and replaced in the text before topics are searched.
 */
package com.allaren.alchemy.component.text.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allaren.alchemy.model.entity.LinkBean;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RichText
{

    private List<RichItem> items = new ArrayList<>();

    private CharSequence text;

    @Nullable
    public static RichText fromNewsLetter(NewsLetterBean newsLetterBean)
    {
        String text = newsLetterBean.getTitle();
        String url = newsLetterBean.getLink();

        List<LinkBean> linkBeans = null;
        // The link is used only when it is a non-empty http URL. It is then appended to the title
        // so the text contains the URL that RichTextView swaps for a tag. The bean gets only a
        // URL, so its tag falls back to the title passed to create whenever the bean reports an
        // empty title.
        if (!TextUtils.isEmpty(url) && StringUtils.isHttpUrl(url))
        {
            linkBeans = new ArrayList<>(1);
            LinkBean linkBean = new LinkBean();
            linkBean.setUrl(newsLetterBean.getLink());
            linkBeans.add(linkBean);

            text += newsLetterBean.getLink();
        }

        return create(text, linkBeans, null, "原文");
    }

    @Nullable
    public static RichText fromPost(@NonNull PostBean postBean)
    {
        return create(postBean.getContent(), postBean.getLinks(), postBean.getTopics(), null);
    }

    @Nullable
    public static RichText fromLinkStrings(CharSequence text, List<String> links)
    {
        List<LinkBean> linkBeans = null;
        // A null or empty list passes null links to create, giving a RichText with no items.
        if (links != null && links.size() > 0)
        {
            linkBeans = new ArrayList<>(links.size());
            for (String link : links)
            {
                linkBeans.add(new LinkBean(link));
            }
        }

        return create(text, linkBeans, null, null);
    }

    @Nullable
    public static RichText create(CharSequence text, List<LinkBean> links, List<TopicBean> topics, String protocolTitle)
    {
        // Empty or null text yields null whatever items are given, so callers must handle a null
        // result; setRichData shows empty text for null.
        if (TextUtils.isEmpty(text))
        {
            return null;
        }

        int lsize = links != null ? links.size() : 0;
        int tsize = topics != null ? topics.size() : 0;
        int capacity = lsize + tsize;

        RichText richText = new RichText();
        richText.setText(text);

        List<RichItem> richItems = new ArrayList<>(capacity);
        if (links != null)
        {
            for (LinkBean linkBean : links)
            {
                richItems.add(new LinkItem(linkBean, protocolTitle));
            }
        }

        if (topics != null)
        {
            for (TopicBean topicBean : topics)
            {
                richItems.add(new TopicItem(topicBean));
            }
        }

        richText.addItems(richItems);
        return richText;
    }

    public List<RichItem> getItems()
    {
        return items;
    }

    public void setText(CharSequence text)
    {
        this.text = text;
    }

    public void addItems(List<RichItem> items)
    {
        // A null or empty list clears any items already held rather than doing nothing; any other
        // list is appended after the current items.
        if (items == null || items.size() == 0)
        {
            this.items.clear();
        } else
        {
            this.items.addAll(items);
        }
    }

    public CharSequence getText()
    {
        return text;
    }
}
