/*
 * Full-screen pager preview of picture items, where the user can check or uncheck each item
 * against the shared selection. initData pages through the current folder's items, or through the
 * already selected ones when launched with preview_select or when no folder is current. It then
 * builds the pager at the requested page. Each page change refreshes the title counter, the check
 * mark and, when numbering is on, the item's selection number. Checking edits selectedMedias,
 * renumbers it and posts the new selection on RxBus, and tapping an image slides both bars out of
 * or into view.
 */
package com.allaren.alchemy.component.picture.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.picture.adapter.PreviewPagerAdapter;
import com.allaren.alchemy.component.picture.loader.PictureFolderHolder;
import com.allaren.alchemy.component.picture.loader.PictureMediaHolder;
import com.allaren.alchemy.component.picture.model.MediaFolder;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.AnimationLoader;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片预览
 */
public class PicturePreviewActivity extends PictureBaseActivity implements View.OnClickListener {

    private int position;

    private View titleBar;
    private View selectBar;

    private ViewPager previewPager;
    private PreviewPagerAdapter pagerAdapter;

    private TextView checkView;
    private TextView okText;
    private TextView imageNumText;
    private TextView titleText;

    private View okLayout;

    /**
     * Items the pager shows. Selection state is held separately in selectedMedias and matched by
     * path.
     */
    private List<PictureMedia> previewMedias = new ArrayList<>();

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_image_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        position = getIntent().getIntExtra("position", 0);
        MediaFolder folder = PictureFolderHolder.getInstance().getCurrentFolder();

        if (folder != null && !getIntent().getBooleanExtra("preview_select", false)) {
            previewMedias.addAll(folder.getMedia());
        } else {
            previewMedias.addAll(selectedMedias);
        }

        // With nothing to show, the method returns before the pager and listeners are set up.
        if (previewMedias == null || previewMedias.isEmpty()) {
            return;
        }

        // An out-of-range start page falls back to the first, so asking for index 7 with 5 items
        // opens 1/5.
        if (position < 0 || position >= previewMedias.size()) {
            position = 0;
        }

        setupPager();

