/*
 * Binds the views of MineFragment's layout to its fields and routes clicks on nine of them to
 * MineFragment.onClick. The constructor looks up each id in source, casts the typed fields, and
 * installs a DebouncingOnClickListener on every clickable view. It also keeps each clickable view
 * in a private field of its own. unbind reverses all of this and may run only once: it clears the
 * fragment's fields, then removes each listener and drops the kept views, and a second call throws
 * IllegalStateException.
 */
package com.allaren.alchemy.business.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.setting.item.SettingBaseItem;
import com.allaren.alchemy.widget.BottomBarItem;
import com.allaren.alchemy.widget.WaveView;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.widget.font.TextView;

public class MineFragment_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the fragment's fields. It is set to null there, which is also how a
     * repeated unbind is detected.
     */
    private MineFragment target;

    /**
     * Each of these kept views exists so unbind can remove its click listener. The last four (edit
     * info, push news, feedback, setting) have no matching field on the fragment.
     */
    private View viewLayoutLogin;
    private View viewBtnLogin;
    private View viewItemNoticeComment;
    private View viewItemNoticeLike;
    private View viewBtnCollect;
    private View viewBtnEditInfo;
    private View viewBtnPushNews;
    private View viewBtnFeedback;
    private View viewBtnSetting;

    @UiThread
    public MineFragment_ViewBinding(final MineFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from source. The description string names
        // the field or method in that failure message.
        view = Utils.findRequiredView(source, R.id.layout_top, "field 'layoutTop'");
        target.layoutTop = view;
        view = Utils.findRequiredView(source, R.id.layout_login, "field 'layoutLogin' and method 'onClick'");
        target.layoutLogin = view;
        viewLayoutLogin = view;
        // The debouncing listener filters clicks before doClick runs. Every clickable view here
        // sends its click to the same onClick, which must tell them apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
        target.btnLogin = view;
        viewBtnLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.view_wave, "field 'waveView'");
        // castView checks the found view against WaveView and throws if the layout holds another
        // type, so a mismatched layout fails here rather than at first use.
        target.waveView = Utils.castView(view, R.id.view_wave, "field 'waveView'", WaveView.class);
        view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead'");
        target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", AdoreImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_nick, "field 'tvNick'");
        target.tvNick = Utils.castView(view, R.id.tv_nick, "field 'tvNick'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_info, "field 'tvInfo'");
        target.tvInfo = Utils.castView(view, R.id.tv_info, "field 'tvInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.item_notice_comment, "field 'noticeItemComment' and method 'onClick'");
        // This view is both cast into the fragment field and kept untyped in viewItemNoticeComment
        // for use in unbind.
        target.noticeItemComment = Utils.castView(view, R.id.item_notice_comment, "field 'noticeItemComment'", BottomBarItem.class);
        viewItemNoticeComment = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_notice_like, "field 'noticeItemLike' and method 'onClick'");
        target.noticeItemLike = Utils.castView(view, R.id.item_notice_like, "field 'noticeItemLike'", BottomBarItem.class);
        viewItemNoticeLike = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_collect, "field 'btnCollect' and method 'onClick'");
        target.btnCollect = Utils.castView(view, R.id.btn_collect, "field 'btnCollect'", SettingBaseItem.class);
        viewBtnCollect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // From here on only the click is bound. These views get no fragment field and are
        // reachable only through the kept view and onClick's argument.
        view = Utils.findRequiredView(source, R.id.btn_edit_info, "method 'onClick'");
        viewBtnEditInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_push_news, "method 'onClick'");
        viewBtnPushNews = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_feedback, "method 'onClick'");
        viewBtnFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onClick'");
        viewBtnSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target to a local and nulling the field first makes a second unbind throw before
        // it touches anything.
        MineFragment t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Clears exactly the ten fragment fields set in the constructor, so the fragment drops its
        // references to these views.
        t.layoutTop = null;
        t.layoutLogin = null;
        t.btnLogin = null;
        t.waveView = null;
        t.ivHead = null;
        t.tvNick = null;
        t.tvInfo = null;
        t.noticeItemComment = null;
        t.noticeItemLike = null;
        t.btnCollect = null;

        // Removing each listener drops the anonymous listener, which holds target. Four of these
        // views have no fragment field, so this is the only place they are released.
        viewLayoutLogin.setOnClickListener(null);
        viewLayoutLogin = null;
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewItemNoticeComment.setOnClickListener(null);
        viewItemNoticeComment = null;
        viewItemNoticeLike.setOnClickListener(null);
        viewItemNoticeLike = null;
        viewBtnCollect.setOnClickListener(null);
        viewBtnCollect = null;
        viewBtnEditInfo.setOnClickListener(null);
        viewBtnEditInfo = null;
        viewBtnPushNews.setOnClickListener(null);
        viewBtnPushNews = null;
        viewBtnFeedback.setOnClickListener(null);
        viewBtnFeedback = null;
        viewBtnSetting.setOnClickListener(null);
        viewBtnSetting = null;
    }
}
