/*
 * Wires a PostBeanRecyclerItem to the views of one inflated post row. The constructor finds each
 * required view by id, stores it in the matching field of the item, and attaches
 * DebouncingOnClickListener instances that forward taps to the item's handler methods. Views that
 * carry a listener are also kept in this object's own fields, so unbind can detach every listener
 * and then null every reference. unbind may run only once.
 */
package com.allaren.alchemy.business.discussion.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.NineGridView;
import com.allaren.alchemy.component.text.widget.RichTextView;
import com.allaren.alchemy.widget.image.AdoreImageView;

public class PostItemFactory$PostBeanRecyclerItem_ViewBinding implements Unbinder {
   /**
    * The item whose fields are filled; unbind sets it to null, and that is how a second unbind is
    * detected.
    */
   private PostItemFactory.PostBeanRecyclerItem target;
   /**
    * Views with click listeners are held here, apart from the target's fields, so unbind can
    * detach them; btn_share, btn_menu and btn_like have no target field and are reachable only
    * through these references.
    */
   private View tvNickView;
   private View tvCommentView;
   private View ivHeadView;
   private View btnCollectView;
   private View btnShareView;
   private View btnMenuView;
   private View btnLikeView;

   @UiThread
   public PostItemFactory$PostBeanRecyclerItem_ViewBinding(final PostItemFactory.PostBeanRecyclerItem target, View source) {
      this.target = target;
      target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", RichTextView.class);
      // tv_nick is both a field and a click source, so it is looked up once as a plain View, kept
      // for unbind, and then cast to TextView for the target field.
      View view = Utils.findRequiredView(source, R.id.tv_nick, "field 'tvNick' and method 'onClickHead'");
      target.tvNick = Utils.castView(view, R.id.tv_nick, "field 'tvNick'", TextView.class);
      this.tvNickView = view;
      // DebouncingOnClickListener drops taps that come too close together before forwarding;
      // tv_nick and iv_head both call the same onClickHead handler.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClickHead(v);
         }
      });
      target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      target.tvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tvLike'", TextView.class);
      target.ivLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", ImageView.class);
      view = Utils.findRequiredView(source, R.id.tv_comment, "field 'tvComment' and method 'clickComment'");
      target.tvComment = Utils.castView(view, R.id.tv_comment, "field 'tvComment'", TextView.class);
      this.tvCommentView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickComment(v);
         }
      });
      view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClickHead'");
      target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", AdoreImageView.class);
      this.ivHeadView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClickHead(v);
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_collect, "field 'btnCollect' and method 'collection'");
      // btnCollect is declared as a plain View on the item, so no cast is needed here.
      target.btnCollect = view;
      this.btnCollectView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.collection(v);
         }
      });
      target.photoView = Utils.findRequiredViewAsType(source, R.id.layout_photo, "field 'photoView'", NineGridView.class);
      target.layoutTag = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'layoutTag'", LinearLayout.class);
      // Method-only binding: the view is found and given a listener but is never stored on the
      // target.
      view = Utils.findRequiredView(source, R.id.btn_share, "method 'clickShare'");
      this.btnShareView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickShare(v);
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_menu, "method 'onClickMenu'");
      this.btnMenuView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.onClickMenu(v);
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_like, "method 'clickAdmire'");
      this.btnLikeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickAdmire(v);
         }
      });
   }

   @Override
   @CallSuper
   public void unbind() {
      // Nulls the target's view fields and detaches every listener, so neither object keeps the
      // row's views; a second call finds target already null and throws.
      PostItemFactory.PostBeanRecyclerItem target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.tvContent = null;
         target.tvNick = null;
         target.tvTime = null;
         target.tvLike = null;
         target.ivLike = null;
         target.tvComment = null;
         target.ivHead = null;
         target.btnCollect = null;
         target.photoView = null;
         target.layoutTag = null;
         // Listeners are removed before the references are dropped, because each anonymous
         // listener captures the target item.
         this.tvNickView.setOnClickListener(null);
         this.tvNickView = null;
         this.tvCommentView.setOnClickListener(null);
         this.tvCommentView = null;
         this.ivHeadView.setOnClickListener(null);
         this.ivHeadView = null;
         this.btnCollectView.setOnClickListener(null);
         this.btnCollectView = null;
         this.btnShareView.setOnClickListener(null);
         this.btnShareView = null;
         this.btnMenuView.setOnClickListener(null);
         this.btnMenuView = null;
         this.btnLikeView.setOnClickListener(null);
         this.btnLikeView = null;
      }
   }
}
