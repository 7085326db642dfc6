/*
 * Builds the adapter's rows for CoinBean data. The factory accepts any CoinBean, reports view type
 * 102 and inflates item_coin into a CoinRecyclerItem. The item fills in the symbol, names, daily
 * change and USD price in onSetData, opens the coin's tag detail screen when the row is clicked,
 * and shows its optional delete button only while the bean is in editing mode. Deleting calls the
 * follow API with false. On success it marks the bean as unfollowed and posts a CoinLabelEvent on
 * the RxBus.
 */
package com.allaren.alchemy.business.market.item;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.transition.TransitionManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.market.TagDetailActivity;
import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.event.CoinLabelEvent;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.base.util.RxBus;

import java.util.Locale;

public class CoinItemFactory extends RecyclerItemFactory
{
    @Override
    public int getItemType()
    {
        // Constant view type returned for every row this factory creates.
        return 102;
    }

    @Override
    public boolean isTarget(Object data)
    {
        // Matches on type alone; the bean's contents play no part in the choice.
        return data instanceof CoinBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent)
    {
        return createItem(parent);
    }

    /**
     * Typed variant of createRecyclerItem that returns the concrete item, so callers can reach
     * updateDeleteVisibility without a cast.
     */
    public CoinRecyclerItem createItem(ViewGroup parent)
    {
        return new CoinRecyclerItem(R.layout.item_coin, parent);
    }

    /**
     * Holds the row for one CoinBean. Its view fields are package-private so that the binding
     * class in the same package can assign and clear them.
     */
    public static class CoinRecyclerItem extends RecyclerItem<CoinBean>
    {
        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.tv_info)
        TextView tvInfo;

        @BindView(R.id.tv_change)
        TextView tvChange;

        @BindView(R.id.tv_price)
        TextView tvPrice;

        /**
         * Stays null when the layout has no btn_delete; updateDeleteVisibility checks for this
         * before touching it.
         */
        @Nullable
        @BindView(R.id.btn_delete)
        View btnDelete;

        public CoinRecyclerItem(@LayoutRes int res, ViewGroup parent)
        {
            super(res, parent);
        }

        @Override
        protected void onSetData(int pos, CoinBean data)
        {
            tvName.setText(data.getSymbol());
            // When zhName is null or empty, tvInfo shows only the name; otherwise it shows both
            // joined by a dash, as name-zhName. A null name prints as the text null through %s.
            if (TextUtils.isEmpty(data.getZhName()))
                tvInfo.setText(String.format("%s", data.getName()));
            else
                tvInfo.setText(String.format("%s-%s", data.getName(), data.getZhName()));

            float change1d = data.getChange1d();
            double priceUSD = data.getPriceUSD();
            // price and change are hidden only when there is no change and no valid price
            if (change1d != 0 || priceUSD >= 0)
            {
                // A positive change gets a leading plus and one colour, so 1.5f becomes +1.50%.
                // Zero and negative values share the other colour and print their own sign, so
                // -2.3f becomes -2.30% and 0 becomes 0.00%. The decimal separator follows the
                // device locale.
                if (change1d > 0)
                {
                    tvChange.setTextColor(-243365);
                    tvChange.setText(String.format(Locale.getDefault(), "+%.2f%%", change1d));
                }
                else
                {
                    tvChange.setTextColor(-12921993);
                    tvChange.setText(String.valueOf(change1d));
                    tvChange.setText(String.format(Locale.getDefault(), "%.2f%%", change1d));
                }

                // Every price shows six decimals, so 0.5 becomes $0.500000.
                tvPrice.setText(String.format(Locale.getDefault(), "$%.6f", priceUSD));

                tvPrice.setVisibility(View.VISIBLE);
                tvChange.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the space of both views, so the row's layout
                // does not shift.
                tvPrice.setVisibility(View.INVISIBLE);
                tvChange.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onConfigViews(Context context)
        {
            // getData is read at click time instead of being captured, so a recycled holder opens
            // whichever bean it currently shows.
            itemView.setOnClickListener(v ->
            {
                CoinBean data = getData();
                TagDetailActivity.startWithCoin(AndroidUtils
                        .asBaseActivity(itemView.getContext()), data, true);
            });
        }

        /**
         * With smooth set, any running transition on the parent is ended first, so the new delayed
         * transition animates this visibility change instead of overlapping the previous one.
         */
        public void updateDeleteVisibility(boolean smooth)
        {
            if (btnDelete == null)
                return;

            if (smooth)
            {
                TransitionManager.endTransitions((ViewGroup) btnDelete.getParent());
                TransitionManager.beginDelayedTransition((ViewGroup) btnDelete.getParent());
            }

            if (getData().isEditing())
                btnDelete.setVisibility(View.VISIBLE);
            else
                btnDelete.setVisibility(View.GONE);
        }

        /**
         * Each data update applies the editing state at once, without animation.
         */
        @Override
        public void onDataUpdated()
        {
            super.onDataUpdated();
            updateDeleteVisibility(false);
        }

        /**
         * ButterKnife finds the binding class for the runtime class of this item, so the subclass
         * in CoinTraceItemFactory gets its own binding with the extra views.
         */
        @Override
        protected void onFindViews()
        {
            ButterKnife.bind(this, itemView);
        }

        @Optional
        @OnClick(R.id.btn_delete)
        void onDelete(View v)
        {
            // Returns early for a click that UiUtils.isRepeatClick reports as a repeat. The
            // request is sent only when ValidationUtils.checkNetwork returns true.
            if (UiUtils.isRepeatClick(v))
                return;

            if (ValidationUtils.checkNetwork())
            {
                CoinBean coinBean = getData();
                CoinApi.followCoin(coinBean.getId(), false)
                       .subscribe(
                               new LoadingSubscriber<Void>(AndroidUtils
                                       .asBaseActivity(v.getContext()))
                               {
                                   @Override
                                   public void onNext(Void aVoid)
                                   {
                                       super.onNext(aVoid);

                                       // The bean changes only after the server confirms, so a
                                       // failed request leaves it as followed. The event below
                                       // therefore carries isFollowCoin() as false.
                                       coinBean.setFollowCoin(false);

                                       RxBus.getInstance().post(
                                               new CoinLabelEvent(coinBean,
                                                       new LabelBean(coinBean.getId(),
                                                               LabelBean.TAG_TYPE_COIN,
                                                               coinBean.isFollowCoin())));
                                   }
                               }
                       );
            }
        }
    }
}
