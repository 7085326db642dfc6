/*
 * Supplies the full-screen, zoomable pages of the media preview pager from a list of PictureMedia.
 * Views are created by createView and reused by the recycling base adapter, and bindView loads the
 * page's media path with the page being viewed loaded first. The pager callbacks reset zoom when a
 * page is left and drop its drawable when it is destroyed.
 */
package com.allaren.alchemy.component.picture.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.pager.RecyclingPagerAdapter;
import com.allaren.image.request.ImageRequest;
import com.allaren.image.request.LoadPriority;

import java.util.List;

public class PreviewPagerAdapter extends RecyclingPagerAdapter
{

    public interface OnZoomListener
    {

        void onZoom(View imageView, float x, float y);
    }

    private final Context context;
    private final List<PictureMedia> mediaList;
    private int selectedPosition = -1;
    private OnZoomListener zoomListener;

    public PreviewPagerAdapter(ViewPager viewPager, Context context, List<PictureMedia> mediaList)
    {
        super(viewPager);
        this.context = context;
        this.mediaList = mediaList;
    }

    private void resetZoom(AdoreImageView imageView)
    {
        imageView.getImageZoomer().reset();
    }

    private void bindImage(AdoreImageView imageView, int position)
    {
        String url = mediaList.get(position).getPath();

        // The zoomer reports to whatever zoomListener is set when the zoom happens, so setting the
        // listener after binding still takes effect.
        imageView.getImageZoomer().setOnZoomListener((imgView, x, y) -> {
            if (zoomListener != null)
            {
                zoomListener.onZoom(imgView, x, y);
            }
        });

        ImageRequest request = imageView.displayImage(url);
        if (request != null)
        {
            // The page on screen loads at IMMEDIATE priority and the others at HIGH, so the
            // visible image is not queued behind its neighbours.
            if (position == viewPager.getCurrentItem())
            {
                request.setPriority(LoadPriority.IMMEDIATE);
            }
            else
            {
                request.setPriority(LoadPriority.HIGH);
            }
        }
    }

    @Override
    protected View createView(ViewGroup parent, int type)
    {
        AdoreImageView imageView = new AdoreImageView(context);
        // The view spans the whole screen, but decoding is capped at 1000 px per side, e.g. a
        // 1080x1920 screen decodes at most 1000x1000.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(UiUtils.getScreenWidth(), UiUtils.getScreenHeight()));

        imageView.setOptionsByName(ImageStyle.RECT);
        // 加载图片时减低加载的尺寸，从而降低Bitmap尺寸
        imageView.getOptions()
                .setMaxSize(Math.min(UiUtils.getScreenWidth(), 1000), Math.min(UiUtils.getScreenHeight(), 1000))
                .setHighQuality(true)
                .setThumbnailMode(true)
                .setLargeImage(true);
        imageView.setShowImageFrom(false);
        imageView.setSupportZoom(true);
        imageView.setSupportLargeImage(true);
        imageView.getImageZoomer().setReadMode(true);

        return imageView;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero pages.
        return mediaList == null ? 0 : mediaList.size();
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void bindView(View view, int position)
    {
        // Positions past the end of the list are left unbound.
        if (position < mediaList.size())
        {
            bindImage((AdoreImageView) view, position);
        }
    }

    public void setZoomListener(OnZoomListener zoomListener)
    {
        this.zoomListener = zoomListener;
    }

    @Override
    protected void onItemDeselected(View view, int position)
    {
        resetZoom((AdoreImageView) view);
    }

    @Override
    protected void onItemDestroyed(View view, int position)
    {
        ((ImageView) view).setImageDrawable(null);
    }
}
