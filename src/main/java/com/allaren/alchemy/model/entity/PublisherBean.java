/*
 * Describes a publisher by a string id, a name, an image URL and a link, with equality on id only;
 * setImgUrl keeps the parsed image media in step with the URL.
 */
package com.allaren.alchemy.model.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = "id")
@ToString(includeFieldNames = false)
public class PublisherBean implements Serializable
{
    private String id;
    private String name;
    private String imgUrl;
    /**
     * Derived from imgUrl and left out of JSON output.
     */
    @JSONField(serialize = false)
    private MediaBean imgMedia;
    private String link;

    public PublisherBean setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
        // A null URL clears the media instead of parsing it.
        if (imgUrl == null)
        {
            this.imgMedia = null;
        } else
        {
            this.imgMedia = MediaBean.parseMedia(imgUrl);
        }
        return this;
    }
}
