/*
 * Builds one horizontal row of a flow table: each string in a FlowElement's itemList becomes a
 * single-line, weighted TextView. refreshData sets the weight sum from the given weights, or from
 * the item count, and appends cells without removing existing children. buildTexiView styles each
 * cell by orientation, and may leave its text blank.
 */
package com.tencent.grobot.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.common.model.AnsFlowNode;

public class FlowItemView extends LinearLayout {

    public FlowItemView(Context context){
        this(context, null);
    }
    public FlowItemView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void refreshData(AnsFlowNode.FlowElement newElement, float[] weights, boolean portrait, boolean needHideFirstChild) {
        if(newElement == null || newElement.itemList == null){
            return;
        }
        // With no weights, every cell gets weight 1, so three items give a sum of 3 and equal
        // thirds.
        float sum =0;
        if(weights!=null) {
            for (float weight : weights) {
                sum += weight;
            }
        }else{
            sum = newElement.itemList.size();
        }
        setWeightSum(sum);
        for (int j = 0; j < newElement.itemList.size(); j++) {
            String col = newElement.itemList.get(j);
            if (col == null) {
                // A null entry becomes an empty cell, so column positions are kept.
                col = "";
            }
            // Items past the end of the weights array get weight 1.
            TextView textView = buildTexiView(col, portrait, weights!=null && j < weights.length ? weights[j] : 1f, needHideFirstChild);
            addView(textView);
        }
    }

    private TextView buildTexiView(String text, boolean portrait,float weight,boolean needHideFirstChild){
        TextView textView = new TextView(getContext());
        // A width of 0 with a weight lets the cell take its share of the weight sum; the height is
        // fixed at 25 dp.
        LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(0, ViewUtils.dip2px(getContext(), 25), weight);
        textView.setLayoutParams(linearLayoutParams);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setPadding(ViewUtils.dip2px(getContext(), 10), 0, 0, 0);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (portrait) {
            textView.setTextColor(getContext().getResources().getColor(R.color.chat_flow_title_color));
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.chat_flow_item_text_color));
            textView.setTextIsSelectable(true);
        }
        textView.setTextSize(11);
        // The text is set unless both portrait and needHideFirstChild are true. In that case every
        // cell stays blank but still takes its width.
        if (!portrait || !needHideFirstChild) {
            textView.setText(text);
        }

        return textView;
    }
}
