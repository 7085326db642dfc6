/*
 * Models a topic with its text, state, counts and users, and serves as a recycler item.
 * createNewTopic marks a topic typed by the user with the id "new". getContentProfile formats the
 * text as a hashtag, and the count setters clamp negative values. Equality uses id only, so every
 * topic built by createNewTopic equals every other one.
 */
package com.allaren.alchemy.model.entity;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = "id")
@ToString(includeFieldNames = false)
public class TopicBean implements RecyclerModel, Serializable
{

    public static TopicBean createNewTopic(String topicStr)
    {
        TopicBean topic = new TopicBean();
        topic.setId("new");
        topic.setContent(topicStr);
        return topic;
    }

    @Nullable
    private String id;
    @Nullable
    private String content;
    private int state;
    private int type;
    private long createTime;

    private long actionTime;

    private int postCount;
    private int userCount;
    private List<User> userList;

    @JSONField(serialize = false)
    public String getContentProfile()
    {
        String topic = null;
        if (this.content != null)
        {
            // Text longer than 17 characters keeps its first 14 followed by "...", so a
            // 20-character topic becomes "#" plus 14 characters plus "...#". Text of 17 characters
            // or fewer is wrapped whole, and null content yields null.
            topic = this.content.length() > 17 ?
                    String.format("#%s...#", this.content.substring(0, 14)) :
                    String.format("#%s#", this.content);
        }
        return topic;
    }

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId()
    {
        int id = 0;
        if (this.id != null)
        {
            id += this.id.hashCode();
        }
        // The compound assignment adds the long time and casts the sum back to int; with a null
        // id, only the truncated time remains.
        id += createTime;
        return id;
    }

    public TopicBean setPostCount(int postCount)
    {
        // A negative count is stored as 0, so -3 becomes 0.
        this.postCount = postCount < 0 ? 0 : postCount;
        return this;
    }

    public TopicBean setUserCount(int userCount)
    {
        this.userCount = userCount < 0 ? 0 : userCount;
        return this;
    }

}
