/*
 * Shows one coin's market details: a publish date, a description, link sections for whitepaper,
 * websites, explorers and forums, and a price line chart built from the coin's k-line prices. The
 * coin arrives as a serialized argument read in onCreate. onViewCreated then runs updateContent,
 * which fills the text and link views through updateLinks and calls initChart when prices exist.
 * initChart configures the chart once per view, guarded by chartReady, and then calls drawChart to
 * turn prices into entries. setCoin swaps in a new coin and repeats updateContent, and
 * onIndexSelected scrolls back to the top.
 */
package com.allaren.alchemy.business.market;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.entity.CoinKLineBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.DateUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.chart.ChartMarkerView;
import com.allaren.base.widget.font.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements IndexListener so the host activity can ask it to scroll to the top when a tab or the
 * title bar is tapped.
 */
public class TagCoinDetailFragment extends AlchemyBaseFragment implements IndexListener
{
    /**
     * The bound views are assigned by TagCoinDetailFragment_ViewBinding and set back to null when
     * it unbinds.
     */
    @BindView(R.id.chart)
    LineChart   mChart;
    @BindView(R.id.tv_publish_time)
    TextView    tvPublishTime;
    @BindView(R.id.layout_publish_time)
    View        layoutPublishTime;
    @BindView(R.id.tv_describe)
    TextView    tvDescribe;
    @BindView(R.id.tv_official)
    TextView    tvOfficial;
    @BindView(R.id.tv_chart_title)
    View        tvChartTitle;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    /**
     * Source of all shown content. It is replaced by setCoin, and the x-axis formatter reads it at
     * draw time, so labels follow the current coin.
     */
    private CoinBean coinBean;
    /**
     * Records whether the chart has been configured for the current view; onViewCreated resets it
     * to false.
     */
    private boolean  chartReady;

    /**
     * Averages prices from index from through to, both inclusive, clipped to the list end; with 5
     * prices, from 3 and to 5 averages indices 3 and 4.
     */
    private float averageValue(List<CoinKLineBean.KlineItem> list, int from, int to)
    {
        float val = 0;
        int count = 0;
        // Checking the size first keeps a window that runs past the end from indexing out of
        // bounds.
        while (from < list.size() && from <= to)
        {
            val += list.get(from).getValue();
            count++;
            from++;
        }
        // An empty window, such as a start at or beyond the list size, yields 0 instead of
        // dividing by zero.
        if (count != 0)
        {
            return val / count;
        }
        else
        {
            return 0f;
        }
    }

    /**
     * The argument key must match the one onCreate reads back.
     */
    static TagCoinDetailFragment newInstance(CoinBean coinBean)
    {
        TagCoinDetailFragment fragment = new TagCoinDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("android.intent.extra.data", coinBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @OnClick({R.id.btn_whitepaper})
    void onClick(View view)
    {
        // Ignores a click that UiUtils.isRepeatClick reports as repeated, so the URL is not opened
        // twice.
        if (UiUtils.isRepeatClick(view))
        {
            return;
        }

        switch (view.getId())
        {
            case R.id.btn_whitepaper:
                // Only reachable when the whitepaper section is visible, which updateLinks allows
                // only for a non-empty whitepaper URL.
                AndroidUtils.openUrlExternally(getActivity(), coinBean.getWhitepaper());
                animateActivityRightIn();
                break;

            default:
                break;
        }
    }

    /**
     * Compared against the requested weight in drawChart; entries are rebuilt only when the two
     * differ.
     */
    int interval = 0;

    /**
     * Turns the coin's prices into chart entries, one per step of weight, and either refreshes the
     * existing data set or creates and styles a new one.
     */
    private void drawChart(int weight)
    {
        if (interval != weight)
        {
            List<CoinKLineBean.KlineItem> list = coinBean.getCoinKLine().getPrices();
            ArrayList<Entry> values = new ArrayList<>();
            // The x value is the price index, so with 10 prices and weight 3 entries sit at x 0,
            // 3, 6 and 9.
            for (int i = 0; i < list.size(); i += weight)
            {
                if (weight > 1)
                {
                    // Each entry averages its window from i through i + weight.
                    float val = averageValue(list, i, i + weight);
                    // The source KlineItem is stored as the entry's data object so it travels with
                    // the point.
                    values.add(new Entry(i, val, list.get(i)));
                }
                else
                {
                    values.add(new Entry(i, (float) list.get(i).getValue(), list.get(i)));
                }
            }

            // On later draws the existing styled data set is reused and only its values are
            // swapped.
            if (mChart.getData() != null &&
                    mChart.getData().getDataSetCount() > 0)
            {
                ((LineDataSet) mChart.getData().getDataSetByIndex(0)).setValues(values);
                // The data object recomputes its bounds before the chart recalculates its axes and
                // redraws.
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
                mChart.invalidate();
            }
            else
            {
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(values, "");
                set1.setDrawIcons(false);
                // The label is cleared; initChart also sets the legend form to NONE, so no legend
                // entry is shown.
                set1.setLabel((String) null);

                set1.setColor(-12433945);

                set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                set1.setLineWidth(1f);
                set1.setCircleRadius(3f);
                set1.setDrawCircleHole(false);
                set1.setCircleColor(-16777216);
                set1.setDrawCircles(false);

                set1.setValueTextSize(9f);
                set1.setDrawValues(false);
                // Fills the area under the line, using a drawable or a plain color depending on
                // the API level.
                set1.setDrawFilled(true);
                if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18)
                {
                    // fill drawable only supported on api level 18 and above
                    Drawable drawable = ContextCompat
                            .getDrawable(getActivity(), R.drawable.shape_gradient_theme_transparent);
                    set1.setFillDrawable(drawable);
                }
                else
                {
                    set1.setFillColor(0x994245E7);
                }

                ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1); // add the datasets

                // create a data object with the datasets
                LineData data = new LineData(dataSets);

                // set data
                mChart.setData(data);
            }
        }
    }

