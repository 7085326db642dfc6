/*
 * Wraps a list of PictureMedia so it can be passed around as one object; the list is kept by
 * reference.
 */
package com.allaren.alchemy.component.picture.loader;

import com.allaren.alchemy.component.picture.model.PictureMedia;

import java.util.List;

/**
 * 类描述：用来保存当中图片
 */


public class PictureMediaHolder
{
    List<PictureMedia> pictures;

    public PictureMediaHolder(List<PictureMedia> pictures)
    {
        this.pictures = pictures;
    }

    public List<PictureMedia> getPictures()
    {
        return pictures;
    }
}
