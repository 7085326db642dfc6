/*
 * Supplies the list row for a horizontal banner carousel. isTarget picks out BannerResponse data,
 * and createRecyclerItem inflates view_banner into a BannerRecyclerItem. That item sizes an
 * AutoScrollViewPager to the screen width and hands each bound banner list to a
 * BannerPagerAdapter. The item's hooks must run in the order onFindViews, onConfigViews,
 * onSetData: the pager is found first, the adapter is built from it next, and only then can
 * banners be pushed into the adapter.
 */
package com.allaren.alchemy.business.news.item;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.news.widget.banner.BannerPagerAdapter;
import com.allaren.alchemy.model.entity.NewsBannerBean;
import com.allaren.alchemy.network.model.BaseResponse;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.viewpager.AutoScrollViewPager;

import java.beans.ConstructorProperties;
import java.util.List;

public class BannerItemFactory extends RecyclerItemFactory {

    @Override
    public boolean isTarget(Object data) {
        return data instanceof BannerResponse;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return createBannerItem(parent);
    }

    /**
     * Typed form of createRecyclerItem, so callers get a BannerRecyclerItem without a cast; both
     * paths build the same row from view_banner.
     */
    public BannerRecyclerItem createBannerItem(ViewGroup parent) {
        return new BannerRecyclerItem(R.layout.view_banner, parent);
    }

    /**
     * Wraps a banner list in its own type so that isTarget can tell banner data apart from other
     * list entries by type alone.
     */
    public static class BannerResponse extends BaseResponse {

        private List<NewsBannerBean> banners;

        /**
         * Stores the given list reference as it is, and null is allowed; equals and hashCode treat
         * null banners as a value of their own.
         */
        @ConstructorProperties({"banners"})
        public BannerResponse(List<NewsBannerBean> banners) {
            this.banners = banners;
        }

        /**
         * Paired with equals, where each side must accept the other, so a subclass that overrides
         * this to narrow its type keeps equality symmetric.
         */
        @Override
        protected boolean canEqual(Object other) {
            return other instanceof BannerResponse;
        }

        /**
         * Two responses are equal when both pass canEqual and their banner lists are either both
         * null or equal by List.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof BannerResponse)) return false;
            BannerResponse other = (BannerResponse) o;
            if (!other.canEqual(this)) return false;
            return banners == null ? other.banners == null : banners.equals(other.banners);
        }

        /**
         * Seeds with 1 and folds in the list hash with multiplier 59, using 43 for null; e.g. null
         * banners give 1*59+43 = 102 for every such response, consistent with equals treating two
         * null lists as equal.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (banners == null ? 43 : banners.hashCode());
            return result;
        }
    }

    public static class BannerRecyclerItem extends RecyclerItem<BannerResponse> {

        /**
         * Found in onFindViews and null until then.
         */
        private AutoScrollViewPager viewPager;

        /**
         * Created in onConfigViews and reused for every later bind, so each new banner list goes
         * into the same adapter.
         */
        private BannerPagerAdapter adapter;

        public BannerRecyclerItem(int itemLayoutId, ViewGroup parent) {
            super(itemLayoutId, parent);
        }

        @Override
        protected void onSetData(int position, BannerResponse data) {
            // A null response leaves the pager showing whatever banners it already had.
            if (data != null) {
                // adapter is created in onConfigViews, so this needs onConfigViews to have run
                // first.
                adapter.setBanners(data.banners);
            }
        }

        @Override
        protected void onConfigViews(Context context) {
            // The height follows the width by a fixed ratio so the banner keeps its shape across
            // screens; e.g. a 1080 px wide screen gives (int)(1080 * 0.46143618) = 498 px, with
            // the cast truncating.
            int screenWidth = UiUtils.getScreenWidth();
            int h = (int) (screenWidth * 0.46143618f);

            // Changes the pager's own layout params in place, which relies on the pager already
            // holding params from its inflated layout.
            ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
            lp.width = screenWidth;
            lp.height = h;

            viewPager.setPageMargin(AndroidUtils.dpToPx(5.0F));
            // Keeps two pages on each side of the current one alive, so neighbouring banners are
            // ready when the carousel scrolls.
            viewPager.setOffscreenPageLimit(2);
            // The adapter gets the same width and height as the pager, so each page fits the
            // computed box.
            adapter = new BannerPagerAdapter(viewPager, null, screenWidth, h);

            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                }
            });
        }

        @Override
        protected void onFindViews() {
            viewPager = findView(R.id.view_pager);
        }

    }
}
