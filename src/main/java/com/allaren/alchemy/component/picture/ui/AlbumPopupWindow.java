/*
 * Shows the media folders as a full-width drop-down list and reports which folder the user picks.
 * The constructor stores the folders and a copy of the selected items, builds the views, then
 * fills them. A non-empty folder list goes to the adapter, and each folder holding selected items
 * is marked with its count. An empty list shows a photo or video message chosen by the media type.
 * A folder tap passes that folder's items to the registered OnAlbumSelectListener and closes the
 * popup.
 */
package com.allaren.alchemy.component.picture.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.picture.adapter.AlbumFolderAdapter;
import com.allaren.alchemy.component.picture.model.MediaFolder;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.helper.FixLinearLayoutManager;
import com.allaren.base.widget.recycler.decoration.LineDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class AlbumPopupWindow extends PopupWindow implements View.OnClickListener, AlbumFolderAdapter.OnFolderClickListener {

    private final Context context;

    //views
    private View contentView;
    private RecyclerView recyclerView;
    private TextView emptyView;

    //adapters
    private AlbumFolderAdapter albumAdapter;

    //properties
    private int maxHeight;
    private int emptyType;
    private OnAlbumSelectListener selectListener;
    /**
     * Holds the caller's list itself rather than a copy. When null folders are passed, this empty
     * list stays, so updateContent shows the empty message.
     */
    private List<MediaFolder> albums = new ArrayList<>();
    /**
     * Filled by copying the given items in, so adding to or removing from the caller's list later
     * does not change it.
     */
    private List<PictureMedia> selectedMedias = new ArrayList<>();

    public AlbumPopupWindow(Context context, List<MediaFolder> folders, List<PictureMedia> medias, int mediaType) {
        this.context = context;
        if (folders != null) {
            this.albums = folders;
        }
        if (medias != null) {
            this.selectedMedias.addAll(medias);
        }
        this.emptyType = mediaType;
        // initView must run first, because updateContent writes to emptyView and albumAdapter,
        // which exist only after it.
        this.initView();
        this.updateContent();
    }

    /**
     * Marks each folder holding selected items and stores its selected count in checkedCount. A
     * folder of 5 items with 2 selected paths becomes checked with a count of 2. A null list
     * clears all marks.
     */
    private void markSelected(List<PictureMedia> medias) {
        try {
            if (medias == null) {
                medias = new ArrayList<>();
            }

            // Reads the folders back from the adapter, so this depends on updateContent having
            // passed them in through setFolders first.
            List<MediaFolder> folders = albumAdapter.getFolders();

            //reset
            for (MediaFolder folder : folders) {
                if (folder.isChecked()) {
                    folder.setCheckedCount(0);
                    folder.setChecked(false);
                }
            }

            //calculate each folder's selected number
            if (medias.size() > 0) {
                int selectedCount;
                for (MediaFolder folder : folders) {
                    selectedCount = 0;
                    // Each item path is compared with every selected path, so a path listed twice
                    // among the selections counts twice. The count is written on every match, so
                    // the last write holds the folder's total.
                    for (PictureMedia media : folder.getMedia()) {
                        String path = media.getPath();
                        for (PictureMedia selected : medias) {
                            if (path.equals(selected.getPath())) {
                                selectedCount++;
                                folder.setChecked(true);
                                folder.setCheckedCount(selectedCount);
                            }
                        }
                    }
                }
            }

            //update folders
            albumAdapter.setFolders(folders);
        } catch (Exception e) {
            // A failure is only printed. Marks changed before it stay as they are, and setFolders
            // is skipped.
            e.printStackTrace();
        }
    }

    private void recordSelection(String name, List<PictureMedia> selections) {
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pw_picture_album, null);
        setContentView(contentView);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        emptyView = contentView.findViewById(R.id.tv_empty);
        emptyView.setOnClickListener(this);

        albumAdapter = new AlbumFolderAdapter(context, recyclerView);
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration.Builder(context).size(AndroidUtils.dpToPx(0.5f)).color(context.getResources().getColor(R.color.gray_line)).build());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setFolderClickListener(this);

        //popWindow
        setWidth(UiUtils.getScreenWidth());
        // Full screen width, with the height fitting the list until the posted check below caps
        // it.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Posted so it runs after the list has been laid out. The height is capped only when
        // maxHeight is positive and the window has grown past it.
        recyclerView.post(() -> {
            if (getHeight() > maxHeight && maxHeight > 0) {
                setHeight(maxHeight);
            }
        });

        //Others Setting
        setFocusable(true);
        // A background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    protected void updateContent() {
        if (albums.size() > 0) {
            emptyView.setVisibility(View.GONE);
            albumAdapter.setFolders(albums);
            //mark selection
            markSelected(selectedMedias);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // Type 1 selects the no-photo text and type 2 the no-video text. Any other value
            // leaves whatever text the layout gives emptyView.
            switch (emptyType) {
                case 1:
                    emptyView.setText(context.getString(R.string.picture_no_photo));
                    break;
                case 2:
                    emptyView.setText(context.getString(R.string.picture_no_video));
                    break;
            }
        }
    }

    public void setSelectListener(OnAlbumSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFolderClick(String folderName, List<PictureMedia> medias) {
        // A null or empty folder is ignored and the popup stays open.
        if (medias != null && medias.size() > 0) {
            recordSelection(folderName, medias);
            // The listener is optional; dismiss runs either way once the folder has items.
            if (selectListener != null) {
                selectListener.onAlbumSelected(folderName, medias);
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public interface OnAlbumSelectListener {
        void onAlbumSelected(String folderName, List<PictureMedia> newMedia);
    }

}
