/*
 * Fills the chart's highlight marker with the touched entry's value and, when the entry carries a
 * k-line item, with its date too. refreshContent chooses the text from the entry's data before it
 * calls the superclass. getOffset places the marker centred horizontally above the touch point.
 */
package com.allaren.alchemy.widget.chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.CoinKLineBean;
import com.allaren.base.widget.font.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChartMarkerView extends MarkerView {

	/**
	 * No locale is given, so the default locale applies; the day is padded to two digits and the
	 * month is not.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/dd");

	/**
	 * Field initializers run after the MarkerView constructor has inflated the layout, so the
	 * layout passed in must contain tv_content and tv_time.
	 */
	private TextView valueText = findViewById(R.id.tv_content);
	private TextView timeText = findViewById(R.id.tv_time);

	public ChartMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		if (e.getData() instanceof CoinKLineBean.KlineItem) {
			// The price is shown with a dollar sign and six decimals, so 0.1234567 gives
			// $0.123457. new Date reads getDate as epoch milliseconds.
			valueText.setText(String.format(Locale.getDefault(), "$%.6f", ((CoinKLineBean.KlineItem) e.getData()).getValue()));

			timeText.setVisibility(View.VISIBLE);
			timeText.setText(dateFormat.format(new Date(((CoinKLineBean.KlineItem) e.getData()).getDate())));
			super.refreshContent(e, highlight);
		} else {
			timeText.setVisibility(View.GONE);
			// Other entries hide the time line. Candle entries show their high and all others show
			// their y, formatted with no decimals and with thousands separators.
			if (e instanceof CandleEntry) {
				CandleEntry ce = (CandleEntry) e;
				valueText.setText("" + com.github.mikephil.charting.utils.Utils.formatNumber(ce.getHigh(), 0, true));
			} else
				valueText.setText("" + com.github.mikephil.charting.utils.Utils.formatNumber(e.getY(), 0, true));
			super.refreshContent(e, highlight);

		}
	}

	@Override
	public MPPointF getOffset() {
		// Shifting by minus half the width and minus the full height puts the marker's bottom
		// centre on the highlighted point.
		return new MPPointF(-(getWidth() / 2), -getHeight());
	}
}
