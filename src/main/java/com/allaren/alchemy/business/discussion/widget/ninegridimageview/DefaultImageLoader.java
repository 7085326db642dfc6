/*
 * Builds the media url for the given image view, starts displaying that url in the view, and
 * returns it so NineGridView can collect it for the preview.
 */
package com.allaren.alchemy.business.discussion.widget.ninegridimageview;

import android.content.Context;

import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.widget.image.AdoreImageView;

public class DefaultImageLoader implements NineGridView.ImageLoader
{
    @Override
    public String resolveUrl(Context context, AdoreImageView imageView, MediaBean mediaBean)
    {
        String url = StringUtils.buildMediaUrl(mediaBean, imageView, false);
        imageView.displayImage(url);
        return url;
    }
}
