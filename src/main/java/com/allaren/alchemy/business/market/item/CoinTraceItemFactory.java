/*
 * Provides a coin row built from item_coin_trace that lets the user follow or unfollow a coin by
 * tapping the whole row. Its item reuses the coin row's display logic and adds a checkbox that
 * mirrors the bean's follow flag. When checkNetwork and checkLoggedIn both pass, a tap calls the
 * follow API with the flag flipped. Only on success does it update the bean, animate the checkbox
 * and post a CoinLabelEvent on the RxBus, and the request is added to the activity's
 * subscriptions.
 */
package com.allaren.alchemy.business.market.item;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.event.CoinLabelEvent;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.widget.check.SmoothCheckBox;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseActivity;
import com.allaren.alchemy.utils.AndroidUtils;

public class CoinTraceItemFactory extends RecyclerItemFactory
{

    @Override
    public boolean isTarget(Object data)
    {
        return data instanceof CoinBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent)
    {
        return createItem(parent);
    }

    public CoinRecyclerItem createItem(ViewGroup parent)
    {
        return new CoinRecyclerItem(R.layout.item_coin_trace, parent);
    }

    /**
     * A non-static inner class, so each item holds a reference to the factory instance that
     * created it.
     */
    public class CoinRecyclerItem extends CoinItemFactory.CoinRecyclerItem
    {

        @BindView(R.id.layout_check_follow)
        View layoutCheckFollow;

        @BindView(R.id.check_follow)
        SmoothCheckBox checkFollow;

        public CoinRecyclerItem(@LayoutRes int res, ViewGroup parent)
        {
            super(res, parent);
        }

        @Override
        protected void onSetData(int pos, CoinBean data)
        {
            super.onSetData(pos, data);
            // Passes false when binding, so a recycled row shows its follow state without an
            // animation.
            checkFollow.setCheckedAnimated(data.isFollowCoin(), false);

        }

        @Override
        protected void onConfigViews(Context context)
        {
            // A View keeps only one click listener, so the row listener set below replaces the
            // detail-screen listener that the parent installs here.
            super.onConfigViews(context);

            // The checkbox does not toggle itself; its state changes only through the row listener
            // after the server confirms.
            checkFollow.setClickable(false);

            // the whole item toggles following the coin
            itemView.setOnClickListener(v ->
            {
                CoinBean data = getData();
                if (ValidationUtils.checkNetwork() && ValidationUtils.checkLoggedIn())
                {
                    BaseActivity baseActivity = AndroidUtils
                            .asBaseActivity(v.getContext());
                    // The flipped value is captured before the request, so a followed coin sends
                    // false, and the same value is written back on success.
                    boolean follow = !data.isFollowCoin();
                    baseActivity.addSubscription(
                            CoinApi.followCoin(data.getId(), follow)
                                   .subscribe(
                                           new LoadingSubscriber<Void>(baseActivity)
                                           {
                                               @Override
                                               public void onNext(Void aVoid)
                                               {
                                                   super.onNext(aVoid);

                                                   data.setFollowCoin(follow);
                                                   checkFollow.setCheckedAnimated(follow, true);

                                                   // Posted after the bean is updated, so the event
                                                   // carries the bean in its new follow state.
                                                   RxBus.getInstance().post(
                                                           new CoinLabelEvent(data,
                                                                   new LabelBean(data)));
                                               }
                                           }
                                   )
                    );
                }
            });
        }

        /**
         * Adds nothing of its own, so the parent's delete-button update still runs on each data
         * update.
         */
        @Override
        public void onDataUpdated()
        {
            super.onDataUpdated();

        }
    }
}
