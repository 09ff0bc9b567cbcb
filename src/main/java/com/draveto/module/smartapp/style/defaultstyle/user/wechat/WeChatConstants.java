package com.draveto.module.smartapp.style.defaultstyle.user.wechat;

/**
 * WeChat OpenSDK settings.
 */
public class WeChatConstants {

    /**
     * The app's id on the WeChat Open Platform: the setting (string resource) wechat_app_id, read by
     * QXWXPayEntryActivity before the entry screen registers with WeChat.
     */
    public static String APP_ID;
}
