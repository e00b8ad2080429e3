/*
 * A chat input bar inflated from a layout that sends either typed text or the current suggested
 * question to a host Handler. The send button and the keyboard's send or done action both go
 * through sendMessage, which posts message 1001 carrying a QueryParam. The flow button posts 1003.
 * setMainHandler must be called first; while handler is null, sends are dropped silently, though
 * the input is still cleared. setHintSource loads the suggestions shown as the hint, and sending
 * empty input submits the current suggestion and moves on to the next.
 */
package com.tencent.grobot.ui.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.grobot.DeviceUtils;
import com.tencent.grobot.R;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.presenter.jce.AssocQuestion;

import java.util.ArrayList;

public class InputView extends RelativeLayout{
    private Button sendBtn;

    private EditText inputText;
    private View flowBtn;

    /**
     * This stays null until setMainHandler is called; every send path checks it.
     */
    private Handler handler = null;

    /**
     * Only setHintSource fills this list, and it holds only non-null AssocQuestion entries.
     */
    ArrayList<AssocQuestion> hintSoucrce = new ArrayList<>();
    /**
     * The suggestion shown as the input hint, which an empty send submits.
     */
    private AssocQuestion currentQuery = null;

    public void setMainHandler(Handler handler){
        this.handler = handler;
    }

    public InputView(Context context) {
        this(context, null);
    }
    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildSubview();
    }

    private void buildSubview() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.input_view_layout, this);
        inputText = view.findViewById(R.id.container_inputView);
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND){
                    sendMessage();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for it still runs.
                return false;
            }
        });
        flowBtn = view.findViewById(R.id.container_flow);
        flowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(handler!=null) {
                    // 1003: show the flow page
                    handler.sendMessage(handler.obtainMessage(1003,"自助工具"));
                }
            }
        });
        sendBtn = view.findViewById(R.id.container_send);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Null and non-AssocQuestion entries are dropped. If nothing remains, currentQuery and the
     * shown hint are cleared.
     */
    public void setHintSource(ArrayList<? extends Object> sources){
        hintSoucrce.clear();
        if(sources!=null){
            for(Object obj: sources){
                if(obj!=null && obj instanceof AssocQuestion){
                    hintSoucrce.add(((AssocQuestion)obj));
                }
            }
        }
        if(hintSoucrce.size()>0) {
            currentQuery = hintSoucrce.get(0);
            if (currentQuery != null) {
                inputText.setHint(currentQuery.question);
            }
        } else {
            currentQuery = null;
            inputText.setHint(null);
        }
    }

    private void sendMessage() {
        String question = inputText.getText().toString().trim();
        String qid = "";
        int robotType = 0;
        // The box is cleared before the debug check, so command strings are removed too.
        inputText.setText("");
        // A recognised debug command is handled locally and never sent.
        if(checkDebug(question)){
            return;
        }
        if(TextUtils.isEmpty(question) && currentQuery == null){
            ToastUtils.getInstance().showTextToast(getContext(), getContext().getString(R.string.toast_send_empty_message),Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(question) && currentQuery != null){
            question = currentQuery.question;
            qid = currentQuery.question_id;
            // A suggested question is sent with its question_id and robotType 6; typed text keeps
            // an empty id and 0.
            robotType = 6;
            // The next suggestion is shown as the hint before this one is posted.
            switchToNextQuery();
        }
        if(handler!=null){
            // QueryParam is an inner class, so each instance is tied to this InputView.
            QueryParam param = new QueryParam();
            param.questionId = qid;
            param.question = question;
            param.robotType = robotType;
            // 1001: send a chat text query
            handler.sendMessage(handler.obtainMessage(1001,param));
        }
    }

    private void switchToNextQuery() {
        if(currentQuery!=null) {
            // indexOf compares with equals. With three suggestions, position 2 wraps to 0, and a
            // missing entry (−1) also restarts at 0.
            int pos = hintSoucrce.indexOf(currentQuery);
            int nextPos = 0;
            if (pos >= 0 && pos < hintSoucrce.size() - 1) {
                nextPos = pos + 1;
            }
            currentQuery = hintSoucrce.get(nextPos);
            if (currentQuery != null) {
                inputText.setHint(currentQuery.question);
            }
        }
    }

    private boolean checkDebug(String question){
        if(!TextUtils.isEmpty(question)){
            // Commands must match exactly after trimming; anything else returns false and is sent
            // as a question.
            if(question.equals("xy_debug_log:open")){
                TLog.setDebugSwitch(true);
                return true;
            }else if(question.equals("xy_debug_log:close")){
                TLog.setDebugSwitch(false);
                return true;
            }else if(question.equals("xy_debug_server:open")){
                TLog.setServerDebug(true);
                return true;
            }else if(question.equals("xy_debug_server:close")){
                TLog.setServerDebug(false);
                return true;
            }else if(question.equals("xy_debug_show:ver")){
                Log.e("SDKINFO", DeviceUtils.getVersion());
                return true;
            }
        }
        return false;
    }

    public class QueryParam{
        public String questionId = "";
        public String question = "";
        public int robotType = 0;
    }

    public void setMargin(int margin){
        // Only the left margin changes. Nothing happens while the params are null, and the cast
        // throws if the parent's params are not MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        if(lp!=null){
            lp.leftMargin = margin;
            setLayoutParams(lp);
        }
    }
}
