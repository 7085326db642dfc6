/*
 * Robolectric tests of ListDiffUtils. merge folds a loaded page into an existing list, replacing
 * items with a known id and adding new ones at the tail or the head, and reports the changes to an
 * optional listener. loadAreaCodes reads the area-code list from the app's assets. The Item class
 * is equal by id alone, so a differing body tells whether a stored object was replaced.
 */
package com.allaren.alchemy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.allaren.alchemy.model.entity.AreaCodeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Load-more pages merge into the loaded list; the login screen's area codes come from assets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListDiffUtilsTest {

    /** Equal by id, like the app's beans (@EqualsAndHashCode(of = "id")). */
    static class Item {
        /**
         * The only field used by equals and hashCode.
         */
        final int id;
        final String body;

        Item(int id, String body) {
            this.id = id;
            this.body = body;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    @Test
    public void pageReplacesKnownItemsInPlaceAndAppendsTheRestOnce() {
        List<Item> list = new ArrayList<>(Arrays.asList(new Item(1, "a"), new Item(2, "b"), new Item(3, "c")));
        Item fresh = new Item(3, "c2");
        List<String> heard = new ArrayList<>();

        // Item 3 replaces index 2 in place and is reported as "changed 2". Items 4 and 5 are
        // appended at 3 and 4 and reported as one range, "inserted 3+2". The second item 4
        // replaces the appended one, so it adds neither a row nor an event.
        ListDiffUtils.merge(list, Arrays.asList(fresh, new Item(4, "d"), new Item(5, "e"), new Item(4, "d2")), false,
                new ListDiffUtils.ListChangeListener() {
                    @Override
                    public void onItemChanged(int position) {
                        heard.add("changed " + position);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        heard.add("inserted " + positionStart + "+" + itemCount);
                    }
                });

        assertEquals(5, list.size());
        assertSame(fresh, list.get(2));
        assertEquals("d2", list.get(3).body);
        assertEquals(5, list.get(4).id);
        assertEquals(Arrays.asList("changed 2", "inserted 3+2"), heard);
    }

    @Test
    public void addToHeadInsertsBeforeTheLoadedItemsAndEmptyOrKnownPagesInsertNothing() {
        List<Item> list = new ArrayList<>(Arrays.asList(new Item(1, "a")));
        // With addToHead the new items keep their page order before the loaded ones, and a null
        // listener is accepted.
        ListDiffUtils.merge(list, Arrays.asList(new Item(7, "x"), new Item(8, "y")), true, null);
        assertEquals(Arrays.asList(7, 8, 1), ids(list));

        List<String> heard = new ArrayList<>();
        // Only insertions are counted here.
        ListDiffUtils.ListChangeListener listener = new ListDiffUtils.ListChangeListener() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                heard.add("inserted");
            }
        };
        // Neither an empty page, a null page, nor a page holding only a known id inserts anything,
        // so the ids stay 7, 8, 1.
        ListDiffUtils.merge(list, new ArrayList<Item>(), false, listener);
        ListDiffUtils.merge(list, null, false, listener);
        ListDiffUtils.merge(list, Arrays.asList(new Item(1, "a2")), false, listener);
        assertEquals(Arrays.asList(7, 8, 1), ids(list));
        assertEquals(0, heard.size());
    }

    @Test
    public void areaCodesLoadFromTheShippedAsset() {
        // The first entry is expected to be +86, and every code must be a plus sign followed by 1
        // to 4 digits.
        List<AreaCodeBean> codes = ListDiffUtils.loadAreaCodes(RuntimeEnvironment.getApplication());
        assertEquals("+86", codes.get(0).getCode());
        assertEquals("中国大陆", codes.get(0).getName());
        for (AreaCodeBean code : codes) {
            assertEquals(code.getName(), true, code.getCode().matches("\\+\\d{1,4}"));
        }
    }

    private static List<Integer> ids(List<Item> list) {
        List<Integer> ids = new ArrayList<>();
        for (Item item : list) {
            ids.add(item.id);
        }
        return ids;
    }
}
