/*
 * Custom waiting overlay that inflates tom_waiting, optionally replaces its text with the
 * title_text attribute, and plays a scale-up animation on the mask view as soon as it is built.
 */
package com.norvavel.xiamentaxi.layout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.norvavel.xiamentaxi.R;

public class TomWaiting extends RelativeLayout {
    private final String TAG = "TomWaiting";
    private View rootView;

    /**
     * The only constructor takes XML attributes, so the view is built from layouts rather than
     * created in code.
     */
    public TomWaiting(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.tom_waiting, this, true);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        //初始化属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TomLoading);
        AppCompatTextView loadtextbox = rootView.findViewById(R.id.loadtextbox);
        AppCompatTextView mask = rootView.findViewById(R.id.loadtextboxbg);
        // A null or empty title_text keeps the layout's own text.
        String text = array.getString(R.styleable.TomLoading_title_text);
        array.recycle();
        if (text != null && !text.equals("")) {
            loadtextbox.setText(text);
        }

        // The scaleX and scaleY animators start together with the same timing, so the mask grows
        // evenly in both directions from 0.1 to full size.
        animation(ObjectAnimator.ofFloat(mask, "scaleX", 0.1f, 0.2f, 0.3f, 1.0f));
        animation(ObjectAnimator.ofFloat(mask, "scaleY", 0.1f, 0.2f, 0.3f, 1.0f));
    }

    private void animation(ObjectAnimator animator) {
        // A repeat count of 1 makes each animation run twice, so 2 × 400 ms gives 800 ms in total.
        animator.setRepeatCount(1);
        animator.setDuration(400);
        animator.start();
    }
}
