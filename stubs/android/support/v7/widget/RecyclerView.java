package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView (kept under its obfuscated names): a plain
 * vertical list that makes and binds one holder per row of its adapter (a_2) and rebinds the
 * rows the adapter reports changed. w is the row holder.
 */
public class RecyclerView extends LinearLayout {
    private a_2 adapter;
    private final List<w> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        adapter.lists.add(this);
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            w holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holders.add(holder);
            addView(holder.itemView);
            rebind(i);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        w holder = holders.get(position);
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    public abstract static class a_2<VH extends w> {
        final List<RecyclerView> lists = new ArrayList<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView list : lists) {
                list.rebind(position);
            }
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView list : lists) {
                list.rebuild();
            }
        }
    }

    public abstract static class w {
        public final View itemView;
        int position = -1;

        public w(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }
}
