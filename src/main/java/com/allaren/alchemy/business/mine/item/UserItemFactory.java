/*
 * Builds recycler rows for User objects showing avatar, nick, profile, follower and following
 * counts, post count and a follow button. Behaviour depends on the hosting activity. In
 * UserCenterActivity the count labels open the follow lists and the avatar opens a preview;
 * elsewhere a tap on the row opens UserCenterActivity. The View constructor lets a row sit over an
 * existing header by running the find and config steps itself. A successful follow toggle flips
 * the user's flag, adjusts their follower count, refreshes the button and counts, and posts a
 * UserFlagEvent.
 */
package com.allaren.alchemy.business.mine.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.mine.FollowMineUserActivity;
import com.allaren.alchemy.business.mine.MineFollowUserActivity;
import com.allaren.alchemy.business.mine.UserCenterActivity;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.component.preview.PreviewLauncher;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.event.UserFlagEvent;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.UidProvider;
import com.allaren.base.util.RxBus;
import com.allaren.base.widget.font.TextView;

public class UserItemFactory extends RecyclerItemFactory
{

    @Override
    public boolean isTarget(Object item)
    {
        return item instanceof User;
    }

    public RecyclerItem createItem(ViewGroup parent)
    {
        return createRecyclerItem(parent);
    }

    public UserRecyclerItem createRecyclerItem(ViewGroup parent)
    {
        return new UserRecyclerItem(R.layout.item_user_info, parent);
    }

    @Override
    public int getItemType()
    {
        // Type id the adapter uses for these rows; CollectionItemFactory uses 102.
        return 105;
    }

    public static class UserRecyclerItem extends RecyclerItem<User>
    {

        @BindView(R.id.iv_head)
        AdoreImageView ivHead;

        @BindView(R.id.tv_nick)
        TextView tvNick;

        @BindView(R.id.tv_follow_me)
        TextView tvFollowMe;

        @BindView(R.id.tv_profile)
        TextView tvProfile;

        @BindView(R.id.btn_follow)
        TextView btnFollow;

        /**
         * Some layouts omit these views, so every use of the two fields checks for null.
         */
        @Nullable
        @BindView(R.id.tv_me_follow)
        TextView tvMeFollow;

        @Nullable
        @BindView(R.id.tv_publish)
        TextView tvPublish;

        /**
         * Set only in onConfigViews; once true, the follow button stays hidden on rows for other
         * users.
         */
        private boolean followButtonHidden;

        public UserRecyclerItem(int layoutId, ViewGroup parent)
        {
            super(layoutId, parent);
        }

        public UserRecyclerItem(View itemView)
        {
            super(itemView);
            // Built over a header outside any adapter, so the row sets itself up as the adapter would.
            onFindViews();
            onConfigViews(itemView.getContext());
        }

