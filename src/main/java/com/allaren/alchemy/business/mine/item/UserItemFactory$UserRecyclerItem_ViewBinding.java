/*
 * Binds a user row's views into the row's fields and sends follow-button taps to followUser;
 * unbind clears them all. Required views must exist in source or the constructor fails. The
 * me-follow and publish views are optional and stay null when the layout lacks them.
 */
package com.allaren.alchemy.business.mine.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.widget.font.TextView;

public class UserItemFactory$UserRecyclerItem_ViewBinding implements Unbinder
{
  private UserItemFactory.UserRecyclerItem target;

  /**
   * Kept only so unbind can remove the follow button's listener.
   */
  private View viewBtnFollow;

  @UiThread
  public UserItemFactory$UserRecyclerItem_ViewBinding(final UserItemFactory.UserRecyclerItem target,
      View source)
  {
    this.target = target;

    View view;
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", AdoreImageView.class);
    target.tvNick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tvNick'", TextView.class);
    target.tvFollowMe = Utils.findRequiredViewAsType(source, R.id.tv_follow_me, "field 'tvFollowMe'", TextView.class);
    target.tvProfile = Utils.findRequiredViewAsType(source, R.id.tv_profile, "field 'tvProfile'", TextView.class);
    // The follow button is found once as a plain View so the same object is both cast into the
    // field and given the click listener.
    view = Utils.findRequiredView(source, R.id.btn_follow, "field 'btnFollow'");
    target.btnFollow = Utils.castView(view, R.id.btn_follow, "field 'btnFollow'", TextView.class);
    viewBtnFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.followUser(v);
      }
    });
    // findOptionalViewAsType returns null instead of throwing, which is why UserRecyclerItem
    // null-checks tvMeFollow and tvPublish.
    target.tvMeFollow = Utils.findOptionalViewAsType(source, R.id.tv_me_follow, "field 'tvMeFollow'", TextView.class);
    target.tvPublish = Utils.findOptionalViewAsType(source, R.id.tv_publish, "field 'tvPublish'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    UserItemFactory.UserRecyclerItem target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target==null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivHead = null;
    target.tvNick = null;
    target.tvFollowMe = null;
    target.tvProfile = null;
    target.btnFollow = null;
    target.tvMeFollow = null;
    target.tvPublish = null;

    // Detaching the listener stops the button from keeping the listener, and through it the row,
    // reachable.
    viewBtnFollow.setOnClickListener(null);
    viewBtnFollow = null;
  }
}
