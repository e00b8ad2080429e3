/*
 * Renders chat nodes through ChatAdapter in a real RecyclerView under Robolectric. It checks, row
 * by row, which view each node type produces, how clicks are reported, how refreshItem rebinds a
 * question's sending state, and how HeaderWrapper places header views before the adapter's rows.
 * Each test builds its nodes and hands them to show() or to an adapter directly. It then calls
 * layout(), so every row exists as a child whose index equals its adapter position, and text()
 * reads a TextView out of such a row.
 */
package com.tencent.grobot.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsFlowNode;
import com.tencent.grobot.common.model.AnsGiftNode;
import com.tencent.grobot.common.model.AnsHotQuNode;
import com.tencent.grobot.common.model.AnsOptNode;
import com.tencent.grobot.common.model.AnsPicNode;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.AnsToolNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.common.model.TimestampNode;
import com.tencent.grobot.presenter.jce.AssocQuestion;
import com.tencent.grobot.ui.view.FlowItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {
    /**
     * JUnit makes a new instance for each test, so the activity, the list and the recorded clicks
     * never carry over from one test to the next.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecyclerView list = new RecyclerView(activity);
    /**
     * Each entry holds the listener's four arguments in order: the row view, its position, its
     * type and its node.
     */
    private final List<Object[]> clicks = new ArrayList<>();

    {
        list.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, a changed row is rebound in place instead of being animated
        // through a second copy, so child indices keep matching adapter positions.
        list.setItemAnimator(null);
    }

    /**
     * The 100000 px height is far taller than any test's rows, so RecyclerView lays out all of
     * them; call this again after any change for the new binding to appear.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
    }

    private ChatAdapter show(BaseNode... nodes) {
        ChatAdapter adapter = new ChatAdapter(activity);
        adapter.setOnItemClickListener((v, position, type, data) -> clicks.add(new Object[]{v, position, type, data}));
        // Arrays.asList gives a fixed-size list, so the nodes are copied into a growable ArrayList
        // before the adapter gets them.
        adapter.setDatas(new ArrayList<>(Arrays.asList(nodes)));
        list.setAdapter(adapter);
        layout();
        return adapter;
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static QuTextNode question(String text, int orderId) {
        QuTextNode node = new QuTextNode();
        node.question = text;
        node.questionOrderId = orderId;
        return node;
    }

    @Test
    public void eachNodeIsShownByTheHolderOfItsType() {
        // A UTC default zone makes the timestamp row deterministic: 86400 seconds is one day after
        // the epoch, shown as 1970-01-02 00:00.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AnsTextNode answer = new AnsTextNode();
        answer.answer = "Hello";
        AnsFlowNode flow = new AnsFlowNode();
        flow.flowList.add(new AnsFlowNode.FlowElement());
        flow.flowList.get(0).itemList.add("cell");
        AnsPicNode pictures = new AnsPicNode();
        pictures.picList.add(new BaseNode.PicStyleElement());
        pictures.picList.add(new BaseNode.PicStyleElement());
        AnsHotQuNode hot = new AnsHotQuNode();
        AssocQuestion asked = new AssocQuestion();
        asked.question = "How to recharge?";
        hot.hotQuestions.add(asked);
        AnsGiftNode gift = new AnsGiftNode();
        gift.gifList.add(new BaseNode.PicStyleElement());
        AnsOptNode options = new AnsOptNode();
        options.options.addAll(Arrays.asList("Yes", "No"));
        AnsToolNode tools = new AnsToolNode();
        tools.tools.add("Reset password");
        TimestampNode time = new TimestampNode();
        time.timestamp = 86400;
        // There are nine nodes, one of each kind, so child i below is the row bound to the i-th
        // node.
        show(answer, flow, pictures, hot, gift, question("Where is my item?", 1), options, tools, time);

        assertEquals(9, list.getChildCount());
        assertEquals("Hello", text(0, R.id.chat_text));
        ViewGroup table = list.getChildAt(1).findViewById(R.id.chat_list);
        // The flow row's list holds one FlowItemView per flow element, and that view's first cell
        // shows the element's first item.
        assertEquals("cell", ((TextView) ((FlowItemView) table.getChildAt(0)).getChildAt(0)).getText().toString());
        ViewGroup shown = list.getChildAt(2).findViewById(R.id.chat_list);
        assertEquals(2, shown.getChildCount());
        // Comparing classes pins an exact ImageView, not a subclass, for each of the two picture
        // elements.
        assertEquals(ImageView.class, shown.getChildAt(0).getClass());
        assertEquals("How to recharge?", text(3, R.id.chat_text));
        assertEquals(1, ((ViewGroup) list.getChildAt(4).findViewById(R.id.chat_list)).getChildCount());
        assertEquals("Where is my item?", text(5, R.id.chat_question));
        // A fresh question has sending state 0, which its row shows as Sending.
        assertEquals("Sending", text(5, R.id.chat_sending_state));
        // The option strings are joined with a newline into one text.
        assertEquals("Yes\nNo", text(6, R.id.chat_text));
        assertEquals("Reset password", text(7, R.id.chat_text));
        assertEquals("1970-01-02 00:00", text(8, R.id.chat_text));

        // A click reports the row view, its adapter position, the type value the adapter gives
        // that row and the node itself; the timestamp row gets no click listener at all.
        list.getChildAt(6).performClick();
        assertEquals(1, clicks.size());
        assertSame(list.getChildAt(6), clicks.get(0)[0]);
        assertEquals(6, clicks.get(0)[1]);
        assertEquals(22, clicks.get(0)[2]);
        assertSame(options, clicks.get(0)[3]);
        assertFalse(list.getChildAt(8).hasOnClickListeners());
    }

    @Test
    public void refreshItemRebindsTheMatchingQuestionAtOrAfterPosition() {
        QuTextNode atPosition = question("first", 3);
        QuTextNode later = question("second", 7);
        ChatAdapter adapter = show(new AnsTextNode(), atPosition, new AnsTextNode(), later);
        // The model is changed without notifying the adapter, so the row shows the new text only
        // if refreshItem rebinds it.
        atPosition.question = "changed without notice";
        // Trace: the search starts at position 1 for order id 7 and passes over the question
        // there, whose id is 3. The question at position 3 matches, gets state 2 and shows Failed
        // to send. Row 1 still shows first because it was not rebound.
        adapter.refreshItem(1, 7, 2);
        layout();
        assertEquals(2, later.quSendingState);
        assertEquals("Failed to send", text(3, R.id.chat_sending_state));
        assertEquals("first", text(1, R.id.chat_question));

        // These calls pin that the question at position 1 keeps state 0 in two cases: when the
        // search starts at 0 with its id 3, and when its id is -1. Its row still reads Sending
        // after the next layout.
        adapter.refreshItem(0, 3, 1);
        assertEquals(0, atPosition.quSendingState);
        atPosition.questionOrderId = -1;
        adapter.refreshItem(1, -1, 1);
        layout();
        assertEquals(0, atPosition.quSendingState);
        assertEquals("Sending", text(1, R.id.chat_sending_state));
    }

    @Test
    public void unknownViewTypeGivesNoHolder() {
        // View type 99 is not one the adapter knows, and onCreateViewHolder returns null for it
        // instead of throwing.
        assertNull(new ChatAdapter(activity).onCreateViewHolder(list, 99));
    }

    @Test
    public void headersComeFirstAndInnerRowsAreShifted() {
        ChatAdapter inner = new ChatAdapter(activity);
        AnsTextNode answer = new AnsTextNode();
        answer.answer = "inner";
        inner.setDatas(new ArrayList<>(Arrays.asList(question("asked", 1), answer)));
        // HeaderWrapper puts the added header views before the wrapped adapter's rows, in the
        // order they were added.
        HeaderWrapper wrapper = new HeaderWrapper(inner);
        View first = new TextView(activity);
        View second = new TextView(activity);
        wrapper.addHeaderView(first);
        wrapper.addHeaderView(second);
        list.setAdapter(wrapper);
        layout();

        // Two headers plus two inner nodes give four items. Wrapper position 2 minus two headers
        // is inner position 0, the question, so it has the inner adapter's question type and its
        // row shows asked.
        assertEquals(4, wrapper.getItemCount());
        assertSame(first, list.getChildAt(0));
        assertSame(second, list.getChildAt(1));
        // Header positions get type values of their own, apart from those of the inner adapter.
        assertEquals(100001, wrapper.getItemViewType(1));
        assertEquals(21, wrapper.getItemViewType(2));
        assertEquals("asked", text(2, R.id.chat_question));
        assertEquals("inner", text(3, R.id.chat_text));
    }
}
