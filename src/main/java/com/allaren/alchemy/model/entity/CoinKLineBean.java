/*
 * Holds price and volume K-line series. Each list is cut when it is assigned so that only roughly
 * the last 30 days remain. Only getters are generated, and the two hand-written setters do the
 * trimming.
 */
package com.allaren.alchemy.model.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Accessors(chain = true)
@ToString(includeFieldNames = false)
public class CoinKLineBean implements Serializable {

    /**
     * 成交量
     */
    private List<KlineItem> volumes;

    /**
     * 价格
     */
    private List<KlineItem> prices;

    private List<KlineItem> subLatelyLine(List<KlineItem> lineList) {
        if (lineList != null) {
            List<KlineItem> tmpList = new LinkedList<>();

            // Walks from the end of the list, treating date as milliseconds and turning it into a
            // whole day number; now becomes the day of the last item. The walk stops at the first
            // item more than 30 days earlier, so with a last day of 19000 it keeps 18970 and stops
            // at 18969. Adding at index 0 keeps the input order. A null list gives null, and an
            // empty list gives an empty one.
            long now = -1;
            for (int i = lineList.size() - 1; i >= 0; i--) {
                KlineItem item = lineList.get(i);
                long day = item.getDate() / (1000 * 60 * 60 * 24);
                if (now == -1) {
                    now = day;
                }

                if (now - day > 30) {
                    break;
                }
                tmpList.add(0, item);
            }

            return tmpList;
        }

        return null;
    }

    public CoinKLineBean setVolumes(List<KlineItem> list) {
        volumes = subLatelyLine(list);
        return this;
    }

    public CoinKLineBean setPrices(List<KlineItem> list) {
        prices = subLatelyLine(list);
        return this;
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class KlineItem implements Serializable {
        private long date;
        private double value;
    }
}
