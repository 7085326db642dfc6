/*
 * Binds TagCoinDetailFragment's annotated fields to views in the inflated layout and routes clicks
 * on the whitepaper button to the fragment's onClick. The constructor looks up each view with
 * ButterKnife's required-view helpers and assigns the results straight to the fragment's fields.
 * unbind clears those fields and the click listener, and a second call throws because the target
 * has already been cleared.
 */
package com.allaren.alchemy.business.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class TagCoinDetailFragment_ViewBinding implements Unbinder
{
  private TagCoinDetailFragment target;

  private View viewWhitepaper;

  @UiThread
  public TagCoinDetailFragment_ViewBinding(final TagCoinDetailFragment target,
      View source)
  {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with a message naming the field when the id is missing from the
    // layout or the view has the wrong type.
    target.tvPublishTime = Utils.findRequiredViewAsType(source, R.id.tv_publish_time, "field 'tvPublishTime'", TextView.class);
    target.layoutPublishTime = Utils.findRequiredView(source, R.id.layout_publish_time, "field 'layoutPublishTime'");
    target.tvDescribe = Utils.findRequiredViewAsType(source, R.id.tv_describe, "field 'tvDescribe'", TextView.class);
    target.tvOfficial = Utils.findRequiredViewAsType(source, R.id.tv_official, "field 'tvOfficial'", TextView.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
    target.tvChartTitle = Utils.findRequiredView(source, R.id.tv_chart_title, "field 'tvChartTitle'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.btn_whitepaper, "method 'onClick'");
    // The button is kept so unbind can remove its listener later.
    viewWhitepaper = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind()
  {
    TagCoinDetailFragment target = this.target;
    // The target is cleared below, so this check makes a second unbind fail loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPublishTime = null;
    target.layoutPublishTime = null;
    target.tvDescribe = null;
    target.tvOfficial = null;
    target.mChart = null;
    target.tvChartTitle = null;
    target.scrollView = null;

    // Removing the listener drops the reference back to the fragment held by the anonymous
    // listener.
    viewWhitepaper.setOnClickListener(null);
    viewWhitepaper = null;
  }
}
