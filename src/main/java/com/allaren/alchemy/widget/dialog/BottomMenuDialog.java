/*
 * Shows a bottom list of text rows built from a string array, passes the tapped row's index to an
 * IntCallback and then dismisses; the cancel button closes it without calling the callback. Items,
 * per-row colors and the title can be set before or after the views are inflated. Each setter
 * stores its value, and onViewInflated, or a data-set change on an existing adapter, applies what
 * was stored. MenuAdapter reads the dialog's items, textColors and listener fields at bind time,
 * so a change shows on the next rebind.
 */
package com.allaren.alchemy.widget.dialog;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.dialog.base.BottomDialog;
import com.allaren.alchemy.widget.helper.FixLinearLayoutManager;
import com.allaren.base.widget.recycler.decoration.DividerDecoration;
import com.allaren.base.widget.font.TextView;

import java.util.List;

public class BottomMenuDialog extends BottomDialog
{
    /**
     * Required by the binding, so the layout must contain rv_list or ButterKnife throws while
     * binding.
     */
    @BindView(R.id.rv_list)
    RecyclerView recyclerView;

    /**
     * Optional: stays null when the layout has no tv_title, which is why every use checks it for
     * null first.
     */
    @Nullable
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private String[] items;
    private int[] textColors;

    /**
     * Created in onViewInflated and null before that, so the setters only notify it once a list
     * exists.
     */
    private RecyclerView.Adapter adapter;

    private IntCallback listener;

    private String title;

    public BottomMenuDialog(Context context)
    {
        super(context, 0);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_list;
    }

    /**
     * Loads a string-array resource and routes it through setItems, so a list that is already
     * shown refreshes as well.
     */
    public BottomMenuDialog setItemsRes(@ArrayRes int resId)
    {
        setItems(getContext().getResources().getStringArray(resId));
        return this;
    }

    public BottomMenuDialog setListener(IntCallback listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * Stores the title for onViewInflated and also shows it at once if the view is already bound;
     * a null or empty title leaves the view's text and visibility unchanged.
     */
    public BottomMenuDialog setTitle(String title)
    {
        this.title = title;
        if (!TextUtils.isEmpty(title) && tvTitle != null)
        {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Colors are matched to rows by index, and rows past the end of the array use the fixed
     * fallback in bindItem; for example, three items with one color give row 0 that color and rows
     * 1 and 2 the fallback.
     */
    public BottomMenuDialog setTextColors(int... textColors)
    {
        this.textColors = textColors;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    public BottomMenuDialog setItems(String... items)
    {
        this.items = items;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    @Override
    protected void onViewInflated(View view)
    {
        // Runs once the views are bound; creating the adapter here lets the setters' null check
        // tell whether a list exists yet, and the title step replays a title set before inflation.
        adapter = new MenuAdapter();
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (!TextUtils.isEmpty(title) && tvTitle != null)
        {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    protected RecyclerView.ItemDecoration createItemDecoration()
    {
        return new DividerDecoration.Builder(getContext())
                .color(getContext().getResources().getColor(R.color.gray_line))
                .size(AndroidUtils.dpToPx(.5f))
                .build();
    }

    /**
     * Closes through cancel() rather than dismiss() and never calls the listener, so a cancelled
     * menu reports no index; repeat clicks are dropped by UiUtils.isRepeatClick on top of the
     * binding's debouncing listener.
     */
    @OnClick(R.id.btn_cancel)
    void clickCancel(View view)
    {
        if (UiUtils.isRepeatClick(view))
        {
            return;
        }
        cancel();
    }

    private static class MenuHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView;

        public MenuHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.tv_text);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuHolder>
    {

        @Override
        public void onBindViewHolder(MenuHolder holder, int position)
        {
            bindItem(holder, position);
        }

        @Override
        public void onBindViewHolder(MenuHolder holder, int position, List payloads)
        {
            bindItemWithPayloads(holder, position, payloads);
        }

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount()
        {
            // A null items array gives an empty list instead of failing.
            return items == null ? 0 : items.length;
        }

        public MenuHolder createItemHolder(ViewGroup parent, int viewType)
        {
            return new MenuHolder(getLayoutInflater().inflate(R.layout.dialog_list_item, parent, false));
        }

        public void bindItem(MenuHolder menuHolder, int position)
        {
            menuHolder.titleView.setText(items[position]);
            if (textColors != null && textColors.length > position)
            {
                menuHolder.titleView.setTextColor(textColors[position]);
            } else
            {
                menuHolder.titleView.setTextColor(0xff1a1a1a);
            }

            // Making the text view non-clickable lets taps on it fall through to itemView's
            // listener.
            menuHolder.titleView.setClickable(false);
            // The callback gets the bound position, then the dialog dismisses whether or not a
            // listener is set.
            menuHolder.itemView.setOnClickListener(view ->
            {
                if (listener != null)
                {
                    listener.onSelected(position);
                }
                dismiss();
            });
        }

        /**
         * Calls RecyclerView.Adapter's default, which ignores payloads and does a full
         * onBindViewHolder, so every rebind goes through bindItem.
         */
        public void bindItemWithPayloads(MenuHolder menuHolder, int position, List<Object> payloads)
        {
            super.onBindViewHolder(menuHolder, position, payloads);
        }
    }
}
