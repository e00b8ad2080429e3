/*
 * Checks how FlowItemView turns one flow element's items into a row of TextView cells. There is
 * one cell per item, each weighted from the given array, single-line with an end ellipsis. It also
 * checks what the row holds when the element or its list is null.
 */
package com.tencent.grobot.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.grobot.common.model.AnsFlowNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlowItemViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void oneWeightedSingleLineCellPerItem() {
        AnsFlowNode.FlowElement element = new AnsFlowNode.FlowElement();
        // A null item becomes a cell with empty text rather than being dropped.
        element.itemList = Arrays.asList("Level", "Reward", null);
        FlowItemView row = new FlowItemView(activity);
        // Two weights meet three items: the first cell takes 2 and the third, past the array,
        // takes 1. The row's weightSum is 3, the item count, here and again in the call with no
        // weights.
        row.refreshData(element, new float[]{2f, 1f}, false, true);
        assertEquals(3, row.getChildCount());
        assertEquals(3f, row.getWeightSum(), 0f);
        TextView first = (TextView) row.getChildAt(0);
        assertEquals("Level", first.getText().toString());
        assertEquals("", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(2f, ((LinearLayout.LayoutParams) first.getLayoutParams()).weight, 0f);
        assertEquals(1f, ((LinearLayout.LayoutParams) row.getChildAt(2).getLayoutParams()).weight, 0f);
        assertEquals(1, first.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, first.getEllipsize());
        assertEquals(0xFF666666, first.getCurrentTextColor());

        FlowItemView portrait = new FlowItemView(activity);
        // With the third argument true and no weights, the first cell is left blank and drawn in
        // 0xFF333333 instead of 0xFF666666.
        portrait.refreshData(element, null, true, true);
        assertEquals(3f, portrait.getWeightSum(), 0f);
        TextView hidden = (TextView) portrait.getChildAt(0);
        assertEquals("", hidden.getText().toString());
        assertEquals(0xFF333333, hidden.getCurrentTextColor());
    }

    @Test
    public void nullElementOrListAddsNothing() {
        FlowItemView row = new FlowItemView(activity);
        // Neither a null element nor an element whose list is null adds any cell.
        row.refreshData(null, null, false, false);
        AnsFlowNode.FlowElement element = new AnsFlowNode.FlowElement();
        element.itemList = null;
        row.refreshData(element, null, false, false);
        assertEquals(0, row.getChildCount());
    }
}
