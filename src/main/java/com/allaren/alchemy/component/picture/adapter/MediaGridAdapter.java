/*
 * Drives the picker's media grid: a flat list that mixes date header rows, an optional camera cell
 * and media thumbnails, together with the selection state of those media. rebuildItems turns the
 * medias list into items by inserting a TimestampValue header whenever the timestamp changes, and
 * adapter positions map onto items with the camera cell placed at position 1. Tapping a thumbnail
 * either opens a preview through MediaGridListener.onMediaClick or toggles selection.
 * toggleSelect, refreshSelectIndexes and notifySelectionChanged keep selectedMedias, each media's
 * select number and the redrawn rows in step and report the selected list through
 * onSelectionChanged; media are matched by path when checking selection.
 */
package com.allaren.alchemy.component.picture.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.image.ImageLoaderSetup;
import com.allaren.alchemy.component.image.interceptor.ImageLoadInterceptor;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.picture.model.Timestamped;
import com.allaren.alchemy.component.picture.model.TimestampValue;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.DateUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.AnimationLoader;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.widget.font.TextView;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{


    public interface MediaGridListener
    {

        void onCameraClick();

        void onMediaClick(PictureMedia media, int position, View image);

        void onSelectionChanged(List<PictureMedia> selectedMedias);
    }

    /**
     * Header row; it expects a container whose first child is the TextView, as built for view type
     * 3 in onCreateViewHolder.
     */
    private class TimeViewHolder extends RecyclerView.ViewHolder
    {

        private TextView timeText;

        public TimeViewHolder(ViewGroup itemView)
        {
            super(itemView);
            timeText = (TextView) itemView.getChildAt(0);
        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder
    {

        View itemView;

        public CameraViewHolder(View view)
        {
            super(view);
            itemView = view;
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder
    {

        AdoreImageView image;
        TextView checkMark;
        LinearLayout checkLayout;
        TextView durationText;
        RelativeLayout durationLayout;

        public MediaViewHolder(View view)
        {
            super(view);

            image = view.findViewById(R.id.picture);
            // Thumbnails are decoded and resized to thumbSize on both sides, which keeps grid
            // bitmaps small.
            image.getOptions()
                    .setLoadingImage(ImageLoaderSetup.grayPlaceholder)
                    .setErrorImage(ImageLoaderSetup.grayPlaceholder)
                    .setEmptyImage(ImageLoaderSetup.grayPlaceholder)
                    .setHighQuality(false)
                    .setThumbnailMode(true)
                    .setMaxSize(thumbSize, thumbSize)
                    .setThumbDecodeSize(thumbSize, thumbSize)
                    .setDiskCacheEnabled(true)
                    .setResize(thumbSize, thumbSize);

            checkMark = view.findViewById(R.id.check);
            checkLayout = view.findViewById(R.id.ll_check);
            durationText = view.findViewById(R.id.tv_duration);
            durationLayout = view.findViewById(R.id.rl_duration);
        }
    }

    /**
     * A quarter of the screen width, e.g. a 1080 px wide screen gives 270 px thumbnails; each
     * holder reads it when created.
     */
    private final int thumbSize = UiUtils.getScreenWidth() / 4;
    private MediaGridListener listener;
    private Context context;
    private boolean showCamera = true; // 显示相机入口
    /**
     * Every row except the camera cell: TimestampValue headers interleaved with PictureMedia
     * entries, rebuilt from medias.
     */
    private List<Timestamped> items = new ArrayList<>();
    private List<PictureMedia> medias = new ArrayList<>();
    /**
     * Selected media in selection order; the same list object is shared with setSelectedMedias
     * callers, getSelectedMedias and the listener.
     */
    private List<PictureMedia> selectedMedias = new ArrayList<>();
    private int maxCount; // 最大选择数量
    private int selectionMode = 1; // 单选或多选
    private int itemBackgroundRes; // 勾选框背景
    private boolean enablePreviewVideo = false;
    private boolean enablePreview;
    private boolean showIndex; // 是否显示选中媒体的索引

    public MediaGridAdapter(Context context, RecyclerView recyclerView, boolean showCamera,
                            int maxCount, int selectionMode, boolean enablePreview, boolean enablePreviewVideo,
                            int itemBackgroundRes, boolean showIndex)
    {
        this.context = context;
        this.selectionMode = selectionMode;
        this.enablePreviewVideo = enablePreviewVideo;
        this.showCamera = showCamera;
        this.maxCount = maxCount;
        this.enablePreview = enablePreview;
        this.itemBackgroundRes = itemBackgroundRes;
        this.showIndex = showIndex;

        // With the camera on, items starts with today's header so position 0 is a header before
        // any media arrive; rebuildItems adds it again.
        if (this.showCamera)
        {
            long days = DateUtils.getDayStart(System.currentTimeMillis()).getTime();
            TimestampValue timeline = new TimestampValue(days);
            items.add(timeline);
        }
    }

    // 初始化索引
    private void refreshSelectIndex(MediaViewHolder holder, PictureMedia image)
    {
        // The text is cleared first so a recycled holder shows no stale number when this media is
        // not selected; on a path match the stored number is copied onto the bound media and
        // shown.
        holder.checkMark.setText("");
        for (PictureMedia media : selectedMedias)
        {
            if (media.getPath().equals(image.getPath()))
            {
                image.setSelectNumber(media.getSelectNumber());
                holder.checkMark.setText(String.valueOf(image.getSelectNumber()));
            }
        }
    }

    // 切换选中状态
    private void toggleSelect(final MediaViewHolder holder, PictureMedia image)
    {
        // The check mark's selected flag holds the current state. Selecting beyond maxCount is
        // refused with a toast, but unselecting is always allowed; with a maxCount of 0 nothing
        // can be selected.
        boolean checked = holder.checkMark.isSelected();
        if (selectedMedias.size() >= maxCount && !checked)
        {
            String msg = context.getString(R.string.picture_message_max_num, maxCount);
            ToastUtil.show(msg, 50L);
            return;
        }

        if (checked)
        {
            for (PictureMedia media : selectedMedias)
            {
                if (media.getPath().equals(image.getPath()))
                {
                    // Removal happens inside the for-each loop, so the break right after it stops
                    // iteration over the changed list; the remaining media are then renumbered.
                    selectedMedias.remove(media);
                    refreshSelectIndexes();
                    break;
                }
            }
            // 刷新序号，找到取消选择的文件
            for (PictureMedia media : selectedMedias)
            {
                // Each still-selected media is looked up in items and its row redrawn; one is
                // added for the camera cell to turn an items index into an adapter position, e.g.
                // items index 3 redraws position 4.
                int index = items.indexOf(media);
                if (index >= 0)
                {
                    notifyItemChanged(index + (showCamera ? 1 : 0));
                }
            }
        }
        else
        {
            // A new selection gets the next number, e.g. the third selected media gets 3.
            selectedMedias.add(image);
            image.setSelectNumber(selectedMedias.size());
        }
        notifyItemChanged(holder.getAdapterPosition());
        // The check mark is flipped here, with the selection animation, after the row was
        // scheduled to redraw.
        setItemChecked(holder, checked ? false : true, true);

        if (listener != null)
        {
            listener.onSelectionChanged(selectedMedias);
        }
    }

    public String formatDuration(long duration)
    {
        // Minutes are truncated and the leftover seconds rounded: 119600 ms gives 1 minute and
        // round(59.6) = 60 seconds, which carries to "02:00", while 65000 ms gives "01:05". Each
        // part is zero-padded only below 10, so 125 minutes prints as "125:00".
        long minute = duration / 1000 / 60;
        long second = Math.round(duration % 60000L / 1000.0F);
        // 四舍五入到整分钟时进位
        if (second == 60)
        {
            minute++;
            second = 0;
        }
        String result = "";
        if (minute < 10)
        {
            result += "0";
        }
        result += minute + ":";
        if (second < 10)
        {
            result += "0";
        }
        result += second;
        return result;
    }

    public void rebuildItems()
    {
        items.clear();
        // Starting from -1 without the camera makes the first media always open a header; with the
        // camera, media whose timestamp equals today's start join the existing header.
        long timestamp = -1L;
        if (showCamera)
        {
            timestamp = DateUtils.getDayStart(System.currentTimeMillis()).getTime();
            TimestampValue timeline = new TimestampValue(timestamp);
            items.add(timeline);
        }
        // A header is added on each change between consecutive medias, so medias must be ordered
        // by timestamp to get one header per timestamp; a timestamp that reappears after a
        // different one gets a second header.
        for (PictureMedia media : medias)
        {
            if (media.getTimestamp() != timestamp)
            {
                timestamp = media.getTimestamp();
                TimestampValue timeline = new TimestampValue(timestamp);
                items.add(timeline);
            }
            items.add(media);
        }
        // fake
        if (items.size() == 0)
        {
            TimestampValue timeline = new TimestampValue(System.currentTimeMillis());
            items.add(timeline);
        }
        notifyDataSetChanged();
    }

    public void setListener(MediaGridListener listener)
    {
        this.listener = listener;
    }

    public void setItemChecked(MediaViewHolder holder, boolean checked, boolean shouldAnimate)
    {
        holder.checkMark.setSelected(checked);

        if (checked)
        {
            if (shouldAnimate)
            {
                // 展示选择动画
                Animation anim = AnimationLoader.loadAnimation(context, R.anim.modal_in);
                if (anim != null)
                {
                    holder.checkMark.startAnimation(anim);
                }
            }
            // Checked thumbnails get a darker translucent black overlay and unchecked ones a
            // lighter one, drawn with SRC_ATOP over the image.
            holder.image.setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            holder.image.setColorFilter(0x20000000, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Stores the list by reference and rebuilds items; the positions given to onMediaClick are
     * indexes into this list.
     */
    public void setMedias(List<PictureMedia> medias)
    {
        this.medias = medias;
        rebuildItems();
    }

    public void setShowCamera(boolean showCamera)
    {
        this.showCamera = showCamera;
        rebuildItems();
    }

    public boolean isSelected(PictureMedia image)
    {
        for (PictureMedia media : selectedMedias)
        {
            if (media.getPath().equals(image.getPath()))
            {
                return true;
            }
        }
        return false;
    }

    // 更改选择项
    public void notifySelectionChanged()
    {
        notifyDataSetChanged();
        refreshSelectIndexes();
        if (listener != null)
        {
            listener.onSelectionChanged(selectedMedias);
        }
    }

    /**
     * Replaces the selection by reference, then refreshes all rows, renumbers and notifies the
     * listener.
     */
    public void setSelectedMedias(List<PictureMedia> selectedImages)
    {
        this.selectedMedias = selectedImages;
        notifySelectionChanged();
    }

    public List<PictureMedia> getSelectedMedias()
    {
        return selectedMedias;
    }

    public List<PictureMedia> getMedias()
    {
        return medias;
    }

    public List<Timestamped> getItems()
    {
        return items;
    }

    /**
     * Numbers follow list order starting at 1, and each row is redrawn at the sortOrder position
     * recorded when it was last bound. Nothing is renumbered when showIndex is off.
     */
    public void refreshSelectIndexes()
    {
        if (showIndex)
        {
            int size = selectedMedias.size();
            for (int i = 0; i < size; i++)
            {
                PictureMedia media = selectedMedias.get(i);
                media.setSelectNumber(i + 1);
                notifyItemChanged(media.sortOrder);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra position for the camera cell, which has no entry in items.
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Position 1 is the camera cell, position 0 stays on items[0], and positions after 1 shift
        // back by one: with the camera on and items [header, m1], positions 0, 1 and 2 show
        // header, camera and m1.
        if (showCamera && (items.size() == 0 || position == 1))
        {
            return 1;
        }
        if (showCamera && position > 1)
        {
            position = position - 1;
        }
        // Type 3 is a date header and type 2 a media thumbnail.
        return items.get(position) instanceof TimestampValue ? 3 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        int type = getItemViewType(position);

        Timestamped timestamped = null;
        if (type != 1)
        {
            // Same position-to-items mapping as in getItemViewType.
            timestamped = items.get(showCamera && position > 1 ? position - 1 : position);
        }

        if (type == 1)
        {
            final CameraViewHolder viewHolder = (CameraViewHolder) holder;
            viewHolder.itemView.setOnClickListener(v -> {
                if (listener != null)
                {
                    listener.onCameraClick();
                }
            });
        }
        else if (type == 3)
        {
            TimeViewHolder viewHolder = (TimeViewHolder) holder;
            TimestampValue timestampValue = (TimestampValue) timestamped;
            viewHolder.timeText.setText(StringUtils.formatDateWithLabel(timestampValue.getTimestamp()));
        }
        else
        {
            final MediaViewHolder viewHolder = (MediaViewHolder) holder;
            final PictureMedia image = (PictureMedia) timestamped;
            // The adapter position is stored on the media so refreshSelectIndexes can redraw this
            // row later.
            image.sortOrder = viewHolder.getAdapterPosition();

            // A getMediaType() value of 2 takes the video path: duration label and wrapVideoUri
            // thumbnail.
            int mediaType = image.getMediaType();

            viewHolder.checkMark.setBackgroundResource(itemBackgroundRes);

            // 对于单选，即当单击图像时，隐藏复选框框架。
            if (selectionMode == 2)
            {
                viewHolder.checkLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.checkLayout.setVisibility(View.VISIBLE);
            }
            if (showIndex)
            {
                refreshSelectIndex(viewHolder, image);
            }
            // Bound without animation; only toggleSelect animates the check.
            setItemChecked(viewHolder, isSelected(image), false);

            // 如果选定的视频，显示视频的时间
            if (mediaType == 2)
            {
                long timeLong = image.getDuration();
                viewHolder.durationLayout.setVisibility(View.VISIBLE);
                viewHolder.durationText.setText("时长：" + formatDuration(timeLong));
            }
            else
            {
                viewHolder.durationLayout.setVisibility(View.INVISIBLE);
            }

            viewHolder.image.setShowImageFrom(false);
            String path = image.getPath();
            if (mediaType == 2)
            {
                viewHolder.image.displayImage(ImageLoadInterceptor.wrapVideoUri(path));
            }
            else
            {
                viewHolder.image.displayImage(path);
            }

            // The check box reacts only when preview or video preview is enabled; otherwise only
            // the whole-cell click below applies.
            if (enablePreview || enablePreviewVideo)
            {
                viewHolder.checkLayout.setOnClickListener(v -> {
                    toggleSelect(viewHolder, image);
                });
            }

            // 满足预览条件时进入预览，否则切换选中状态
            viewHolder.itemView.setOnClickListener(v -> {

                if (UiUtils.isRepeatClick(v))
                {
                    return;
                }

                // Videos open the preview in mode 2 or when video preview is on, and images (type
                // 1) in mode 2 or when preview is on; the index passed is into medias, not the
                // adapter position. Every other case, including a missing listener, toggles
                // selection.
                if (mediaType == 2 && (selectionMode == 2 || enablePreviewVideo) && listener != null)
                {
                    listener.onMediaClick(image,
                            medias.indexOf(image),
                            viewHolder.image);
                }
                else if (mediaType == 1 && (selectionMode == 2 || enablePreview) && listener != null)
                {
                    listener.onMediaClick(image,
                            medias.indexOf(image),
                            viewHolder.image);
                }
                else
                {
                    toggleSelect(viewHolder, image);
                }
            });
        }

        if (timestamped != null)
        {
            // Each row's content description carries its header or media timestamp; the camera
            // cell, having no item, borrows the timestamp of items[0].
            holder.itemView.setContentDescription(String.valueOf(timestamped.getTimestamp()));
        }
        else
        {
            holder.itemView.setContentDescription(String.valueOf(items.get(0).getTimestamp()));
        }

        // Position 0 is tagged 1 even when it is a header; other headers are tagged 0 and every
        // other row 1.
        if (position == 0)
        {
            holder.itemView.setTag(1);
        }
        else if (getItemViewType(position) == 3)
        {
            holder.itemView.setTag(0);
        }
        else
        {
            holder.itemView.setTag(1);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == 1)
        {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_picture_camera, parent, false);
            return new CameraViewHolder(itemView);
        }
        else if (viewType == 3)
        {
            // Header rows are built in code rather than inflated: a gray padded bar holding a
            // single TextView, which TimeViewHolder reads back as child 0.
            LinearLayout container = new LinearLayout(context);
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, R.style.font_black);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(textView);
            container.setBackgroundColor(context.getResources().getColor(R.color.gray_line));
            container.setPadding(AndroidUtils.dpToPx(15.0F), AndroidUtils.dpToPx(4.0F), AndroidUtils.dpToPx(15.0F), AndroidUtils.dpToPx(4.0F));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, AndroidUtils.dpToPx(1.0F), 0, AndroidUtils.dpToPx(1.0F));
            container.setLayoutParams(params);
            return new TimeViewHolder(container);
        }
        else
        {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_picture_image, parent, false);
            return new MediaViewHolder(itemView);
        }
    }
}
