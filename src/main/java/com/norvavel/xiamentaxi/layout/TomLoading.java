/*
 * A loading overlay whose label comes from the title_text attribute and whose background text view
 * pops in with a scale animation each time the overlay becomes visible.
 */
package com.norvavel.xiamentaxi.layout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.norvavel.xiamentaxi.R;

public class TomLoading extends RelativeLayout {
    private final String TAG = "TomLoading";
    private View rootView;
    private AppCompatTextView loadtextboxbg;

    public TomLoading(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.tom_loading, this, true);
        initView(context, attrs);
    }

    /**
     * Also runs when an ancestor's visibility changes, so showing the overlay again replays the
     * animation.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            playAni();
        }
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TomLoading);
        AppCompatTextView loadtextbox = rootView.findViewById(R.id.loadtextbox);
        loadtextboxbg = rootView.findViewById(R.id.loadtextboxbg);
        // Read before recycle; a missing or empty attribute keeps the layout's own text.
        String loading_text = array.getString(R.styleable.TomLoading_title_text);
        array.recycle();
        if (loading_text != null && !loading_text.equals("")) {
            loadtextbox.setText(loading_text);
        }
    }

    private void playAni() {
        // Both axes pass through 0.1, 0.2 and 0.3 to 1 with the same settings, so the background
        // grows evenly.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this.loadtextboxbg, "scaleX",0.1f,0.2f,0.3f, 1f);
        animation(animatorX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this.loadtextboxbg, "scaleY",0.1f,0.2f,0.3f, 1f);
        animation(animatorY);
    }

    private void animation(ObjectAnimator animator) {
        // A repeat count of 1 means two runs, 800 ms in all at 400 ms each; with the default
        // restart mode the second run starts again from 0.1.
        animator.setRepeatCount(1);
        animator.setDuration(400);
        animator.start();
    }
}
