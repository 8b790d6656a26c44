package com.norvavel.xiamentaxi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Entry point for WeChat SDK callbacks; handleIntent in onCreate passes the incoming intent to
 * onReq or onResp on this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static String TAG = "WXEntryActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        Log.d(TAG, "onCreate: ");
        final String APP_ID = "YOUR_WX_APP_ID";
        // handleIntent runs on every launch, so each callback intent WeChat starts this activity
        // with is dispatched here.
        final IWXAPI api = WXAPIFactory.createWXAPI( this, APP_ID, false );
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq: ");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: " + resp);
        // Only payment responses are handled. ERR_OK is success; every other code, errors as
        // well as a user cancel, shows the cancelled toast.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(WXEntryActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(WXEntryActivity.this, "支付取消", Toast.LENGTH_LONG).show();
            }
        }
        // The callback screen closes once the response is handled, so WeChat returns to the app.
        finish();
    }
}
