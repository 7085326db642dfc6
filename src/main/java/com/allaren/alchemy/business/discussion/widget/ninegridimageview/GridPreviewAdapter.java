/*
 * Links a NineGridView to the image preview screen. It holds the media list the grid shows, builds
 * the image views the grid uses for its cells, and opens the preview at the clicked position with
 * the urls the grid collected during layout. As the preview's page listener it reports the grid
 * child at each index as the source view, gives no source rectangle and ignores page switches.
 */
package com.allaren.alchemy.business.discussion.widget.ninegridimageview;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.image.ImageLoaderSetup;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.component.preview.PreviewLauncher;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.widget.image.AdoreImageView;

import java.util.List;

public class GridPreviewAdapter implements PreviewLauncher.PreviewPageListener
{
    private NineGridView gridView;

    private List<MediaBean> mediaList;

    public GridPreviewAdapter(NineGridView gridView, List<MediaBean> mediaList)
    {
        this.gridView = gridView;
        this.mediaList = mediaList;
    }

    @Override
    public RectF getSourceRect(View srcView)
    {
        // No rectangle is supplied, only the source view from getSourceView.
        return null;
    }

    @Nullable
    @Override
    public View getSourceView(MediaBean mediaBean, int i)
    {
        View view = null;
        try
        {
            // Page index i matches the grid's child order, and an index past the last child gives
            // null.
            view = gridView.getChildAt(i);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onPageSwitched(int fromPosition, int toPosition)
    {

    }

    protected AdoreImageView createPreviewImageView(Context context)
    {
        // Each cell is a MoreImageView, so the grid can show an overflow count on its last cell.
        MoreImageView iv = new MoreImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOptionsByName(ImageStyle.ROUND_MINI_RECT);
        iv.getOptions().setDisplayer(ImageLoaderSetup.crossFade);

        // The cell shows the gray color until an image is set on it.
        iv.setImageResource(R.color.gray);
        return iv;
    }

    public List<MediaBean> getMediaList()
    {
        return mediaList;
    }

    protected void showPreview(Context context, int position, List<MediaBean> mediaBeans, List<String> sources)
    {
        // sources are the urls in the order the grid resolved them during layout, which is the
        // same order as mediaBeans.
        PreviewLauncher.launchWithCallback(AndroidUtils.asBaseActivity(context), mediaBeans, sources, position, 0L, this);
    }
}
