/*
 * Carries a version record whose describe text holds JSON for an UpdateTip, and getTips parses it
 * again on every call without caching. Only getters and setters are generated, so equality is by
 * reference.
 */
package com.allaren.alchemy.model.entity;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@ToString(includeFieldNames = false)
public class VersionInfoBean implements Serializable
{

    private int id;
    private int platform;
    @Nullable
    private String describe;
    private long createTime;

    @JSONField(serialize = false)
    public UpdateTip getTips()
    {
        // Returns null when describe is null or when parsing throws; the exception's stack trace
        // is printed and not rethrown.
        UpdateTip tips = null;
        if (this.describe != null)
        {
            try
            {
                tips = JSON.parseObject(this.describe, UpdateTip.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return tips;
    }

    /**
     * Shape of the JSON in describe: update text, a URL, a version string and a forbidden flag.
     */
    @Getter
    @Setter
    @Accessors(chain = true)
    @ToString(includeFieldNames = false)
    public static class UpdateTip implements Serializable
    {

        private String updateInfo;
        private String url;
        private String version;
        private boolean forbidden;

    }
}
