/*
 * Models a post with its author, text, photos, links, topics, labels and counters, and serves as a
 * recycler item keyed by id. Setting photos also rebuilds the parsed media list that getFirstPhoto
 * reads. equalsBody compares only the counters and flags that change when users interact, while
 * equals looks only at id.
 */
package com.allaren.alchemy.model.entity;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;
import com.allaren.alchemy.utils.AndroidUtils;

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
public class PostBean implements RecyclerModel, Serializable
{
    private int id;
    private User user;
    private String content;
    private int state;
    private float score;
    private List<String> photos;
    /**
     * Derived from photos by setPhotos; assigning this list directly leaves photos unchanged.
     */
    private List<MediaBean> photoMedias;
    private List<LinkBean> links;
    private List<TopicBean> topics;
    private List<LabelBean> labels;
    private int commentCount;
    private int upCount;
    private boolean up;
    private int collectionCount;
    private boolean collection;
    private long createTime;

    @JSONField(serialize = false)
    @Nullable
    public MediaBean getFirstPhoto()
    {
        // Returns null both when the list is absent and when it is empty.
        if (photoMedias != null && photoMedias.size() > 0)
        {
            return photoMedias.get(0);
        }
        return null;
    }

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId()
    {
        // A post with id 0 uses its creation time, truncated to int, instead.
        return this.id != 0 ? this.id : (int) createTime;
    }

    public PostBean setPhotos(List<String> photos)
    {
        this.photos = photos;
        // Runs on each call so that photoMedias follows the new photo list.
        this.photoMedias = AndroidUtils.parseMediaList(photos);
        return this;
    }

    public static boolean equalsBody(@Nullable PostBean item1, @Nullable PostBean item2)
    {
        // Returns false when either side is null, including when both are.
        if (item1 == null || item2 == null)
        {
            return false;
        }

        if (item1 == item2)
        {
            return true;
        }

        // Content and id are not compared. The same post with upCount 3 and upCount 4 is equal by
        // equals but not by equalsBody.
        return item1.commentCount == item2.commentCount
                && item1.upCount == item2.upCount
                && item1.up == item2.up
                && item1.collectionCount == item2.collectionCount
                && item1.collection == item2.collection;
    }

}
