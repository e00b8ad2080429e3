/*
 * Wraps another RecyclerView adapter and shows a set of fixed header views above its rows. Headers
 * take the first positions. Each header gets its own view type, which is 100000 plus its index at
 * the time it was added. Every position after the headers is shifted down by the header count and
 * handed to the inner adapter for its type, holder creation and binding.
 */
package com.tencent.grobot.ui.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/*************************************************
 * 在列表上面添加头
 *************************************************/
public class HeaderWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter mInnerAdapter;

    private static final int BASE_ITEM_TYPE_HEADER = 100000;

    //add headerview
    public SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();

    /************************************
     * 构造方法
     * @param adapter 内部适配器
     ***********************************/
    public HeaderWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    /****************************************
     * 添加头部
     * @param view 需要添加的头部布局
     ***************************************/
    public void addHeaderView(View view) {
        // Keys grow with each add, so keyAt(i) returns the i-th header added. For example, two
        // headers get types 100000 and 100001.
        mHeaderViews.put((BASE_ITEM_TYPE_HEADER + mHeaderViews.size()), view);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private int getRealItemCount() {
        return mInnerAdapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header types are checked first, so an inner view type of 100000 or more that equals a
        // header key would get the header view instead.
        if (mHeaderViews.get(viewType) != null) {
            return new HeaderViewHolder(mHeaderViews.get(viewType));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            // For example, with two headers, position 1 returns 100001 and position 2 becomes
            // inner position 0.
            return mHeaderViews.keyAt(position);
        }
        return mInnerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders already hold their finished view, so there is nothing to bind.
        if (isHeaderViewPos(position)) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getRealItemCount();
    }
}