        /**
         * For the signed-in user the self-worded strings are used and the follow button is always
         * hidden. For anyone else, visibility follows followButtonHidden. Needs data to be set,
         * since it reads getData.
         */
        public void updateFollowCounts()
        {
            User user = getData();
            if (UserSession.isCurrentUid(user.getUid()))
            {
                tvFollowMe.setText(getContext().getResources().getString(R.string.item_user_follow_me_self, user.getFollowMeCount()));
                if (tvMeFollow != null)
                {
                    tvMeFollow.setText(getContext().getResources().getString(R.string.item_user_me_follow_self, user.getMeFollowCount()));
                }
                btnFollow.setVisibility(View.GONE);
            } else
            {
                tvFollowMe.setText(getContext().getResources().getString(R.string.item_user_follow_me, user.getFollowMeCount()));
                if (tvMeFollow != null)
                {
                    tvMeFollow.setText(getContext().getResources().getString(R.string.item_user_me_follow, user.getMeFollowCount()));
                }
                if (!followButtonHidden)
                {
                    btnFollow.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnFollow.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onSetData(int position, User data)
        {
            // Runs first because it decides btnFollow's visibility, which the check at the end of
            // this method reads.
            updateFollowCounts();

            if (tvPublish != null)
            {
                tvPublish.setText(getContext().getResources().getString(R.string.item_user_publish, data.getPostCount()));
            }

            tvNick.setText(data.getNick());
            String profile = data.getProfile();
            if (TextUtils.isEmpty(profile))
            {
                // An empty profile shows a placeholder, worded one way for the signed-in user and
                // another way for everyone else.
                tvProfile.setText(UserSession.isCurrentUid(data.getUid()) ? "还没写简介" : "他很忙，还没写简介");
            }
            else
            {
                tvProfile.setText(profile);
            }

            ivHead.displayMedia(data.getImgMedia(), true);

            // The button's label is only refreshed while it is shown, so a user's own row never
            // updates it.
            if (btnFollow.getVisibility() != View.GONE)
            {
                updateFollowButton();
            }
        }

        @Override
        protected void onConfigViews(Context context)
        {
            ViewUtils.addPressEffect(btnFollow);
            ivHead.setOptionsByName(ImageStyle.CIRCLE);

            BaseActivity activity = AndroidUtils.asBaseActivity(context);
            // Inside UserCenterActivity the row itself is not clickable; only the counts and the
            // avatar are.
            if (activity instanceof UserCenterActivity)
            {
                tvFollowMe.setOnClickListener(view -> FollowMineUserActivity.start(activity, getData()));

                if (tvMeFollow != null)
                {
                    tvMeFollow.setOnClickListener(view -> MineFollowUserActivity.start(activity, getData()));
                }

                if (tvPublish != null)
                {
                    // INVISIBLE hides the post count but keeps its space in the layout, unlike
                    // GONE.
                    tvPublish.setVisibility(View.INVISIBLE);
                }

                // The preview opens from the URL the avatar last displayed, with the tapped view
                // as its anchor.
                ivHead.setOnClickListener(view -> PreviewLauncher.launchWithView(AndroidUtils.asBaseActivity(view.getContext()), getData().getImgMedia(), ivHead.getLastDisplayImageUrl(), view));
            }
            else
            {
                if (tvMeFollow != null)
                {
                    tvMeFollow.setVisibility(View.INVISIBLE);
                }

                if (tvPublish != null)
                {
                    tvPublish.setVisibility(View.VISIBLE);
                }

                itemView.setOnClickListener(view -> UserCenterActivity.start(activity, getData()));
            }

            // in another user's follow lists the follow button stays hidden
            if ((activity instanceof MineFollowUserActivity
                    || activity instanceof FollowMineUserActivity)
                    && !UserSession.isCurrentUid(((UidProvider) activity).getUid()))
            {
                followButtonHidden = true;
            }
        }

        public void updateFollowButton()
        {
            // Logged-out users always see the unfollowed label and an unselected button, whatever
            // isFollow holds.
            boolean follow = getData().isFollow() && UserSession.isLoggedIn();
            btnFollow.setText(follow ? "已关注" : "+关注");
            btnFollow.setSelected(follow);
        }

        @Override
        public void onRecycled()
        {
            super.onRecycled();
        }

        @Override
        protected void onFindViews()
        {
            ButterKnife.bind(this, itemView);
        }

        @Optional
        @OnClick(R.id.btn_follow)
        void followUser(View v)
        {
            // A repeated tap, or a user who isn't logged in, returns before any request is sent.
            if (UiUtils.isRepeatClick(v) || !ValidationUtils.checkLoggedIn())
            {
                return;
            }

            final User user = getData();
            BaseActivity activity = AndroidUtils.asBaseActivity(v.getContext());
            // Requests the opposite of the current follow state. The subscription is registered
            // with the activity through addSubscription.
            activity.addSubscription(UserApi.toggleFollow(user.getUid(), !user.isFollow()).subscribe(new LoadingSubscriber(activity)
            {
                public void handleSuccess(Void aVoid)
                {
                    super.onNext(aVoid);

                    // The local flag flips only after the server confirms. The count then moves
                    // with it: following a user with 10 followers gives 11, and unfollowing at 0
                    // stays at 0.
                    user.setFollow(!user.isFollow());

                    if (user.isFollow())
                    {
                        user.setFollowMeCount(user.getFollowMeCount() + 1);
                    }
                    else
                    {
                        user.setFollowMeCount(Math.max(0, user.getFollowMeCount() - 1));
                    }

                    updateFollowButton();
                    updateFollowCounts();

                    // The event carries the updated user and this row's hashCode.
                    RxBus.getInstance().post(new UserFlagEvent(user, UserRecyclerItem.this.hashCode()));
                }

                @Override
                public void onNext(Object o)
                {
                    handleSuccess((Void) o);
                }
            }));

        }

    }
}
