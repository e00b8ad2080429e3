package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager, kept under the obfuscated names the code uses:
 * a plain container that shows one page at a time, made by its adapter.
 */
public class ViewPager extends FrameLayout {
    /** The page change listener. */
    public interface f {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<f> listeners = new ArrayList<>();
    private p adapter;
    private int currentItem;
    private Object currentPage;
    private int currentPagePosition;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(p adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        currentItem = 0;
        rebuild();
    }

    public void addOnPageChangeListener(f listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        boolean changed = item != currentItem;
        currentItem = item;
        rebuild();
        if (changed) {
            for (f listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    void rebuild() {
        if (currentPage != null) {
            adapter.destroyItem(this, currentPagePosition, currentPage);
            currentPage = null;
        }
        if (adapter != null && currentItem < adapter.getCount()) {
            currentPagePosition = currentItem;
            currentPage = adapter.instantiateItem(this, currentItem);
            adapter.setPrimaryItem(this, currentItem, currentPage);
        }
    }
}
