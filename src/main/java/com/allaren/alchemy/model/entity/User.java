/*
 * Models a user account with profile, contact details, follow counters and avatar, and serves as a
 * recycler item. Equality uses uid only. setImgUrl keeps imgMedia, which is left out of JSON, in
 * step with the avatar URL.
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
@EqualsAndHashCode(of = "uid")
@ToString(includeFieldNames = false)
public class User implements RecyclerModel, Serializable
{
    /**
     * Starts at 1 for a newly built user.
     */
    private int accountState = 1;
    private long actionTime;
    private long createTime;

    private String imgUrl;
    private String nick;
    private String password;

    //账户
    private String areaCode;
    private String phone;

    @Nullable
    private String uid;

    //账号信息
    private String profile;
    private int meFollowCount;
    private int followMeCount;
    private int followCoinCount;

    private int postCount;
    private int collectionCount;

    private boolean follow;
    @JSONField(serialize = false)
    private MediaBean imgMedia;

    public User setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
        // A null URL clears the media instead of parsing it.
        if (imgUrl == null)
        {
            this.imgMedia = null;
        }
        else
        {
            this.imgMedia = MediaBean.parseMedia(imgUrl);
        }
        return this;
    }

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId()
    {
        // With no uid, the creation time is truncated to int and used as the id.
        return uid != null ? uid.hashCode() : (int) createTime;
    }

}
