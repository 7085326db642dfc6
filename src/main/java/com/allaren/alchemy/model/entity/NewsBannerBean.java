/*
 * Banner item for a news list, usable as a recycler row, whose image URL is parsed into a
 * MediaBean whenever it is set. Equality and hash cover every field, including the parsed
 * imgMedia.
 */
package com.allaren.alchemy.model.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@ToString(includeFieldNames = false)
@EqualsAndHashCode
public class NewsBannerBean implements RecyclerModel, Serializable {

    @Getter
    private String imgUrl;

    @Getter
    @Setter
    private String link;

    @Getter
    @Setter
    private String title;

    @Getter
    @Setter
    private long createTime;

    private long actionTime;

    @Getter
    @Setter
    private int id;

    @Getter
    @Setter
    @JSONField(serialize = false)
    private MediaBean imgMedia;

    /**
     * Keeps imgMedia in step with imgUrl; a null URL clears it instead of parsing.
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;

        if (imgUrl == null) {
            imgMedia = null;
        } else {
            imgMedia = MediaBean.parseMedia(imgUrl);
        }
    }

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId() {
        // Uses createTime, cast to int, when id is 0.
        return id != 0 ? id : (int) createTime;
    }

    public long getActionTime() {
        return actionTime;
    }

    /**
     * Returns this to match the chained setters.
     */
    public NewsBannerBean setActionTime(long actionTime) {
        this.actionTime = actionTime;
        return this;
    }
}
