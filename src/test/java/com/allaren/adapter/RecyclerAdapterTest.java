/*
 * Checks RecyclerAdapter under Robolectric using stub factories. TextFactory claims models of one
 * class and renders a row as "position:data". TestLoadMoreFactory's row records which state it was
 * last told to show. Each test fills the shared data list and drives the adapter through bind,
 * calling createViewHolder and bindViewHolder instead of laying out the RecyclerView. Observers
 * registered on the adapter record the positions and counts it notifies.
 */
package com.allaren.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaren.alchemy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rows come from the factory that takes their model, headers shift data positions, and load-more pages. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {

    private RecyclerView recyclerView;
    /**
     * The adapter is built over this list, so tests change rows by editing it and then notifying
     * the adapter.
     */
    private final List<Object> data = new ArrayList<>();
    private RecyclerAdapter adapter;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerAdapter(recyclerView, data);
        // There is one factory per model class; the first test shows each row goes to the factory
        // whose isTarget accepts its model.
        adapter.addItemFactory(new TextFactory(String.class));
        adapter.addItemFactory(new TextFactory(Integer.class));
    }

    private RecyclerItem bind(int position) {
        // Creates the holder for the view type the adapter reports at that position, as
        // RecyclerView would, then binds it there; callers cast the result to the row class they
        // expect.
        RecyclerItem item = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(item, position);
        return item;
    }

    @Test
    public void theFactoryTakingTheModelCreatesAndBindsTheRow() {
        data.addAll(Arrays.asList("a", 7));
        adapter.notifyDataSetChanged();

        TextItem number = (TextItem) bind(1);
        assertEquals(Integer.class, number.factory.type);
        assertEquals("1:7", ((TextView) number.itemView).getText().toString());
        TextItem text = (TextItem) bind(0);
        assertEquals(String.class, text.factory.type);
        assertEquals("0:a", ((TextView) text.itemView).getText().toString());
    }

    @Test
    public void headersOffsetDataPositionsWhileEnabled() {
        data.addAll(Arrays.asList("a", "b"));
        // The header row is rendered with true as its model, so its text is "0:true", checked
        // below after dropping the two-character position prefix.
        FixedItemInfo header = adapter.addHeaderItem(new TextFactory(Boolean.class), true);
        List<Integer> changed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });

        assertEquals(3, adapter.getItemCount());
        assertEquals("true", ((TextView) bind(0).itemView).getText().toString().substring(2));
        // Adapter position 1 holds data position 0, and onSetData receives the data position, so
        // the text is "0:a".
        assertEquals("0:a", ((TextView) bind(1).itemView).getText().toString());
        // While the header shows, data position 1 is adapter position 2, so the observer records
        // 2.
        adapter.notifyDataItemChanged(1);

        // With the header disabled it takes no row: the count drops to 2, and the same data
        // position now notifies adapter position 1, giving changed = [2, 1].
        header.setEnabled(false);
        assertEquals(2, adapter.getItemCount());
        assertEquals("0:a", ((TextView) bind(0).itemView).getText().toString());
        adapter.notifyDataItemChanged(1);
        assertEquals(Arrays.asList(2, 1), changed);
    }

    @Test
    public void loadMoreAsksOncePerPageStopsAtTheEndAndRetriesAfterAnError() {
        List<RecyclerAdapter> asked = new ArrayList<>();
        // The callback appends the adapter each time it asks for a page, so asked.size() counts
        // requests.
        TestLoadMoreFactory footer = new TestLoadMoreFactory(asked::add);
        LoadMoreHelper helper = adapter.setLoadMoreFactory(footer);
        assertEquals(0, adapter.getItemCount()); // no load-more row over an empty list
        assertFalse(helper.loadMore());

        int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        data.addAll(Arrays.asList("a", "b"));
        adapter.notifyDataItemRangeInserted(0, 2);
        assertEquals(adapter.getItemCount(), inserted[0]); // the load-more row came with the rows
        // The row at position 2 is the load-more row after the two data rows; binding it twice
        // while loading asks only once.
        TestLoadMoreFactory.Item row = (TestLoadMoreFactory.Item) bind(2); // the end is reached
        adapter.bindViewHolder(row, 2);
        assertEquals(1, asked.size());
        assertEquals("loading", row.shown);

        // Finishing a page that is not the last lets the next bind ask again, making 2 requests.
        adapter.loadMoreFinished(false);
        adapter.bindViewHolder(row, 2);
        assertEquals(2, asked.size());

        // After a failure the row shows the error and a bind does not ask; only a click on the
        // retry view asks again and shows loading.
        adapter.loadMoreFailed();
        assertEquals("error", row.shown);
        adapter.bindViewHolder(row, 2);
        assertEquals(2, asked.size());
        row.itemView.performClick(); // retry
        assertEquals(3, asked.size());
        assertEquals("loading", row.shown);

        // With no more pages, a bind shows the end, loadMore() returns false, and the count stays
        // at 3.
        adapter.loadMoreFinished(true); // no more pages
        adapter.bindViewHolder(row, 2);
        assertFalse(helper.loadMore());
        assertEquals(3, asked.size());
        assertEquals("end", row.shown);
        assertSame(adapter, asked.get(0));
    }

    /**
     * Claims any model that is an instance of type, subclasses included; each row it creates keeps
     * this factory so tests can tell which one made it.
     */
    static class TextFactory extends RecyclerItemFactory {
        final Class<?> type;

        TextFactory(Class<?> type) {
            this.type = type;
        }

        @Override
        public boolean isTarget(Object data) {
            return type.isInstance(data);
        }

        @Override
        public RecyclerItem createRecyclerItem(ViewGroup parent) {
            return new TextItem(new TextView(parent.getContext()), this);
        }
    }

    static class TextItem extends RecyclerItem<Object> {
        final TextFactory factory;
        private TextView textView;

        TextItem(View itemView, TextFactory factory) {
            super(itemView);
            this.factory = factory;
        }

        @Override
        protected void onFindViews() {
            textView = (TextView) itemView;
        }

        @Override
        protected void onConfigViews(Context context) {
        }

        @Override
        protected void onSetData(int position, Object data) {
            textView.setText(position + ":" + data);
        }
    }

    static class TestLoadMoreFactory extends LoadMoreRecyclerItemFactory {
        TestLoadMoreFactory(ListAdapterCallback callback) {
            super(callback);
        }

        @Override
        public RecyclerItem createRecyclerItem(ViewGroup parent) {
            return new Item(parent);
        }

        /**
         * Instead of drawing anything, each show call stores its state name in shown for the test
         * to read.
         */
        class Item extends LoadMoreRecyclerItem {
            String shown;

            Item(ViewGroup parent) {
                super(R.layout.view_loading, parent);
            }

            @Override
            protected void onFindViews() {
            }

            @Override
            public View getRetryView() {
                return itemView;
            }

            @Override
            public void showLoading() {
                shown = "loading";
            }

            @Override
            public void showNone() {
                shown = "none";
            }

            @Override
            public void showError() {
                shown = "error";
            }

            @Override
            public void showEnd() {
                shown = "end";
            }
        }
    }
}
