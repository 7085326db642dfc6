/*
 * Shows a bottom list of text rows, each with a check box, lets the user move a single selection
 * between rows, and reports the chosen index through an IntCallback only when the confirm button
 * is pressed. Setters store the title, subtitle and items so that onViewInflated can apply values
 * given before the views exist, and they update the views directly once those exist. The row tap
 * handler and clickSure share selectedPosition: taps update it and swap check marks, and clickSure
 * reads it after dismissing.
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
import com.allaren.alchemy.widget.check.SmoothCheckBox;
import com.allaren.alchemy.widget.dialog.base.BottomDialog;
import com.allaren.alchemy.widget.helper.FixLinearLayoutManager;
import com.allaren.base.widget.recycler.decoration.DividerDecoration;
import com.allaren.base.widget.font.TextView;

import java.util.List;

public class BottomSelectMenuDialog extends BottomDialog
{
    @BindView(R.id.rv_list)
    RecyclerView recyclerView;

    @Nullable
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Optional like tvTitle, and null when the layout has no tv_subtitle.
     */
    @Nullable
    @BindView(R.id.tv_subtitle)
    TextView tvSubTitle;

    private String[] items;
    private int[] textColors;

    /**
     * Index of the checked row; it starts at 0, so row 0 is shown checked and clickSure reports 0
     * if the user confirms without tapping.
     */
    private int selectedPosition;

    private RecyclerView.Adapter adapter;

    private IntCallback listener;

    private String title;
    private String subTitle;

    public BottomSelectMenuDialog(Context context)
    {
        super(context, 0);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_select_bottom_list;
    }

    public BottomSelectMenuDialog setItemsRes(@ArrayRes int resId)
    {
        setItems(getContext().getResources().getStringArray(resId));
        return this;
    }

    public BottomSelectMenuDialog setListener(IntCallback listener)
    {
        this.listener = listener;
        return this;
    }

    public BottomSelectMenuDialog setTitle(String title)
    {
        this.title = title;
        if (!TextUtils.isEmpty(title) && tvTitle != null)
        {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public BottomSelectMenuDialog setItems(String... items)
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
        // Builds the adapter, then replays a title and subtitle stored before inflation; each is
        // shown only when it is non-empty and its view exists.
        adapter = new MenuAdapter();
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (!TextUtils.isEmpty(title) && tvTitle != null)
        {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(subTitle) && tvSubTitle != null)
        {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subTitle);
        }
    }

    /**
     * Same store-then-apply pattern as setTitle: the value is kept for onViewInflated and applied
     * at once if tv_subtitle is bound.
     */
    public BottomSelectMenuDialog setSubTitle(String subTitle)
    {
        this.subTitle = subTitle;
        if (!TextUtils.isEmpty(subTitle) && tvSubTitle != null)
        {
            tvSubTitle.setText(subTitle);
            tvSubTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    protected RecyclerView.ItemDecoration createItemDecoration()
    {
        return new DividerDecoration.Builder(getContext())
                .color(getContext().getResources().getColor(R.color.gray_line))
                .size(AndroidUtils.dpToPx(.5f))
                .build();
    }

    /**
     * Dismisses first, then hands the current selectedPosition to the listener; with no listener,
     * confirming just closes the dialog.
     */
    @OnClick(R.id.btn_sure)
    void clickSure(View view)
    {
        if (UiUtils.isRepeatClick(view))
        {
            return;
        }

        dismiss();

        if (listener != null)
        {
            listener.onSelected(selectedPosition);
        }
    }

    private static class MenuHolder extends RecyclerView.ViewHolder
    {
        private SmoothCheckBox checkBox;
        private TextView titleView;

        public MenuHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.tv_text);
            checkBox = view.findViewById(R.id.view_check);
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
            return items == null ? 0 : items.length;
        }

        public MenuHolder createItemHolder(ViewGroup parent, int viewType)
        {
            return new MenuHolder(getLayoutInflater().inflate(R.layout.dialog_select_list_item, parent, false));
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

            // Set without animation because this runs on every bind, including recycled rows
            // scrolling into view; only the tap handler animates.
            menuHolder.checkBox.setCheckedAnimated(position == selectedPosition, false);

            menuHolder.checkBox.setClickable(false);
            // Tapping the row that is already selected does nothing, so exactly one row stays
            // checked; with row 0 selected, tapping row 2 unchecks row 0, checks row 2 and sets
            // selectedPosition to 2.
            menuHolder.itemView.setOnClickListener(view ->
            {
                if (selectedPosition != position)
                {
                    // uncheck the previous row, or rebind everything when it is off screen
                    MenuHolder holder = (MenuHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                    if (holder != null)
                    {
                        holder.checkBox.setCheckedAnimated(false, true);
                    } else
                    {
                        // The full rebind runs on a later layout pass, after selectedPosition
                        // below has been updated, so bindItem then checks only the new row.
                        notifyDataSetChanged();
                    }

                    // The tapped row is not the selected one, so it was unchecked and toggling
                    // checks it.
                    menuHolder.checkBox.setCheckedAnimated(!menuHolder.checkBox.isChecked(), true);
                    selectedPosition = position;
                }

            });
        }

        /**
         * Falls back to the full bind, because the default implementation ignores payloads.
         */
        public void bindItemWithPayloads(MenuHolder menuHolder, int position, List<Object> payloads)
        {
            super.onBindViewHolder(menuHolder, position, payloads);
        }
    }
}
