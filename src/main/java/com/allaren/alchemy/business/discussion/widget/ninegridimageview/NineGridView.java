/*
 * Lays out media thumbnails in a grid. It uses three columns, or two by two for four items when
 * layoutStyle is 1, and a single item gets its own size. setAdapter caps the list at maxSize, sets
 * the row and column counts, and adds or recycles children through the ImagePool until the child
 * count matches the list. It then requests layout. onMeasure sizes the cells from the available
 * width. onLayout places each child, has the shared static ImageLoader load it, and collects the
 * urls that a click passes to the adapter's preview.
 */
package com.allaren.alchemy.business.discussion.widget.ninegridimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.widget.image.AdoreImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridView extends ViewGroup
{
    /**非常重要: 设置成自己项目的图片加载框架*/
    private static ImageLoader imageLoader = new DefaultImageLoader();

    public interface ImageLoader
    {
        String resolveUrl(Context context, AdoreImageView imageView, MediaBean mediaBean);
    }

    /**网格之间的距离 */
    private int gridSpacing = 3;
    /**单张图，长宽 */
    private int singleImageWidth = 250, singleImageHeight = 250;
    /**  显示最大图片数 */
    private int maxSize = 9;
    /** 图片显示样式 */
    private int layoutStyle = 0; //0-矩形填充(padding为留白)-正方形
    //1-2x2矩形填充(padding为留白)-矩形

    /**行数和列数 */
    private int rows, columns;

    /** 每张图片的宽和高 */
    private int itemWidth, itemHeight;


    /**
     * Rebuilt on every layout in child order, so index i matches mediaList position i when the
     * preview opens.
     */
    private List<String> urls = new ArrayList<>(9);
    /**
     * Can be replaced through setImagePool, for example with a pool shared by several grids.
     */
    private ImagePool imagePool;//方便回收使用

    /**
     * The list last shown, already capped to maxSize. It stays null until the first non-empty
     * setAdapter, and setAdapter uses that null to tell a first fill from an update.
     */
    private List<MediaBean> mediaList;
    /**
     * Must be set before createImageView runs, since it supplies new views and opens the preview.
     */
    private GridPreviewAdapter adapter;

    public NineGridView(Context context)
    {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The defaults are dp values converted to pixels here and then replaced by any XML
        // attributes. For example, 3 dp of spacing at density 2 becomes 6 px.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gridSpacing, dm);
        singleImageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, singleImageWidth, dm);
        singleImageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, singleImageHeight, dm);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridView);
        gridSpacing = (int) a.getDimension(R.styleable.NineGridView_ngv_gridSpacing, gridSpacing);
        singleImageWidth = a.getDimensionPixelSize(R.styleable.NineGridView_ngv_singleImageWidth, singleImageWidth);
        singleImageHeight = a.getDimensionPixelSize(R.styleable.NineGridView_ngv_singleImageHeight, singleImageWidth);
        maxSize = a.getInt(R.styleable.NineGridView_ngv_maxSize, maxSize);
        layoutStyle = a.getInt(R.styleable.NineGridView_ngv_layoutStyle, layoutStyle);
        a.recycle();
        imagePool = new ImagePool();
    }

    /**将指定位置的View从ViewGroup中移除，并放入缓存池 */
    private void recycleViews(int start, int count)
    {
        // Each view goes to the pool before the batch removal so that getChildAt can still find
        // it. Views the full pool refuses are only removed.
        for (int i = start; i < start + count; i++)
        {
            imagePool.recycle((AdoreImageView) getChildAt(i));
        }

        removeViewsInLayout(start, count);
    }

    private ImageView createImageView(final int position)
    {
        AdoreImageView view = imagePool.acquire();
        if (view == null)
        {
            view = adapter.createPreviewImageView(getContext());
        }
        else
        {
            // A pooled view may still sit in another parent when the pool is shared, so it is
            // detached before being added here.
            if (view.getParent() != null)
            {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // Clears any overflow count left from the view's earlier use. setAdapter sets the count
        // again for the last cell.
        if (view instanceof MoreImageView)
        {
            ((MoreImageView) view).setMoreNum(0);
        }
        // The position is captured when the view is created. A kept child keeps its listener, and
        // that stays correct because children are only added or removed at the end.
        view.setOnClickListener(v ->
        {
            adapter.showPreview(getContext(), position, mediaList, urls);
        });
        return view;
    }

    public static ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    public static void setImageLoader(ImageLoader imageLoader)
    {
        NineGridView.imageLoader = imageLoader;
    }

    public NineGridView setSingleImageWidth(int singleImageWidth)
    {
        // Takes pixels, unlike the dp defaults, and does not request layout. The new size applies
        // at the next measure.
        this.singleImageWidth = singleImageWidth;
        return this;
    }

    public NineGridView setSingleImageSize(int singleImageWidth, int singleImageHeight)
    {
        setSingleImageWidth(singleImageWidth);
        setSingleImageHeight(singleImageHeight);
        return this;
    }

    public NineGridView setImagePool(ImagePool imagePool)
    {
        this.imagePool = imagePool;
        return this;
    }

    public NineGridView setSingleImageHeight(int singleImageHeight)
    {
        this.singleImageHeight = singleImageHeight;
        return this;
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // There is nothing to place before the first non-empty setAdapter.
        if (mediaList == null)
        {
            return;
        }

        int childrenCount = mediaList.size();
        urls.clear();
        for (int i = 0; i < childrenCount; i++)
        {
            AdoreImageView childrenView = (AdoreImageView) getChildAt(i);
            // With 3 columns and i = 4 this gives row 1 and column 1, so left is itemWidth +
            // gridSpacing + paddingLeft.
            int rowNum = i / columns;
            int columnNum = i % columns;
            int left = columnNum * (itemWidth + gridSpacing) + getPaddingLeft();
            int top = rowNum * (itemHeight + gridSpacing) + getPaddingTop();
            int right = left + itemWidth;
            int bottom = top + itemHeight;

            // The layout params are updated to match the frame given here.
            childrenView.getLayoutParams().width = itemWidth;
            childrenView.getLayoutParams().height = itemHeight;
            childrenView.layout(left, top, right, bottom);

            if (imageLoader != null)
            {
                // This runs on every layout pass, so each relayout asks the loader again and
                // rebuilds urls.
                String url = imageLoader.resolveUrl(getContext(), childrenView, mediaList.get(i));
                urls.add(url);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width;
        int height = 0;
        int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int realWidth = specWidth - getPaddingLeft() - getPaddingRight();
        int childrenCount = mediaList != null ? mediaList.size() : 0;
        // 宽度计算所用的列数，行数沿用setAdapter中的结果
        int measureColumns;
        if (childrenCount <= 0)
        {
            // With no images the view keeps the offered width and takes zero height.
            setMeasuredDimension(specWidth, height);//显示的图片数为0
            return;
        }
        else if (childrenCount == 1)
        {
            // A single image is narrowed to the available width, but its height is not scaled with
            // it.
            itemWidth = singleImageWidth <= realWidth ? singleImageWidth : realWidth;
            itemHeight = singleImageHeight;
            measureColumns = 1;
        }
        else
        {
            // The width always assumes three columns, even in the two-by-two style. For example,
            // 306 px of content width with 3 px spacing gives (306 - 6) / 3 = 100 px square cells.
            itemWidth = (realWidth - gridSpacing * 2) / 3;
            itemHeight = itemWidth;
            measureColumns = 3;
        }

        width = itemWidth * measureColumns + (measureColumns - 1) * gridSpacing + getPaddingLeft() + getPaddingRight();
        // rows comes from setAdapter. With 7 images rows is 3, so the height is 3 * 100 + 2 * 3
        // plus the vertical padding.
        height = itemHeight * rows + (rows - 1) * gridSpacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);//设置该布局的宽和高
    }

    public void setAdapter(@NonNull GridPreviewAdapter adapter)
    {
        this.adapter = adapter;
        List<MediaBean> newList = adapter.getMediaList();
        // An empty or null list only hides the view, and the old children and mediaList are kept.
        if (newList == null || newList.isEmpty())
        {
            setVisibility(GONE);
            return;
        }
        else
        {
            setVisibility(VISIBLE);
        }
        int oldSize, newSize = newList.size();

        // A maxSize of zero or less means no cap.
        if (maxSize > 0 && newSize > maxSize)
        {//设置最大显示图片数
            newList = newList.subList(0, maxSize);
            newSize = newList.size();
        }

        // This is the ceiling of newSize / 3. For example, 7 gives 2 + 1 = 3 rows.
        rows = (newSize / 3) + (newSize % 3 == 0 ? 0 : 1);
        columns = 3;

        if (layoutStyle == 1 && newSize == 4)
        {
            rows = 2;
            columns = 2;
        }


        // The first fill adds views without a layout request for each one, and the requestLayout
        // at the end covers them all.
        if (mediaList == null)
        {
            //首次直接添加ImageView
            for (int i = 0; i < newSize; i++)
            {
                LayoutParams params = generateDefaultLayoutParams();
                ImageView iv = createImageView(i);
                addViewInLayout(iv, -1, params, true);
            }
        }
        else
        {
            oldSize = mediaList.size();

            // Later calls keep the existing children and only trim or extend the tail, so the
            // child count ends equal to newSize.
            if (oldSize > newSize)
            {
                //移除多余的ImageView,并放入到缓存池
                recycleViews(newSize, oldSize - newSize);
            }
            else if (oldSize < newSize)
            {
                //添加不足的ImageView
                for (int i = oldSize; i < newSize; i++)
                {
                    LayoutParams params = generateDefaultLayoutParams();
                    ImageView iv = createImageView(i);
                    addViewInLayout(iv, -1, params);
                }
            }
        }

        // Compares the uncapped size, so the last cell shows the overflow, e.g. 12 images with
        // maxSize 9 shows 3, and 9 or fewer show none. This only happens when that cell is a
        // MoreImageView.
        View view = getChildAt(maxSize - 1);
        // getChildAt gives null when maxSize - 1 is not a child index, so this step is skipped
        // when fewer than maxSize cells exist.
        if (view instanceof MoreImageView)
        {
            ((MoreImageView) view).setMoreNum(Math.max(adapter.getMediaList().size() - maxSize, 0));
        }

        // Assigned only after the child updates, because the update branch needs the old size.
        this.mediaList = newList;
        requestLayout();
    }

    public void setGridSpacing(int gridSpacing)
    {
        // Nothing is re-laid out here. The new spacing applies at the next measure and layout.
        this.gridSpacing = gridSpacing;
    }

    public void setMaxSize(int maxSize)
    {
        // Only the next setAdapter call uses the new limit for capping, row counts and the
        // overflow cell.
        this.maxSize = maxSize;
    }
}