    private void updateContent()
    {
        // A publish time of 0 means no date, and the whole date row is hidden.
        if (coinBean.getPublicTime() == 0)
        {
            layoutPublishTime.setVisibility(View.GONE);
        }
        else
        {
            layoutPublishTime.setVisibility(View.VISIBLE);
            // The pattern gives a month without padding and a two-digit day, such as 2017-3-05.
            tvPublishTime.setText(
                    DateUtils.formatDate(coinBean.getPublicTime(), "yyyy-M-dd"));
        }
        tvDescribe.setText(coinBean.getDescriptions());

        updateLinks();

        // The chart and its title are shown when the k-line and its price list are non-null, even
        // if that list is empty.
        if (coinBean.getCoinKLine() != null && coinBean.getCoinKLine().getPrices
                () != null)
        {
            tvChartTitle.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.VISIBLE);
            initChart();
        }
        else
        {
            mChart.setVisibility(View.GONE);
            tvChartTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Each link section is shown only when its value is present: a non-empty whitepaper URL, or a
     * non-null, non-empty list.
     */
    private void updateLinks()
    {
        //白皮书
        if (TextUtils.isEmpty(coinBean.getWhitepaper()))
        {
            findView(R.id.layout_whitepaper).setVisibility(View.GONE);
        }
        else
        {
            findView(R.id.layout_whitepaper).setVisibility(View.VISIBLE);
        }

        List<String> officials = coinBean.getWebsites();
        if (officials == null || officials.isEmpty())
        {
            //官网
            findView(R.id.layout_official).setVisibility(View.GONE);
        }
        else
        {
            findView(R.id.layout_official).setVisibility(View.VISIBLE);
            // Every website is followed by a tab, so ["a", "b"] becomes "a\tb\t".
            StringBuilder sb = new StringBuilder();
            for (String url : officials)
            {
                sb.append(url);
                sb.append("\t");
            }
            tvOfficial.setText(sb);
        }

        List<String> explorers = coinBean.getExplorers();
        if (explorers == null || explorers.isEmpty())
        {
            //区块站
            findView(R.id.layout_explorers).setVisibility(View.GONE);
        }
        else
        {
            findView(R.id.layout_explorers).setVisibility(View.VISIBLE);
            LinearLayout layoutLinks = findView(R.id.layout_explorers_items);
            // Old link rows are cleared first because updateLinks runs again on each setCoin and
            // would otherwise add duplicates.
            layoutLinks.removeAllViews();
            // A single explorer gets the plain label; several get numbered labels starting at 1.
            if (explorers.size() == 1)
            {
                ViewUtils.addLinkView
                        (layoutLinks, explorers.get(0), "区块站");
            }
            else
            {
                for (int i = 0; i < explorers.size(); i++)
                {
                    ViewUtils.addLinkView
                            (layoutLinks, explorers.get(i), "区块站" + (i + 1));
                }
            }
        }

        List<String> forums = coinBean.getForums();
        if (forums == null || forums.isEmpty())
        {
            //论坛
            findView(R.id.layout_forums).setVisibility(View.GONE);
        }
        else
        {
            findView(R.id.layout_forums).setVisibility(View.VISIBLE);
            LinearLayout layoutForum = findView(R.id.layout_forums_items);
            // Cleared for the same reason as the explorer rows, and labeled the same way.
            layoutForum.removeAllViews();
            if (forums.size() == 1)
            {
                ViewUtils.addLinkView(layoutForum, forums.get(0), "论坛");
            }
            else
            {
                for (int i = 0; i < forums.size(); i++)
                {
                    ViewUtils.addLinkView
                            (layoutForum, forums.get(i), "论坛" + (i + 1));
                }
            }
        }
    }

    private void initChart()
    {
        // Once configured, only the data is redrawn.
        if (chartReady)
        {
            drawChart(1);
        }
        else
        {
            // Set before configuring, so the setup below runs once per view.
            chartReady = true;

            mChart.getDescription()
                    .setEnabled(false);

            // enable touch gestures
            mChart.setTouchEnabled(true);

            mChart.setDragEnabled(true);
            mChart.setScaleXEnabled(true);
            // Only horizontal scaling is allowed, so pinch zoom stretches the time axis.
            mChart.setScaleYEnabled(false);

            // if disabled, scaling can be done on x- and y-axis separately
            mChart.setPinchZoom(true);

            // create a custom MarkerView (extend MarkerView) and specify the layout
            // to use for it
            ChartMarkerView mv = new ChartMarkerView(getActivity(), R.layout.view_marker);
            mv.setChartView(mChart); // For bounds control
            mChart.setMarker(mv); // Set the marker to the chart

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.removeAllLimitLines();
            // The y-axis always starts at zero.
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setDrawLabels(true);
            leftAxis.setDrawGridLines(true);

            leftAxis.setGridColor(0x11000000);
            leftAxis.setZeroLineColor(0x11000000);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);

            com.github.mikephil.charting.components.XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawAxisLine(true);

            xAxis.setAxisLineColor(0x11000000);
            xAxis.setGridColor(0x11000000);

            // x values are indices into the price list, shown as dates
            xAxis.setValueFormatter(new IAxisValueFormatter()
            {
                // Each formatter has its own SimpleDateFormat, which is not thread-safe.
                SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd");

                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis)
                {
                    // The axis value is truncated to an int and used as an index into the current
                    // coin's price list.
                    return dateFormat.format(new Date(coinBean.getCoinKLine()
                            .getPrices()
                            .get((int) value)
                            .getDate()));
                }
            });

            // Caps the zoom at the number of prices divided by 6; with 60 prices the chart zooms
            // at most 10 times, leaving about six points in view.
            mChart.getViewPortHandler()
                    .setMaximumScaleX(coinBean.getCoinKLine()
                            .getPrices()
                            .size() / 6f);

            // Drawn after the axes and formatter are set, so the first render uses them.
            drawChart(1);

            com.github.mikephil.charting.components.Legend l = mChart.getLegend();
            l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.NONE);

