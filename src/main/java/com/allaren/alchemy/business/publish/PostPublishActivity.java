/*
 * Provides a screen for composing a post from text, topic tags and up to nine pictures, then hands
 * them to the presenter for publishing. start() checks login and passes an optional label and
 * topic as serializable extras; shouldCreate reads the label, and initView inserts the topic.
 * Picture and topic selection run through callback launchers, whose results go back into the
 * shared selectedPictures list and the editor. Keyboard callbacks shrink the scroll view and lift
 * the bottom bar, based on the height captured on first window focus. Back and submit both treat
 * trimmed text or any picture as real input.
 */
package com.allaren.alchemy.business.publish;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.business.publish.PostPublishContract.PostPublishPresenter;
import com.allaren.alchemy.business.publish.PostPublishContract.PostPublishView;
import com.allaren.alchemy.business.publish.adapter.AlbumAdapter;
import com.allaren.alchemy.component.picture.PictureLauncher;
import com.allaren.alchemy.component.picture.model.PictureConfig;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.text.model.TopicItem;
import com.allaren.alchemy.component.text.widget.TopicEditText;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.utils.activityresult.ActivityResultHelper;
import com.allaren.alchemy.utils.inputfilter.LengthLimitFilter;
import com.allaren.alchemy.utils.network.KeyboardHeightObserver;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.alchemy.widget.dialog.ConfirmDialog;
import com.allaren.alchemy.widget.helper.FixLinearLayoutManager;
import com.allaren.alchemy.widget.recyclerview.snap.GravitySnapHelper;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.widget.font.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostPublishActivity extends AlchemyBaseActivity<PostPublishPresenter> implements PostPublishView, KeyboardHeightObserver.KeyboardListener {

    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.et_content)
    TopicEditText etContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.layout_bottom_bar)
    View layoutBottomBar;

    /**
     * Passed to AlbumAdapter in initRecyclerView and later refilled in place rather than
     * reassigned, so the reference the adapter received keeps pointing at the current selection;
     * onMove swaps entries in it and publish sends it as is.
     */
    private List<PictureMedia> selectedPictures = new ArrayList<>();
    private AlbumAdapter photoAdapter;

    /**
     * Stays 0 until onFirstWindowFocus; both keyboard callbacks do nothing while it is 0, so
     * keyboard events before the first measured layout are ignored.
     */
    private int contentHeight;//当前主体内容布局高度，用于主体内容保持软键盘高度

    /**
     * Taken from the launch intent and passed unchanged to presenter.publish; it is null when
     * start was called with a null label.
     */
    private LabelBean label;

    public static void start(BaseActivity activity, @Nullable LabelBean label, TopicBean topic) {
        // Nothing is launched unless requireLogin returns true.
        if (ValidationUtils.requireLogin(activity)) {
            Intent intent = new Intent(activity, PostPublishActivity.class);
            // Both extras are read back with getSerializableExtra and cast, so the keys here must
            // match the ones in shouldCreate and initView.
            intent.putExtra("android.intent.extra.data", label);
            intent.putExtra("android.intent.extra.topic", topic);
            activity.startActivity(intent);
            activity.animateDownIn();
        }
    }

    @Override
    protected boolean shouldCreate() {
        label = (LabelBean) getIntent().getSerializableExtra("android.intent.extra.data");

        return super.shouldCreate();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ViewUtils.addPressEffect(findViewCached(R.id.btn_add_photo));
        ViewUtils.addPressEffect(findViewCached(R.id.btn_add_topic));
        ViewUtils.addPressEffect(findViewCached(R.id.btn_submit));

        KeyboardHeightObserver.observe(this, this);// 监听软键盘伸出收缩

        // The listener receives the filter's count and the limit, so 12 counted characters shows
        // "12/300" in the counter.
        LengthLimitFilter lengthLimitFilter = new LengthLimitFilter(300);
        lengthLimitFilter.setListener((count, max) -> updateCountText((int) count, max));
        etContent.addInputFilter(lengthLimitFilter);

        // A topic passed to start is inserted once as a tag; a null extra means no preset topic.
        TopicBean topic = (TopicBean) getIntent().getSerializableExtra("android.intent.extra.topic");
        if (topic != null) {
            etContent.insertTopic(new TopicItem(topic));
        }

        // The editor's own add-topic trigger opens the same selector as the toolbar button.
        etContent.setAddTopicListener(this::openTopicSelector);

        // While the text holds topic spans, the parent is told not to intercept the gesture, and
        // it is released again on ACTION_UP; returning false keeps the editor's normal touch
        // handling.
        etContent.setOnTouchListener((v, event) -> {
            if (etContent.hasTopicSpans()) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

            return false;
        });

        initRecyclerView();
    }

    @Override
    protected Class<? extends PostPublishPresenter> getPresenterClass() {
        return PublishPresenter.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_publish;
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();

        // Measured here, after the first layout, as the full height; the keyboard callbacks derive
        // the reduced height from it.
        contentHeight = scrollView.getHeight();

        // The keyboard opens only after contentHeight is set, so its first height callback already
        // has a baseline.
        KeyboardUtils.showSoftInput(etContent);
    }

    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        if (contentHeight != 0) {
            View rootView = scrollView;

            // Example: contentHeight 1600 px and a 700 px keyboard give a 900 px scroll view.
            rootView.getLayoutParams().height = contentHeight - keyboardHeight;
            rootView.requestLayout();

            // Skipped when the bar is already at that offset, so repeated callbacks with the same
            // height don't restart the animation.
            if (layoutBottomBar.getTranslationY() != -keyboardHeight) {
                layoutBottomBar.animate()
                        .translationY(-keyboardHeight)
                        .withLayer()
                        .start();
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (contentHeight != 0) {
            View rootView = scrollView;

            // Restores the full height captured on first focus.
            rootView.getLayoutParams().height = contentHeight;
            rootView.requestLayout();

            if (layoutBottomBar.getTranslationY() != 0) {
                layoutBottomBar.animate()
                        .translationY(0)
                        .withLayer()
                        .start();
            }
        }
    }

    private void updateCountText(int count, int max) {
        tvCount.setText(count + "/" + max);
    }

    @Override
    public void onPublishSuccess() {
        // Calls the base back behaviour directly, bypassing this class's override and its discard
        // prompt.
        ToastUtil.show("发布成功", 150);
        super.onBackPressed();
        animateDownOut();
    }

    @Override
    public void onBackPressed() {
        //有输入过就要弹出提示
        if (selectedPictures.size() > 0 || StringUtils.trimWhitespace(etContent.getText().toString()).length() > 0) {
            ConfirmDialog cd = new ConfirmDialog(instance, R.string.community_publish_exit) {
                @Override
                protected void onConfirmClicked() {
                    super.onConfirmClicked();
                    // finish is used here because the user already confirmed, so the prompt in
                    // onBackPressed must not run again.
                    PostPublishActivity.this.finish();
                    PostPublishActivity.this.animateDownOut();
                }
            };

            cd.show();
        } else {
            super.onBackPressed();
            animateDownOut();
        }
    }

    /**
     * 跳转图片选择页
     */
    @OnClick(R.id.btn_add_photo)
    void onClickAddPhoto(View view) {
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        pickPhotos();
    }

    /**
     * 跳转话题选择页
     */
    @OnClick(R.id.btn_add_topic)
    void onClickAddTopic(View view) {
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        openTopicSelector();
    }

    /**
     * 提交 发布内容
     */
    @OnClick(R.id.btn_submit)
    void onClickSubmit(View view) {
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        // Trimmed the same way as in onBackPressed, so both agree on what counts as empty, and the
        // trimmed text is what gets published.
        String content = StringUtils.trimWhitespace(etContent.getText().toString());

        if (selectedPictures.isEmpty() && content.isEmpty()) {
            ToastUtil.show("请输入内容或选择图片");
            return;
        }

        // Pictures go out in their current list order, which drag reordering in the strip has
        // already changed.
        presenter.publish(selectedPictures, content, label);
    }

    private void openTopicSelector() {
        Intent intent = new Intent(instance, SelectTopicActivity.class);
        // SINGLE_TOP keeps a second launch from stacking another selector when one is already on
        // top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new ActivityResultHelper(this)
                .startForResult(intent, (resultCode, data) -> {
                    // Only an OK result carrying a topic extra inserts a tag; a cancel or missing
                    // extra leaves the text untouched.
                    if (resultCode == RESULT_OK && data != null) {
                        TopicBean topic = (TopicBean) data.getSerializableExtra("android.intent.extra.data");
                        if (topic != null) {
                            etContent.insertTopic(new TopicItem(topic));
                        }
                    }
                });
        animateDownIn();
    }

    private void initRecyclerView() {
        final int SPACE = AndroidUtils.dpToPx(2);
        int screenWidth = UiUtils.getScreenWidth();
        // Fits about 4.1 items across: with a 1080 px screen and SPACE of 4 px (2 dp at density
        // 2), (1080 - 20) / 4.1 ≈ 258.5, truncated to 258 px per item.
        final int itemImageWidth = (int) ((screenWidth - SPACE * 5) * 1.0 / 4.1);

        recyclerView.setLayoutManager(new FixLinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);

        GravitySnapHelper recyclerViewSnapHelper = new GravitySnapHelper(Gravity.END);
        recyclerViewSnapHelper.attachToRecyclerView(recyclerView);

        photoAdapter = new AlbumAdapter(recyclerView, selectedPictures, itemImageWidth);
        // The adapter's add tile opens the same picker as the toolbar button.
        photoAdapter.setOnAddClickListener(this::pickPhotos);
        recyclerView.setAdapter(photoAdapter);

        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Items may be dragged only sideways; swiping is disabled.
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipeFlags = 0;

                // Items whose view type is 0 get no movement flags and cannot be dragged.
                if (photoAdapter.getItemViewType(viewHolder.getAdapterPosition()) != 0) {
                    return makeMovementFlags(dragFlags, swipeFlags);
                }

                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // With 3 pictures, target position 3 is past the list, so nothing is dropped there
                // and the move is refused.
                if (toPosition >= selectedPictures.size()) {// 最后一个是添加图片
                    return false;
                }

                // onMove fires at each step of a drag, so swapping one pair at a time keeps the
                // list order matching the screen order.
                Collections.swap(selectedPictures, fromPosition, toPosition);
                photoAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setTag(R.id.touch_helper, helper);
    }

    private void pickPhotos() {
        // Nine is the cap here and in the picker config; at 9 the picker is not opened at all.
        if (selectedPictures.size() >= 9) {
            ToastUtil.show("图片数量超过限制");
        } else {
            PictureConfig config = new PictureConfig.Builder()
                    .setSelectedMedia(selectedPictures)
                    .setPreviewCount(1)
                    .setOutputWidth(1000)
                    .setOutputHeight(1000)
                    .setShowCamera(true)
                    .setEnableCompress(true)
                    .setSelectMode(1)
                    .setMaxSelectCount(9)// 最大选择数量(即多图选择)
                    .build();

            PictureLauncher.launchWithCallback(PostPublishActivity.this, config, new PictureLauncher.PictureCallback() {
                @Override
                public void onPicturesSelected(List<PictureMedia> data) {
                    // The returned list replaces the selection outright rather than appending,
                    // then the whole strip is redrawn.
                    selectedPictures.clear();
                    selectedPictures.addAll(data);

                    photoAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
