/*
 * A confirmation box built from an inflated layout, whose title, subtitle, button texts and cancel
 * visibility come from XML attributes read once in the constructor. Taps on the background, the
 * cancel area and the confirm area go to one listener set through setOnClickListner. Each click
 * handler reads the listener field only when it fires, so the listener can be attached after
 * inflation.
 */
package com.norvavel.xiamentaxi.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.norvavel.xiamentaxi.R;

public class TomConfirm extends RelativeLayout {
    private String TAG = "TomConfirm";
    private View rootView;
    /**
     * Callbacks for the three tap targets: onConfirm for the confirm area, onCancel for the cancel
     * area and onBgClick for the surrounding container.
     */
    public interface OnClickListner {
        void onConfirm();
        void onCancel();
        void onBgClick();
    }

    private OnClickListner onClickListner;

    public void setOnClickListner(OnClickListner onClickListner) {
        this.onClickListner = onClickListner;
    }

    public TomConfirm(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view itself, so lookups through rootView
        // and through findViewById reach the same children; initType relies on this having run
        // first.
        rootView = LayoutInflater.from(context).inflate(R.layout.tom_confirm, this, true);
        initType(context, attrs);
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initType (Context context, @Nullable AttributeSet attrs) {
        // Each text attribute replaces the layout's own text only when it is present and
        // non-empty; a missing attribute yields null and the layout's default stays.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TomConfirm);

        String title = array.getString(R.styleable.TomConfirm_TC_title_text);
        if (title != null && !title.equals("")) {
            AppCompatTextView title_box = rootView.findViewById(R.id.title_box);
            title_box.setText(title);
        }
        String sub_text = array.getString(R.styleable.TomConfirm_TC_sub_text);
        if (sub_text != null && !sub_text.equals("")) {
            AppCompatTextView sub_box = rootView.findViewById(R.id.sub_box);
            sub_box.setText(sub_text);
        }
        String cancel_text = array.getString(R.styleable.TomConfirm_TC_cancel_text);
        if (cancel_text != null && !cancel_text.equals("")) {
            AppCompatTextView cancel_text_box = rootView.findViewById(R.id.cancel_text_box);
            cancel_text_box.setText(cancel_text);
        }
        String confirm_text = array.getString(R.styleable.TomConfirm_TC_confirm_text);
        if (confirm_text != null && !confirm_text.equals("")) {
            AppCompatTextView confirm_text_box = rootView.findViewById(R.id.confirm_text_box);
            confirm_text_box.setText(confirm_text);
        }

        // Cancel stays visible unless TC_show_cancel is explicitly false; the array is recycled
        // right after this last read and must not be used afterwards.
        boolean showCancel = array.getBoolean(R.styleable.TomConfirm_TC_show_cancel, true);
        array.recycle();
        if (!showCancel) {
            findViewById(R.id.cancel_box).setVisibility(GONE);
        }

        View container = findViewById(R.id.container_box);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener bound, a short toast appears and the tap goes nowhere; the
                // cancel and confirm handlers repeat the same guard.
                if (onClickListner == null) {
                    Toast.makeText(getContext(), "请绑定onClickListner", Toast.LENGTH_SHORT).show();
                    return;
                }
                onClickListner.onBgClick();
            }
        });

        View cancelBox = findViewById(R.id.cancel_box);

        // If the cancel box was hidden above it still gets this handler, but a GONE view receives
        // no taps.
        cancelBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListner == null) {
                    Toast.makeText(getContext(), "请绑定onClickListner", Toast.LENGTH_SHORT).show();
                    return;
                }
                onClickListner.onCancel();
            }
        });

        View confirmBox = findViewById(R.id.confirm_box);

        confirmBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                if (onClickListner == null) {
                    Toast.makeText(getContext(), "请绑定onClickListner", Toast.LENGTH_SHORT).show();
                    return;
                }
                onClickListner.onConfirm();
            }
        });


    }


}
