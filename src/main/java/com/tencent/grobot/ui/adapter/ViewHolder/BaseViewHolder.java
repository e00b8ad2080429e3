package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder for one item of type T; subclasses pick the layout and fill it in bindData.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected int viewHolderType;
    protected OnItemClickListener clickListener;

    /*****************************************************************
     * 构造方法
     * @param context 上下文
     * @param parent 父控件
     * @param layoutResId 用于解析的布局文件id
     * @param type 这个holder对应的数据类型
     * @param listener 点击事件处理接口
     *****************************************************************/
    public BaseViewHolder(Context context, ViewGroup parent,
                          @LayoutRes int layoutResId, int type, OnItemClickListener listener) {
        // Inflated against parent only for its layout params, not attached. RecyclerView adds item
        // views itself, and a view that already has a parent cannot be added again.
        super(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        viewHolderType = type;
        clickListener = listener;
    }

    /***********************************************************************
     * 贴数据
     * @param data 数据
     *****************************************************************/
    public abstract void bindData(T data);

    /**
     * Hands a click on the row to the listener, when the holder has one, with the row's position,
     * this holder's type and the data.
     */
    protected void listenForClick(final T data) {
        if (clickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, getAdapterPosition(), viewHolderType, data);
                }
            });
        }
    }

    /**
     * Receives clicks from holders that were given a listener; ChatAdapter gives timestamp holders
     * none.
     */
    public interface OnItemClickListener {
        /*********************************************************************
         * 点击事件处理
         * @param v 点击的view
         * @param position 点击的数据位置
         * @param hashCode 数据类型
         * @param data 数据
         ********************************************************************/
        void onItemClick(View v, int position, int hashCode, Object data);
    }
}
