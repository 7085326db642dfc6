/*
 * News article row holding counts, publisher, labels and categories, whose cover image URL is
 * parsed into a MediaBean on every set. Equals, hash and recycler id depend on id, while
 * equalsBody compares only the comment count, collection count and collected flag, so two items
 * with the same id can still differ in body.
 */
package com.allaren.alchemy.model.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;
import com.allaren.alchemy.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@ToString(includeFieldNames = false)
@EqualsAndHashCode(of = "id")
public class NewsBean implements RecyclerModel, Serializable {

    private int commentsCount;

    private int collectionCount;

    private boolean collection;//收藏

    private String content;

    private long createTime;

    private int id;

    private String imgUrl;

    @JSONField(serialize = false)
    private MediaBean imgMedia;

    private String link;

    private PublisherBean publisher;

    private int state;

    private String summary;

    private long timestamp;

    private String title;

    private List<LabelBean> labels;

    @Nullable
    private List<CategoryBean> categories;

    private int type;

    /**
     * Replaces the Lombok setter so imgMedia is re-parsed from the new URL, or cleared for null;
     * returns this for chaining.
     */
    public NewsBean setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;

        if (imgUrl == null) {
            imgMedia = null;
        } else {
            imgMedia = MediaBean.parseMedia(imgUrl);
        }
        return this;
    }

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId() {
        return id != 0 ? id : (int) createTime;
    }

    public String getLink() {
        // An empty or null link on a type 3 item with a nonzero id is replaced by a URL built from
        // the id; otherwise the stored link is returned as is.
        return TextUtils.isEmpty(link) && type == 3 && id != 0 ? StringUtils.buildOurNewsUrl(id) : link;
    }

    @JSONField(serialize = false)
    public boolean isCarefully() {
        // Null or empty categories count as not carefully; otherwise one flagged category is
        // enough.
        if (categories == null || categories.isEmpty()) {
            return false;
        }

        for (CategoryBean categoryBean : categories) {

            if (categoryBean.isCarefully()) {
                return true;
            }

        }

        return false;
    }

    public static boolean equalsBody(@Nullable NewsBean first, @Nullable NewsBean second) {
        // False if either side is null, even when both are; the same instance is always true.
        return first != null && second != null
                && (first == second
                || first.commentsCount == second.commentsCount
                && first.collectionCount == second.collectionCount
                && first.collection == second.collection);
    }
}
