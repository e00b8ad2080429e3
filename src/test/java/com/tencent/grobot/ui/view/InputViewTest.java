/*
 * Exercises InputView as an activity's content view. Text sent by the send button or the
 * keyboard's send action reaches the game through a Handler as a Message whose obj is a
 * QueryParam. setUp installs a handler that records copies of those messages. send() types, clicks
 * send, runs the main looper and returns the first recorded QueryParam, or null when nothing was
 * sent.
 */
package com.tencent.grobot.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.grobot.R;
import com.tencent.grobot.presenter.jce.AssocQuestion;
import com.tencent.grobot.ui.dialog.PhotoBrowsingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputViewTest {
    private final List<Message> sent = new ArrayList<>();
    private Activity activity;
    private InputView inputView;
    private EditText field;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        inputView = new InputView(activity);
        activity.setContentView(inputView);
        inputView.setMainHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept
                // rather than the message itself.
                sent.add(Message.obtain(msg));
            }
        });
        field = inputView.findViewById(R.id.container_inputView);
    }

    private InputView.QueryParam send(String text) {
        sent.clear();
        field.setText(text);
        inputView.findViewById(R.id.container_send).performClick();
        ShadowLooper.idleMainLooper();
        // The field is cleared after every press of send, whether or not a message went out.
        assertEquals("", field.getText().toString());
        return sent.isEmpty() ? null : (InputView.QueryParam) sent.get(0).obj;
    }

    private static AssocQuestion hint(String question, String id) {
        AssocQuestion hint = new AssocQuestion();
        hint.question = question;
        hint.question_id = id;
        return hint;
    }

    @Test
    public void typedQuestionGoesToTheHandler() {
        // Leading and trailing spaces are trimmed; a typed question carries an empty id and robot
        // type 0.
        InputView.QueryParam param = send("  how do I level up  ");
        assertEquals(1001, sent.get(0).what);
        assertEquals("how do I level up", param.question);
        assertEquals("", param.questionId);
        assertEquals(0, param.robotType);

        sent.clear();
        field.setText("by keyboard");
        // The keyboard's send action sends just as the button does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ShadowLooper.idleMainLooper();
        assertEquals("by keyboard", ((InputView.QueryParam) sent.get(0).obj).question);

        sent.clear();
        // The container_flow button posts a message with its own what value and no typed text.
        inputView.findViewById(R.id.container_flow).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1003, sent.get(0).what);
    }

    @Test
    public void emptyFieldSendsTheHintsInTurn() {
        // Entries that are not an AssocQuestion, like the string here, are skipped. The first
        // empty send uses first? with its id and robot type 6, the field's hint then shows
        // second?, and later sends go to second? and back to first?.
        inputView.setHintSource(new ArrayList<>(Arrays.asList(hint("first?", "q1"), "not a hint", hint("second?", "q2"))));
        InputView.QueryParam first = send("");
        assertEquals("first?", first.question);
        assertEquals("q1", first.questionId);
        assertEquals(6, first.robotType);
        assertEquals("second?", field.getHint().toString());
        assertEquals("second?", send("").question);
        assertEquals("first?", send("").question);
        // With an empty hint source, an empty field sends nothing.
        inputView.setHintSource(new ArrayList<>());
        assertNull(send(""));
    }

    @Test
    public void emptyFieldWithoutHintToastsAndSendsNothing() {
        // A field holding only a space counts as empty.
        assertNull(send(" "));
        assertEquals("Please enter a question", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugCommandSetsTheLogSwitchAndSendsNothing() {
        // The open command is consumed without a message; after it, dismissing a dialog writes one
        // log line under the TGClubVDialog tag.
        assertNull(send("xy_debug_log:open"));
        new PhotoBrowsingDialog(activity).dismissCustomDialog();
        assertEquals(1, ShadowLog.getLogsForTag("TGClubVDialog").size());
        // After the close command, dismissing another dialog adds no line, so the count for the
        // test stays at 1.
        assertNull(send("xy_debug_log:close"));
        new PhotoBrowsingDialog(activity).dismissCustomDialog();
        assertEquals(1, ShadowLog.getLogsForTag("TGClubVDialog").size());
    }
}
