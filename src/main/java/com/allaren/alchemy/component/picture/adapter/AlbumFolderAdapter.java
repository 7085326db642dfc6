/*
 * Shows the picker's album folders as a list, one row per MediaFolder with a cover thumbnail, its
 * name, its media count and, when the folder is checked, a badge with how many of its media are
 * selected. The folder list is replaced as a whole through setFolders, which refreshes every row,
 * and tapping a row forwards that folder's name and media list to the registered
 * OnFolderClickListener.
 */
package com.allaren.alchemy.component.picture.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.image.ImageLoaderSetup;
import com.allaren.alchemy.component.image.interceptor.ImageLoadInterceptor;
import com.allaren.alchemy.component.picture.model.MediaFolder;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.image.request.ImageRequest;
import com.allaren.image.request.LoadPriority;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderAdapter extends RecyclerView.Adapter
{

    public interface OnFolderClickListener
    {

        void onFolderClick(String folderName, List<PictureMedia> medias);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder
    {

        AdoreImageView coverImage;
        TextView folderName;
        TextView mediaCount;
        TextView selectedCount;

        public FolderViewHolder(View view)
        {
            super(view);

            coverImage = view.findViewById(R.id.first_image);
            // Image options are set once per holder, so every rebind reuses the same gray
            // placeholder for loading, error and empty states and the same fade-in displayer.
            coverImage.getOptions()
                    .setDiskCacheEnabled(true)
                    .setLoadingImage(ImageLoaderSetup.grayPlaceholder)
                    .setErrorImage(ImageLoaderSetup.grayPlaceholder)
                    .setEmptyImage(ImageLoaderSetup.grayPlaceholder)
                    .setDisplayer(ImageLoaderSetup.fadeIn);
            folderName = view.findViewById(R.id.tv_folder_name);
            mediaCount = view.findViewById(R.id.image_num);
            selectedCount = view.findViewById(R.id.tv_img_num);
        }
    }

    private Context context;

    private List<MediaFolder> folders = new ArrayList<>();
    private OnFolderClickListener folderClickListener;

    public AlbumFolderAdapter(Context context, RecyclerView recyclerView)
    {
        this.context = context;
    }

    public FolderViewHolder inflateFolderHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_picture_album_folder, parent, false);

        return new FolderViewHolder(itemView);
    }

    public List<MediaFolder> getFolders()
    {
        return folders;
    }

    public void setFolderClickListener(OnFolderClickListener listener)
    {
        this.folderClickListener = listener;
    }

    /**
     * Keeps the given list by reference rather than copying it; it must not be null because
     * getItemCount calls size() on it.
     */
    public void setFolders(List<MediaFolder> folders)
    {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final FolderViewHolder folder = (FolderViewHolder) holder;
        final MediaFolder item = folders.get(position);

        String name = item.getName();
        int imageNum = item.getCount();
        String path = item.getCoverPath();

        // 文件夹被选中，更新选中的媒体数量
        if (item.isChecked())
        {
            folder.selectedCount.setVisibility(View.VISIBLE);
            // The badge shows getCheckedCount(), prefixed with "" so the int is set as text rather
            // than a resource id.
            folder.selectedCount.setText("" + item.getCheckedCount());
        }
        else
        {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between checked and unchecked folders.
            folder.selectedCount.setVisibility(View.INVISIBLE);
        }
        ImageRequest request;

        // 文件夹封面图片，视频需转换地址
        int mediaMode = item.getMediaType();
        // When getMediaType() returns 2, the cover path is wrapped with wrapVideoUri before
        // loading.
        if (mediaMode == 2)
        {
            request = folder.coverImage.displayImage(ImageLoadInterceptor.wrapVideoUri(path));
        }
        else
        {
            request = folder.coverImage.displayImage(path);
        }
        // displayImage may return no request, so the priority is raised only when one exists;
        // folder covers load at HIGH priority.
        if (request != null)
        {
            request.setPriority(LoadPriority.HIGH);
        }

        // The count is wrapped in parentheses, e.g. a folder with 12 media shows "(12)".
        folder.mediaCount.setText("(" + imageNum + ")");
        folder.folderName.setText(name);
        // The listener is created on each bind and captures this row's MediaFolder, so a click
        // reports the folder bound at that time.
        folder.itemView.setOnClickListener(v -> {

            // Rapid repeat taps are dropped, and with no listener set a click does nothing, not
            // even the refresh.
            if (UiUtils.isRepeatClick(v))
            {
                return;
            }

            if (folderClickListener != null)
            {
                // All rows are refreshed before the listener runs, so the checked badges redraw
                // from the folders' current state.
                notifyDataSetChanged();
                folderClickListener.onFolderClick(item.getName(), item.getMedia());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateFolderHolder(parent, viewType);
    }
}
