/*
 * Supplies the recycler rows that show coin labels in search results. isTarget tells the adapter
 * which data this factory handles. createRecyclerItem builds a CoinRecyclerItem from
 * item_search_coin, which binds its views in onFindViews, wires clicks in onConfigViews and fills
 * text in onSetData. Tapping a row opens the tag detail screen. The follow button sends the
 * toggled state to the server and, once it succeeds, updates the bean and the button and posts an
 * RxBus event.
 */
package com.allaren.alchemy.business.search.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.RxBus;
import com.allaren.base.widget.font.TextView;

public class CoinSearchItemFactory extends RecyclerItemFactory
{

    @Override
    public boolean isTarget(Object o)
    {
        // Only LabelBean objects are claimed; anything else, including null, gives false.
        return o instanceof LabelBean;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent)
    {
        return createCoinItem(parent);
    }

    public CoinRecyclerItem createCoinItem(ViewGroup parent)
    {
        return new CoinRecyclerItem(R.layout.item_search_coin, parent);
    }

    public class CoinRecyclerItem extends RecyclerItem<LabelBean>
    {

        @BindView(R.id.btn_follow)
        TextView btnFollow;

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.tv_info)
        TextView tvInfo;

        public CoinRecyclerItem(int layoutId, ViewGroup parent)
        {
            super(layoutId, parent);
        }

        @Override
        protected void onSetData(int i, LabelBean mBean)
        {
            tvName.setText(mBean.getLabelName());
            // When getZhName is null or empty the info line shows just the name; otherwise both
            // are joined by a dash, e.g. name "ABC" and zhName "XYZ" give "ABC-XYZ".
            if (TextUtils.isEmpty(mBean.getZhName()))
                tvInfo.setText(String.format("%s", mBean.getName()));
            else
                tvInfo.setText(String.format("%s-%s", mBean.getName(), mBean.getZhName()));

            // This runs on every rebind, so a recycled row never keeps the previous bean's follow
            // state.
            refreshFollowState();
        }

        @Override
        protected void onConfigViews(Context context)
        {
            itemView.setOnClickListener(view ->
            {
                // The bean is read at click time rather than captured when the listener is set, so
                // a recycled row acts on the data it currently shows.
                LabelBean mBean = getData();
                TagDetailActivity.startWithLabel(AndroidUtils.asBaseActivity(itemView.getContext()), mBean);
            });

            btnFollow.setOnClickListener(view ->
            {
                LabelBean mBean = getData();

                // If either check fails the handler just returns, leaving the bean and button
                // untouched.
                if (!ValidationUtils.checkNetwork())
                    return;

                if (!ValidationUtils.checkLoggedIn())
                    return;

                BaseActivity activity = AndroidUtils.asBaseActivity(view.getContext());

                // toggle the follow state on the server, then update the button and notify listeners
                boolean newState = !mBean.isFollowCoin();
                activity.addSubscription(CoinApi.followCoin(mBean.getId(), newState).subscribe(new LoadingSubscriber<Void>(activity)
                {
                    @Override
                    public void onNext(Void data)
                    {
                        super.onNext(data);

                        // newState was fixed before the request, so success stores exactly the
                        // value that was sent to the server.
                        mBean.setFollowCoin(newState);
                        refreshFollowState();

                        // Listeners receive both a CoinBean built from the label and the label
                        // itself.
                        RxBus.getInstance().post(new CoinLabelEvent(new CoinBean(mBean), mBean));
                    }
                }));
            });
        }

        @Override
        protected void onFindViews()
        {
            ButterKnife.bind(this, itemView);
        }

        private void refreshFollowState()
        {
            LabelBean mBean = getData();
            // Text and selected state both derive from isFollowCoin, so they always agree.
            btnFollow.setText(mBean.isFollowCoin() ? "已跟踪" : "跟踪");
            btnFollow.setSelected(mBean.isFollowCoin());
        }
    }
}
