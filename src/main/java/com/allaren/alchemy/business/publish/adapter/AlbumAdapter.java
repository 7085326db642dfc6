/*
 * Shows the picked pictures as square tiles, with a trailing add tile while there are fewer than 9
 * pictures. It works on the caller's mediaList in place, so removals made here are seen by whoever
 * owns that list. Tapping a picture opens a preview of all pictures with this adapter as the
 * callback. The preview then calls onDelete to remove the matching picture and getSourceView to
 * find the tile that shows a given image. View type 0 is the add tile and type 1 is a picture, and
 * both getMedia and getItemViewType use the same rule: the position equal to the list size, while
 * below 9.
 */
package com.allaren.alchemy.business.publish.adapter;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.image.ImageLoaderSetup;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.preview.PreviewLauncher;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.alchemy.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter implements PreviewLauncher.DeletablePreviewListener {

    private final RecyclerView recyclerView;
    private final List<PictureMedia> mediaList;
    private final int itemSize;

    private AlbumAdapter.OnAddClickListener addClickListener;

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    public AlbumAdapter setOnAddClickListener(AlbumAdapter.OnAddClickListener addClickListener) {
        this.addClickListener = addClickListener;
        return this;
    }

    public AlbumAdapter(@NonNull RecyclerView recyclerView, @NonNull List<PictureMedia> mediaList, int itemSize) {
        this.recyclerView = recyclerView;
        this.mediaList = mediaList;
        this.itemSize = itemSize;
    }

    /**
     * Returns null for the add tile, for example position 3 when 3 pictures are held; other
     * positions index mediaList directly.
     */
    public PictureMedia getMedia(int position) {
        int size = mediaList.size();

        // 未满 9 张时最后一项是添加按钮
        if (size < 9 && position == size) {
            return null;
        }

        return mediaList.get(position);
    }

    @Override
    public void onPageSwitched(int from, int to) {

    }

    /**
     * Matches by compress path against the preview item's url. Only the first match is removed, and
     * the adapter is notified at that index, and of the add tile that comes back at 8 pictures.
     */
    @Override
    public void onDelete(MediaBean deletedMedia, int position) {
        // Preview items are matched to pictures by comparing each picture's compress path with the
        // preview item's url.
        for (int i = 0; i < mediaList.size(); i++) {
            PictureMedia media = mediaList.get(i);
            if (media.getCompressPath().equals(deletedMedia.getUrl())) {
                mediaList.remove(media);
                notifyItemRemoved(i);
                // The list had 9 pictures and no add tile before this removal, so the add tile
                // reappears at index 8 and must be announced as inserted.
                if (mediaList.size() == 9 - 1) {
                    notifyItemInserted(mediaList.size());
                }
                break;
            }
        }
    }

    @Override
    public RectF getSourceRect(View child) {
        // No rectangle is provided; only getSourceView supplies a source.
        return null;
    }

    @Nullable
    @Override
    public View getSourceView(MediaBean mediaBean, int index) {
        // getItemCount includes the add tile, so the bound is the item count rather than the
        // picture count.
        if (index < getItemCount()) {

            for (int i = 0; i < mediaList.size(); i++) {

                PictureMedia media = mediaList.get(i);
                if (!media.getCompressPath().equals(mediaBean.getUrl())) {
                    continue;
                }
                // This returns null when the tile is not currently laid out, and then no view is
                // returned.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && viewHolder instanceof PictureViewHolder) {
                    PictureViewHolder pictureViewHolder = (PictureViewHolder) viewHolder;
                    return pictureViewHolder.pictureView;
                }
                // The search stops at the first path match even when no picture holder is found
                // for it.
                break;

            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // The cap of 9 is fixed here. 3 pictures give 4 items; 9
        // pictures give 9 items and no add tile.
        int size = mediaList.size();

        if (size < 9) {
            return size + 1;
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the add tile, at position size while below 9; every other position is a
        // picture.
        int size = mediaList.size();

        if (size < 9 && position == size) {
            return 0;
        }

        return 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindPicture(AlbumAdapter.PictureViewHolder holder, PictureMedia media) {

        holder.pictureView.displayImage(media.getCompressPath());

        holder.pictureView.setOnClickListener(v -> {
            // Repeated clicks are ignored so only one preview is launched.
            if (UiUtils.isRepeatClick(v)) {
                return;
            }
            List<MediaBean> previewList = new ArrayList<>(mediaList.size());
            for (PictureMedia mediaBean : mediaList) {
                // Pictures for which parseMedia gives null are left out of the preview list.
                MediaBean ownMedia = MediaBean.parseMedia(mediaBean);
                if (ownMedia != null) {
                    previewList.add(ownMedia);
                }
            }
            if (previewList.isEmpty()) {
                ToastUtil.show("图片预览失败");
                return;
            }

            // The start index is the picture's current index in mediaList, looked up at click
            // time. Passing this adapter routes delete and source-view callbacks back here.
            PreviewLauncher.launchWithCallback(AndroidUtils.asBaseActivity(recyclerView.getContext()), previewList, null, mediaList.indexOf(media), 0L, this);
        });

        holder.pictureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {
            AlbumAdapter.AddViewHolder addViewHolder = (AlbumAdapter.AddViewHolder) holder;
            // The listener is set again on every bind and checks addClickListener when clicked, so
            // a listener set later still takes effect.
            addViewHolder.addView.setOnClickListener(view -> {
                if (addClickListener != null) {
                    addClickListener.onAddClick();
                }
            });
        } else {
            PictureMedia media = getMedia(position);
            bindPicture((AlbumAdapter.PictureViewHolder) holder, media);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 1 inflates a picture tile; any other type inflates the add tile.
        return viewType == 1 ? new AlbumAdapter.PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false), itemSize)
                : new AlbumAdapter.AddViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_add, parent, false), itemSize);
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {

        AdoreImageView pictureView;

        public PictureViewHolder(View itemView, int itemSize) {
            super(itemView);

            // The root view of item_album is cast directly, so the layout's root must be an
            // AdoreImageView.
            this.pictureView = (AdoreImageView) itemView;

            ViewGroup.LayoutParams params = pictureView.getLayoutParams();
            // The tile is square, with itemSize as its side length in pixels. The add tile
            // uses the same size.
            params.height = itemSize;
            params.width = itemSize;
            pictureView.setLayoutParams(params);

            // Tiles load as thumbnails with disk caching and show a gray placeholder while
            // loading.
            pictureView.getOptions().setThumbnailMode(true).setDiskCacheEnabled(true).setLoadingImage(ImageLoaderSetup.grayPlaceholder);
        }
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {

        View addView;

        public AddViewHolder(View itemView, int itemSize) {
            super(itemView);

            addView = itemView;

            ViewGroup.LayoutParams params = addView.getLayoutParams();
            params.height = itemSize;
            params.width = itemSize;
            addView.setLayoutParams(params);
        }
    }


    /**
     * Callback for taps on the add tile.
     */
    public interface OnAddClickListener {

        void onAddClick();
    }
}
