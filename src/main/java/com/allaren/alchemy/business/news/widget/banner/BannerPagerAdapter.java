/*
 * Feeds banners to a ViewPager so they seem to loop without end: for any non-empty list, getCount
 * reports 10000 pages, and bindView maps each page to a banner by position modulo the list size.
 * createView inflates the item layout and wraps it in a BannerHolder. The holder sizes the image
 * from the width and height given to the constructor and stores itself as the view's tag, which
 * bindView reads back. setBanners swaps the list, notifies, and jumps near the middle page.
 * Tapping the image opens the banner link in WebActivity, or shakes the image when the link is
 * blank.
 */
package com.allaren.alchemy.business.news.widget.banner;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.model.entity.NewsBannerBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.pager.RecyclingPagerAdapter;
import com.allaren.base.widget.font.TextView;

import java.util.List;

public class BannerPagerAdapter extends RecyclingPagerAdapter {

    private final int itemWidth;
    private final int itemHeight;

    /**
     * May be null; a null or empty list makes getCount report zero pages.
     */
    private List<NewsBannerBean> banners;

    public BannerPagerAdapter(ViewPager viewPager, List<NewsBannerBean> banners, int width, int height) {
        super(viewPager);
        this.itemWidth = width;
        this.itemHeight = height;
        this.banners = banners;
    }

    @Override
    protected View createView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.item_banner, parent, false);
        return new BannerHolder(view).itemView;
    }

    @Override
    protected void bindView(View convertView, int position) {
        // Maps the virtual page to a real banner; with 4 banners, page 5002 gives 5002 % 4 = 2,
        // the third banner.
        final NewsBannerBean bean = banners.get(position % banners.size());

        // The holder was attached as the tag in the BannerHolder constructor, so convertView must
        // be a view built by createView.
        BannerHolder holder = (BannerHolder) convertView.getTag();

        holder.title.setText(bean.getTitle());

        holder.image.displayMedia(bean.getImgMedia(), true);

        // The listener is replaced on every bind and captures this page's bean, so a recycled view
        // never opens an earlier banner's link.
        holder.image.setOnClickListener(v -> {
            if (StringUtils.isBlank(bean.getLink())) {
                UiUtils.shake(v, (float) AndroidUtils.dpToPx(5.0F));
            } else {
                WebActivity.open(v.getContext(), bean.getLink(), null);
            }
        });

    }

    public void setBanners(List<NewsBannerBean> banners) {
        this.banners = banners;
        notifyDataSetChanged();

        if (banners != null && !banners.isEmpty()) {
            // Start at the largest multiple of size not past the middle page so the first banner
            // shows with pages to swipe in both directions. With 4 banners the start page is 5000,
            // and 5000 % 4 = 0.
            int middle = getCount() / 2;
            viewPager.setCurrentItem(middle - middle % banners.size(), false);
        }
    }

    @Override
    protected void onItemDeselected(View itemView, int position) {

    }

    @Override
    protected void onItemDestroyed(View itemView, int position) {

    }

    @Override
    public int getCount() {
        // The fixed count of 10000 lets the user swipe a long way in either direction from the
        // middle start page.
        return banners == null || banners.isEmpty() ? 0 : 10000;
    }

    private class BannerHolder {

        View itemView;

        AdoreImageView image;
        TextView title;

        BannerHolder(View view) {
            itemView = view;
            image = itemView.findViewById(R.id.iv_banner_image);
            image.setOptionsByName(ImageStyle.RECT);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image.getLayoutParams();
            // Removes the start and end margins so the image plus its margins fills itemWidth; a
            // width of 1080 with margins of 16 each gives 1048.
            layoutParams.width = itemWidth - layoutParams.getMarginStart() - layoutParams.getMarginEnd();
            layoutParams.height = itemHeight;

            title = itemView.findViewById(R.id.tv_banner_title);

            itemView.setTag(this);
        }

    }

}
