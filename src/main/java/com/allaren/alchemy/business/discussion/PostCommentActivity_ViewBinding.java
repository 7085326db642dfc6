/*
 * Connects a PostCommentActivity to the views of its layout. The constructor looks up each
 * required view in source by id and stores it in an activity field. For clickable views it also
 * installs a DebouncingOnClickListener that forwards the click to an activity method. unbind
 * undoes all of this and may run only once after construction. Some handlers serve several views:
 * showReply is reached from the comment count, reply and comment buttons, and onClickHead is
 * reached from both the nick and the head image.
 */
package com.allaren.alchemy.business.discussion;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.NineGridView;
import com.allaren.alchemy.component.text.widget.RichTextView;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.widget.font.TextView;

public class PostCommentActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
    /**
     * Kept so unbind can clear the activity's fields; it is set to null there, which marks the
     * bindings as cleared.
     */
    private PostCommentActivity target;
    /**
     * These fields hold every view that got a click listener, so unbind can detach each one. For
     * share, menu, like, reply and comment they are the only reference, since the activity has no
     * field for those views.
     */
    private View viewCommentCount;
    private View viewFollow;
    private View viewNick;
    private View viewHead;
    private View viewCollect;
    private View viewShare;
    private View viewMenu;
    private View viewLike;
    private View viewReply;
    private View viewComment;

    @UiThread
    public PostCommentActivity_ViewBinding(final PostCommentActivity target, View source) {
        // The base binding binds the shared activity views first; unbind calls super.unbind last,
        // so those bindings are torn down after the ones here.
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws when the id is absent from source or the view has another
        // type; the quoted text names the field in that error.
        target.appBarLayout = (AppBarLayout) Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.pagerSlidingTab = (PagerSlidingTab) Utils.findRequiredViewAsType(source, R.id.tab_sliding, "field 'pagerSlidingTab'", PagerSlidingTab.class);
        target.viewPager = (ViewPager) Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.viewShadow = Utils.findRequiredView(source, R.id.view_shadow, "field 'viewShadow'");
        target.viewShadowBottom = Utils.findRequiredView(source, R.id.view_shadow_bottom, "field 'viewShadowBottom'");
        // A single lookup serves both the field and the click method, so the description names
        // both; castView then checks the type on its own.
        View view = Utils.findRequiredView(source, R.id.tv_comment_count, "field 'tvCommentCount' and method 'showReply'");
        target.tvCommentCount = (TextView) Utils.castView(view, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
        this.viewCommentCount = view;
        // ButterKnife's debouncing listener drops further clicks until the main thread re-enables
        // it, so a fast double tap calls showReply once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.showReply(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'followUser'");
        target.btnFollow = (TextView) Utils.castView(view, R.id.btn_follow, "field 'btnFollow'", TextView.class);
        this.viewFollow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.followUser(p0);
            }
        });
        target.tvContent = (RichTextView) Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", RichTextView.class);
        // The nick text and the head image below both call onClickHead, so a tap on either takes
        // the same path.
        view = Utils.findRequiredView(source, R.id.tv_nick, "field 'tvNick' and method 'onClickHead'");
        target.tvNick = (TextView) Utils.castView(view, R.id.tv_nick, "field 'tvNick'", TextView.class);
        this.viewNick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickHead(p0);
            }
        });
        target.tvTime = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvLike = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tvLike'", TextView.class);
        target.ivLike = (ImageView) Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClickHead'");
        target.ivHead = (AdoreImageView) Utils.castView(view, R.id.iv_head, "field 'ivHead'", AdoreImageView.class);
        this.viewHead = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickHead(p0);
            }
        });
        target.flexboxLayout = (FlexboxLayout) Utils.findRequiredViewAsType(source, R.id.fbx_layout, "field 'flexboxLayout'", FlexboxLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_collect, "field 'btnCollect' and method 'collect'");
        // Stored as a plain View with no cast, so the layout may use any view type for this
        // button.
        target.btnCollect = view;
        this.viewCollect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.collect(p0);
            }
        });
        target.photoView = (NineGridView) Utils.findRequiredViewAsType(source, R.id.layout_photo, "field 'photoView'", NineGridView.class);
        // Share has no activity field; only its click is bound, and it goes to the activity's
        // generic onClick.
        view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClick'");
        this.viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_menu, "method 'onClickMenu'");
        this.viewMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_like, "method 'clickAdmire'");
        this.viewLike = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.clickAdmire(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_reply, "method 'showReply'");
        this.viewReply = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.showReply(p0);
            }
        });
        // This is the third view wired to showReply, after the comment count and the reply button.
        view = Utils.findRequiredView(source, R.id.btn_comment, "method 'showReply'");
        this.viewComment = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.showReply(p0);
            }
        });
    }

    /**
     * Clears every field set in the constructor and detaches every listener; a second call throws
     * instead of doing nothing.
     */
    public void unbind() {
        PostCommentActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before any other work, so a repeated call fails at the null check above.
        this.target = null;
        target.appBarLayout = null;
        target.pagerSlidingTab = null;
        target.viewPager = null;
        target.titleBar = null;
        target.viewShadow = null;
        target.viewShadowBottom = null;
        target.tvCommentCount = null;
        target.btnFollow = null;
        target.tvContent = null;
        target.tvNick = null;
        target.tvTime = null;
        target.tvLike = null;
        target.ivLike = null;
        target.ivHead = null;
        target.flexboxLayout = null;
        target.btnCollect = null;
        target.photoView = null;
        // Each anonymous listener captures target, so removing the listeners drops the views'
        // references back to the activity.
        this.viewCommentCount.setOnClickListener(null);
        this.viewCommentCount = null;
        this.viewFollow.setOnClickListener(null);
        this.viewFollow = null;
        this.viewNick.setOnClickListener(null);
        this.viewNick = null;
        this.viewHead.setOnClickListener(null);
        this.viewHead = null;
        this.viewCollect.setOnClickListener(null);
        this.viewCollect = null;
        this.viewShare.setOnClickListener(null);
        this.viewShare = null;
        this.viewMenu.setOnClickListener(null);
        this.viewMenu = null;
        this.viewLike.setOnClickListener(null);
        this.viewLike = null;
        this.viewReply.setOnClickListener(null);
        this.viewReply = null;
        this.viewComment.setOnClickListener(null);
        this.viewComment = null;
        // Runs after this class's own fields are cleared, mirroring the constructor, which bound
        // the base views first.
        super.unbind();
    }
}
