/*
 * Receives payment callbacks that the WeChat SDK delivers to this activity, both at launch and
 * through onNewIntent, and dispatches them to onReq or onResp. A successful pay response is
 * announced inside the app through a local broadcast. Errors and cancellations are only logged,
 * and only in debug builds. The activity finishes after each response it receives.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object is created on the application context and registered under
        // WeChatConstants.APP_ID before any intent is handed to it.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        wxApi.registerApp(WeChatConstants.APP_ID);

        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            // Any exception thrown while parsing the launch intent is printed, not propagated.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before that delivery is
        // parsed.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Pay requests are only logged, and only in debug builds. No other request type is
        // handled.
        if (baseReq instanceof PayReq) {
            PayReq payReq = (PayReq) baseReq;
            if (AppConfig.getInstance().isDebug()) Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(payReq));
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses to the pay command are cast to PayResp. Any other type skips straight to
        // finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp payResp = (PayResp) resp;

            switch (resp.errCode) {
                case 0:
                    // 付款成功
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED"));
                    break;
                case -1:
                    // 支付出错
                    if (AppConfig.getInstance().isDebug()) Log.d(TAG, "WeChatPay onResp,  resp: " + new Gson().toJson(payResp));
                    break;
                case -2:
                    // 用户取消
                    if (AppConfig.getInstance().isDebug()) Log.d(TAG, "WeChatPay onResp,  user canceled");
                    break;
            }
        }
        // Runs for every response, whatever its type or error code.
        finish();
    }
}
