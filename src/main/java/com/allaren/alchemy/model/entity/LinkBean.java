/*
 * Serializable link preview with title, image URL and content; equality and hash use only url, so
 * links with the same url but different titles are equal.
 */
package com.allaren.alchemy.model.entity;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString(includeFieldNames = false)
@EqualsAndHashCode(of = "url")
public class LinkBean implements Serializable {

    private String url;

    private String title;

    private String imgUrl;

    private String content;

    public LinkBean() {
    }

    public LinkBean(String url) {
        this.url = url;
    }
}
