package com.draveto.module.smartapp.app;

import android.os.Bundle;

import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.wechat.WXPayEntryActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.wechat.WeChatConstants;

/**
 * The app's WeChat pay result screen: the default-style one, with the app's WeChat id setting.
 */
public class QXWXPayEntryActivity extends WXPayEntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WeChatConstants.APP_ID = getString(R.string.wechat_app_id);
        super.onCreate(savedInstanceState);
    }
}
