/*
 * Binds a list of items to RecyclerView rows: onCreateViewHolder and getItemViewType pass the work
 * to the subclass's buildViewHolder and getItemViewTypeByPosition, and onBindViewHolder gives the
 * item at each position to its holder's bindData. setDatas keeps the list it is given without
 * copying it, so later changes to that list show up only after a notify call.
 */
package com.tencent.grobot.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tencent.grobot.ui.adapter.ViewHolder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of items of type T; subclasses pick each row's holder and type.
 */
public abstract class BaseViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    protected List<T> datas = new ArrayList<>();
    protected BaseViewHolder.OnItemClickListener clickListener;

    public BaseViewAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        // Redraws every row, since the adapter has no record of what changed.
        notifyDataSetChanged();
    }

    /** Set it before the rows are made: each holder keeps the listener it was made with. */
    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener listener) {
        clickListener = listener;
    }

    protected abstract BaseViewHolder buildViewHolder(ViewGroup parent, int viewType);

    protected abstract int getItemViewTypeByPosition(int position);

    public abstract void refreshItem(int position, int questionOrderId, int quSendingState);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * The holder is raw, so an item whose class does not match the holder's type fails with
     * ClassCastException inside bindData.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        // With setDatas(null) the list shows no rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeByPosition(position);
    }
}
