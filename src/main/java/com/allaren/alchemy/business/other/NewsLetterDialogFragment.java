/*
 * Shows one newsletter entry as a full-height dialog card and shares that card as a picture.
 * newInstance stores the NewsLetterBean in the arguments. onViewCreated reads it back and fills in
 * the title, the up and down counts, the importance badge and the time, while the base
 * ShareDialogFragment wires the buttons to onClick. Copying the link is handled here. Every other
 * button first captures the content layout to a cached image file, sets it as the share image, and
 * then hands the click to the base class for the actual share.
 */
package com.allaren.alchemy.business.other;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.utils.BitmapUtils;
import com.allaren.alchemy.utils.DateUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.widget.font.TextView;

import java.io.File;

public class NewsLetterDialogFragment extends ShareDialogFragment {

    private TextView upText;
    private TextView downText;
    private TextView importanceText;
    private TextView contentText;
    private TextView timeText;
    private View scrollView;
    private View shareLayout;
    private View contentLayout;
    /**
     * Read from the arguments in onViewCreated; onClick depends on it being set, since the
     * copy-link branch dereferences it.
     */
    NewsLetterBean newsLetter;

    /**
     * newsLetter goes into the arguments, which onViewCreated reads into the field, so a fragment
     * that the system recreates has it too. It must be non-null.
     */
    public static NewsLetterDialogFragment newInstance(NewsLetterBean newsLetter) {
        NewsLetterDialogFragment dialogFragment = new NewsLetterDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("newsLetter", newsLetter);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share_new_letter;
    }

    /**
     * The base sets full width, wrap-content height and bottom gravity. This override keeps the
     * full width but makes the window full height and centered. The base onStart writes params
     * back to the window after this returns.
     */
    @Override
    protected void configureWindow(Window win, WindowManager.LayoutParams params) {
        super.configureWindow(win, params);

        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        win.setWindowAnimations(R.style.anim_bottom);
    }

    /**
     * Runs once from the base onStart after the window is configured. UiUtils.animateLayoutChange
     * is applied to the share panel's parent before the panel is made visible, so the reveal goes
     * through that parent.
     */
    @Override
    protected void onShown() {
        UiUtils.animateLayoutChange((ViewGroup) shareLayout.getParent());
        shareLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Cancel and copy-link are handled entirely here and never reach the base onClick, so
        // neither the base repeat-click check nor the base copy-link handling applies to them.
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_copy_link) {
            // The copied URL is built from the newsletter id by StringUtils.buildNewsFlashUrl, not
            // taken from the base link field.
            StringUtils.copyToClipboard(App.appContext, StringUtils.buildNewsFlashUrl(newsLetter.getId()));
            ToastUtil.show(R.string.str_copy_success);
            dismiss();
        } else {
            // Any other clicked id lands here, which in practice means the platform buttons that
            // the base class registered.
            Bitmap bitmap = BitmapUtils.captureView(contentLayout, 1080);
            // A null or zero-sized capture cannot be saved, so it ends in the failure toast
            // without sharing.
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // The cache file name is the bitmap's hash code as a string; a hash of 12345 gives
                // a file named "12345" through CacheUtils.getCacheFile.
                File file = new File(CacheUtils.getCacheFile(getContext(), "" + bitmap.hashCode()));
                if (BitmapUtils.saveToFile(bitmap, file)) {
                    // If the file turns out empty, the base setShareImage keeps the previous
                    // image, which is the launcher icon by default.
                    setShareImage(getActivity(), file, null);
                    // Only at this point does the base onClick run its repeat-click check, its
                    // network check and the platform share, and then dismiss.
                    super.onClick(v);
                } else {
                    ToastUtil.show("分享失败");
                }
            } else {
                ToastUtil.show("分享失败");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super must run first, because it registers this fragment as the click listener for the
        // share buttons.
        super.onViewCreated(view, savedInstanceState);
        // getArguments holds this entry only when the fragment was made through newInstance.
        newsLetter = (NewsLetterBean) getArguments().getSerializable("newsLetter");

        View rootView = view.findViewById(R.id.root_view);
        // Bottom padding equal to the navigation bar height keeps the full-height content above
        // that bar.
        rootView.setPadding(0, 0, 0, StatusBarUtils.getNavigationBarHeight(getContext()));

        shareLayout = view.findViewById(R.id.layout_share);
        scrollView = view.findViewById(R.id.scroll_view);
        contentLayout = view.findViewById(R.id.layout_content);

        upText = view.findViewById(R.id.tv_up);
        downText = view.findViewById(R.id.tv_down);
        importanceText = view.findViewById(R.id.tv_importance);
        contentText = view.findViewById(R.id.tv_content);
        timeText = view.findViewById(R.id.tv_time);

        // Only an importance value of exactly 1 shows the badge; any other value hides it.
        if (newsLetter.getImportant() == 1) {
            importanceText.setVisibility(View.VISIBLE);
        } else {
            importanceText.setVisibility(View.GONE);
        }

        contentText.setText(newsLetter.getTitle());

        upText.setText(getString(R.string.str_bullish_count, newsLetter.getUpCount()));
        downText.setText(getString(R.string.str_bearish_count, newsLetter.getDownCount()));

        timeText.setText(DateUtils.formatDate(newsLetter.getCreateTime(), "yyyy年M月dd日 E H:mm"));

        // A tap on the card itself dismisses through its own listener, outside onClick.
        contentLayout.setOnClickListener(v -> dismiss());
    }
}
