/*
 * Inflates a bottom bar with back and refresh buttons and a four-option radio group, forwarding
 * each to a Listener given through setListener. The radio handler turns the checked id into an
 * index from 0 to 3 before calling onRadioChange. All handlers drop the event with a debug log if
 * no listener is set, and the default selection made in the constructor is always dropped this way
 * because setListener cannot have run yet.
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

public class OrderListBottom extends RelativeLayout {

    private final String TAG = "OrderListBottom";
    private Context mContext;
    private View rootView;
    private Listener mListener;

    public OrderListBottom(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        rootView = LayoutInflater.from(context).inflate(
                R.layout.order_list_bottom,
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

        // Declared final so the anonymous listener below can compare the reporting group against
        // it.
        final RadioGroup radio_group = rootView.findViewById(R.id.radio_group_0);

        radio_group.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Events from any group other than this one are ignored.
                        if (group != radio_group) {
                            return;
                        }

                        if (mListener == null) {
                            Log.d(TAG, "initView: Listener未初始化");
                            return;
                        }

                        // Each matching id overwrites the default: radio_0_2 gives 2 and radio_0_3
                        // gives 3, while radio_0_0 or an unmatched id leaves 0.
                        int row = 0;

                        if (checkedId == R.id.radio_0_1)
                            row = 1;

                        if (checkedId == R.id.radio_0_2)
                            row = 2;

                        if (checkedId == R.id.radio_0_3)
                            row = 3;

                        mListener.onRadioChange(row);
                    }
                });

        // Fires the change callback during construction, when no listener exists, so the host sees
        // no event for index 0.
        radio_group.check(R.id.radio_0_0);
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