        findViewById(R.id.ll_check).setOnClickListener(this);
        previewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Here position is the callback's new page index, shown one-based: index 2 of 5
                // items reads 3/5.
                titleText.setText((position + 1) + "/" + previewMedias.size());
                if (config.isShowIndex()) {
                    PictureMedia media = previewMedias.get(position);
                    // syncMediaNumber then clears this text and writes back only the number of a
                    // selected item, so an unselected page shows no number.
                    checkView.setText(String.format(Locale.getDefault(), "(%d)", media.getSelectNumber()));
                    syncMediaNumber(media);
                }
                updateCheckState(position);
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title_bar);
        selectBar = findViewById(R.id.select_bar_layout);
        previewPager = findViewById(R.id.preview_pager);
        checkView = findViewById(R.id.check);
        okText = findViewById(R.id.tv_ok);
        okLayout = findViewById(R.id.id_ll_ok);
        okLayout.setOnClickListener(this);
        imageNumText = findViewById(R.id.tv_img_num);
        titleText = findViewById(R.id.tv_title);

        if (UiUtils.shouldPadStatusBar(this)) {
            StatusBarUtils.setTranslucent(this);
            StatusBarUtils.applyTranslucent(this, findViewById(R.id.title_bar));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A RuntimeException thrown while dispatching a touch is printed and swallowed, and the
        // event is then reported as handled.
        boolean result = true;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches by path rather than by object, then copies the selected entry's number onto the
     * previewed item. With no match, the check keeps the empty text.
     */
    private void syncMediaNumber(PictureMedia media) {
        if (config.isShowIndex()) {
            checkView.setText("");
            for (PictureMedia currentMedia : selectedMedias) {
                if (currentMedia.getPath().equals(media.getPath())) {
                    media.setSelectNumber(currentMedia.getSelectNumber());
                    checkView.setText(String.valueOf(media.getSelectNumber()));
                }
            }
        }
    }

    private void setupPager() {
        titleText.setText((position + 1) + "/" + previewMedias.size());
        pagerAdapter = new PreviewPagerAdapter(previewPager, this, previewMedias);
        pagerAdapter.setSelectedPosition(position);
        previewPager.setAdapter(pagerAdapter);
        previewPager.setCurrentItem(position);
        previewPager.setPageMargin(AndroidUtils.dpToPx(20f));

        checkView.setBackgroundResource(checkBoxRes);
        // Passing false refreshes only the button state; nothing is posted while the screen opens.
        updateBottomBar(false);
        updateCheckState(position);
        if (config.isShowIndex()) {
            PictureMedia media = previewMedias.get(position);
            checkView.setText(String.format(Locale.getDefault(), "%d", media.getSelectNumber()));
            syncMediaNumber(media);
        }

        // Any tap reported by the zoom listener toggles the bars; the coordinates are not used.
        pagerAdapter.setZoomListener((view, x, y) -> toggleBars());
    }

    /**
     * button status change
     */
    public void updateBottomBar(boolean isRefresh) {
        // The done button is enabled once at least one item is selected, and the count shows as,
        // for example, (3) beside the configured done text.
        boolean isEnable = selectedMedias.size() != 0;
        if (isEnable) {
            okText.setEnabled(true);
            okLayout.setEnabled(true);
            okText.setAlpha(1);
            imageNumText.setVisibility(View.VISIBLE);
            imageNumText.setText(String.format(Locale.getDefault(), "(%d)", selectedMedias.size()));
            okText.setText(config.getDoneText());
        } else {
            okText.setEnabled(false);
            okLayout.setEnabled(false);
            okText.setAlpha(.5f);
            imageNumText.setVisibility(View.GONE);
            okText.setText("请选择");
        }
        if (isRefresh) {
            // Only after a selection change is the current list broadcast on RxBus, wrapped in a
            // PictureMediaHolder.
            RxBus.getInstance().post(new PictureMediaHolder(selectedMedias));
        }
    }

    public boolean isMediaSelected(PictureMedia media) {
        boolean result = false;
        for (PictureMedia selectedMedia : selectedMedias) {
            if (selectedMedia.getPath().equals(media.getPath())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void updateCheckState(int position) {
        // Expects position to be a valid index into previewMedias.
        checkView.setSelected(isMediaSelected(previewMedias.get(position)));
    }

    /**
     * Kept so a tap during an animation can reverse it from its current value, and so onPause can
     * finish it.
     */
    ValueAnimator transitionAnimator;

    protected void toggleBars() {
        // 0 means the bars are fully shown and 1 fully hidden. Any nonzero title offset counts as
        // hidden, so the animation heads back to 0.
        float fromTransition = titleBar.getTranslationY() == 0f ? 0f : 1f;
        float toTransition = 1f - fromTransition;

        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            // A reversal mid-way starts from the current value: at 0.4 while hiding, the new
            // animation runs from 0.4 to 0 over a full 200 ms.
            fromTransition = (float) transitionAnimator.getAnimatedValue();
            transitionAnimator.cancel();
        }

        transitionAnimator = ValueAnimator.ofFloat(fromTransition, toTransition);
        transitionAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Value 1 moves the title bar up and the select bar down by their own heights. With a
            // 120 px title bar, a value of 0.5 gives -60 px.
            titleBar.setTranslationY(-titleBar.getHeight() * value);
            selectBar.setTranslationY(selectBar.getHeight() * value);
        });
        transitionAnimator.setDuration(200);
        transitionAnimator.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateAlphaOut();
    }

    /**
     * Numbers the selected items 1, 2, 3 and so on in list order, closing the gap a removal
     * leaves.
     */
    private void renumberSelected() {
        int number = 1;
        for (PictureMedia media : selectedMedias) {
            media.setSelectNumber(number++);
        }
    }

    private void toggleSelect() {
        // The current check state decides the action: a checked mark means this tap removes, and
        // an unchecked one means it adds.
        boolean canSelect = !checkView.isSelected();
        if (!canSelect) {
            //取消
            checkView.setSelected(false);
        } else {
            //增加
            checkView.setSelected(true);
            Animation animation = AnimationLoader.loadAnimation(instance, R.anim.modal_in);
            if (animation != null) {
                checkView.startAnimation(animation);
            }
        }

        // The limit applies only to adding: with a maximum of 9 and 9 already selected, the check
        // is undone and a toast shows, while removal goes ahead.
        if (selectedMedias.size() >= config.getMaxSelectCount() && canSelect) {
            ToastUtil.show(getString(R.string.picture_message_max_num, config.getMaxSelectCount()));
            checkView.setSelected(false);
        } else {
            PictureMedia media = previewMedias.get(previewPager.getCurrentItem());
            if (!canSelect) {
                // 删除已选图片集合中数据
                for (PictureMedia currentMedia : selectedMedias) {
                    if (currentMedia.getPath().equals(media.getPath())) {
                        // The break right after the removal stops iteration over the changed list.
                        // With A=1, B=2, C=3, removing B renumbers C to 2.
                        selectedMedias.remove(currentMedia);
                        renumberSelected();
                        // When numbering is on, the removed item no longer has a match, so this
                        // leaves the check text empty.
                        syncMediaNumber(currentMedia);
                        break;
                    }
                }
            } else {
                // 增加已选图片集合中数据
                selectedMedias.add(media);
                // The new item takes the next number: with 2 already selected, it becomes 3.
                media.setSelectNumber(selectedMedias.size());
                if (config.isShowIndex()) {
                    checkView.setText(media.getSelectNumber() + "");
                }
            }
            //底部完成按钮
            updateBottomBar(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps on the same view are dropped.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ll_check:
                toggleSelect();
                break;

            case R.id.id_ll_ok:
                if (selectedMedias.size() > 0) {
                    // The result is set before onBackPressed finishes the activity, so the caller
                    // receives RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends rather than cancels, so the bars settle at the animation's target position while
        // the screen is paused.
        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            transitionAnimator.end();
        }
    }

}
