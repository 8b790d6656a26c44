/*
 * Bottom bar that inflates its layout into this RelativeLayout and relays back, refresh and a
 * two-choice radio group to one Listener. Every handler checks for a listener and only logs when
 * none is set. The radio choice arrives as index 0 or 1, and the default choice set in the
 * constructor is never delivered because no listener can be set that early.
 */
package com.norvavel.xiamentaxi.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.norvavel.xiamentaxi.R;

public class TelOrderListBottom extends RelativeLayout {

    private final String TAG = "TelOrderListBottom";
    private Context mContext;
    private View rootView;
    private Listener mListener;

    public TelOrderListBottom(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Inflating with this as root and attachToRoot true makes the returned rootView this view.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.telorder_list_bottom,
                this, true);

        initView();
    }

    private void initView() {

        rootView.findViewById(R.id.back_button).setOnClickListener((v) -> {
            if (mListener == null) {
                Log.d(TAG, "initView: Listener未初始化");
                return;
            }
            mListener.onBack();
        });

        rootView.findViewById(R.id.fresh_button).setOnClickListener((v) -> {
            if (mListener == null) {
                Log.d(TAG, "initView: Listener未初始化");
                return;
            }
            mListener.onFresh();
        });

        RadioGroup radio_group = rootView.findViewById(R.id.radio_group_2);

        radio_group.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (mListener == null) {
                            Log.d(TAG, "initView: Listener未初始化");
                            return;
                        }

                        // radio_2_1 maps to 1; any other checked id stays at 0.
                        int row = 0;

                        if (checkedId == R.id.radio_2_1)
                            row = 1;

                        mListener.onRadioChange(row);
                    }
                });

        // The initial selection triggers the callback while mListener is null, so it only logs.
        radio_group.check(R.id.radio_2_0);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onBack();

        void onFresh();

        void onRadioChange(int radio);
    }

}