            mChart.setDragDecelerationFrictionCoef(0.9f);

            // Dragging across the chart moves the highlight, and with it the marker view.
            mChart.setHighlightPerDragEnabled(true);

            // listen for selecting
            mChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener()
            {
                @Override
                public void onValueSelected(Entry e, Highlight h)
                {
                }

                @Override
                public void onNothingSelected()
                {
                    // will be called when nothing is selected
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the coin stored by newInstance under the same key.
        coinBean = (CoinBean) getArguments().getSerializable("android.intent" +
                ".extra.data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_coin_market, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A recreated view has a fresh, unconfigured chart, so the flag is reset before
        // updateContent reaches initChart.
        chartReady = false;

        // Links in the website text open inside WebActivity instead of an external browser.
        tvOfficial.setOnLinkClickListener(url -> WebActivity.open(getActivity(), url, null));
        tvOfficial.setLinkTextColor(getResources().getColor(R.color.link_color));

        updateContent();
    }

    @Override
    protected void onFirstVisible()
    {
        super.onFirstVisible();
    }

    @Override
    protected Class getPresenterClass()
    {
        // Returns null, so no presenter class is supplied for this fragment.
        return null;
    }

    @Override
    public void onIndexSelected(int position)
    {
        // Called when the host activity reports a tab or title-bar tap; it scrolls the content
        // back to the top.
        scrollView.smoothScrollTo(0, 0);
    }

    public void setCoin(CoinBean coin)
    {
        // Re-renders from the new coin by way of updateContent, which touches bound views, so the
        // view must already exist.
        coinBean = coin;
        updateContent();
    }
}
