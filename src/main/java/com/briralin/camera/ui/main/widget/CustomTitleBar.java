/*
 * Builds a three-part horizontal title bar in code and forwards its clicks. The constructor adds a
 * back label, a stretching title and an empty right label as children 0, 1 and 2, which tests
 * reach through getChildAt. The bar listens to all three parts, and onClick picks the listener
 * method by which view was tapped.
 */
package com.briralin.camera.ui.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briralin.camera.R;

/**
 * A title bar: the back button on the left, the title in the middle and a right part. Each part's
 * click goes to the matching TitleBarClickListener method.
 */
public class CustomTitleBar extends LinearLayout implements View.OnClickListener {

    public interface TitleBarClickListener {
        void onLeftClick();

        void onMiddleClick();

        void onRightClick();
    }

    private TextView leftView;
    private TextView middleView;
    private TextView rightView;
    private TitleBarClickListener listener;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        leftView = addPart(context.getString(R.string.back), 0);
        middleView = addPart("", 1);
        rightView = addPart("", 0);
    }

    /**
     * Weight 0 wraps the content, while weight 1 uses width 0 so the title takes all the width the
     * two sides leave.
     */
    private TextView addPart(String text, float weight) {
        TextView part = new TextView(getContext());
        part.setText(text);
        part.setGravity(Gravity.CENTER);
        // The padding is in raw pixels.
        part.setPadding(32, 0, 32, 0);
        part.setOnClickListener(this);
        addView(part, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.MATCH_PARENT, weight));
        return part;
    }

    public void setMiddleTitle(String title) {
        middleView.setText(title);
    }

    public void setTitleClickListener(TitleBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps made before setTitleClickListener are dropped.
        if (listener == null) {
            return;
        }
        // Views are matched by identity, so only these three parts can reach the listener.
        if (v == leftView) {
            listener.onLeftClick();
        } else if (v == middleView) {
            listener.onMiddleClick();
        } else if (v == rightView) {
            listener.onRightClick();
        }
    }
}
