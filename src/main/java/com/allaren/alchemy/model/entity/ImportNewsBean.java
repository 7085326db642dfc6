/*
 * A highlighted item that wraps either a news article or a newsletter, chosen by type. It gives
 * the link and title without the caller checking which one is present. It also serves as a
 * recycler list item and serializable model, with Lombok accessors and equality by id only.
 */
package com.allaren.alchemy.model.entity;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = "id")
@ToString(includeFieldNames = false)
public class ImportNewsBean implements RecyclerModel, Serializable {

    private long createTime;
    private int id;
    private int resourceId;
    private int type;// 0 新闻，1简报
    @Nullable
    private NewsBean news;// 新闻
    @Nullable
    private NewsLetterBean newsLetter;// 简报

    @JSONField(serialize = false)
    @Override
    public int getRecyclerModelId() {
        // Picks the first nonzero of id and resourceId, otherwise createTime truncated to int. For
        // example, id 0 and resourceId 57 give 57.
        return id != 0 ? id : resourceId != 0 ? resourceId : (int) createTime;
    }

    @JSONField(serialize = false)
    @Nullable
    public String getLink() {
        // Null for any type other than 0 or 1, or when the matching object is absent. getTitle
        // follows the same rule.
        if (type == 0) {
            return news != null ? news.getLink() : null;
        } else if (type == 1) {
            return newsLetter != null ? newsLetter.getLink() : null;
        }

        return null;
    }

    @JSONField(serialize = false)
    @Nullable
    public String getTitle() {
        if (type == 0) {
            return news != null ? news.getTitle() : null;
        } else if (type == 1) {
            return newsLetter != null ? newsLetter.getTitle() : null;
        }

        return null;
    }

}
