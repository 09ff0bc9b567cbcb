/*
 * Opens WXPayEntryActivity with a payment result delivered the way WeChat delivers it, and checks
 * that a successful payment sends one local broadcast while a cancelled one sends none, with the
 * activity finishing in both cases. payResult builds the intent through the OpenSDK's
 * MMessageActV2 channel and takes it off the application's started-activity queue. A receiver
 * registered on LocalBroadcastManager counts the broadcasts.
 */
package com.dorvitix.manager.font.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** The intent WeChat sends back after a payment, built with the OpenSDK's own message channel. */
    private static Intent payResult(Application app, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes errCode and the other response fields in the form the entry activity
        // reads back.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        // send starts an activity from the application instead of returning an intent, so the next
        // started activity on the shadow is the one just built.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void paidResultBroadcastsTheStatusChangeAndCancelledSendsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // AtomicInteger lets the anonymous receiver update a count that the test reads.
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED"));

        // errCode 0 means success, so the count becomes 1.
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(app, 0)).setup().get();
        assertEquals(1, broadcasts.get());
        assertTrue(paid.isFinishing());

        // -2 is the OpenSDK's user-cancel code; the count staying at 1 shows no second broadcast
        // was sent.
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(app, -2)).setup().get();
        assertEquals(1, broadcasts.get());
        assertTrue(cancelled.isFinishing());
    }
}
