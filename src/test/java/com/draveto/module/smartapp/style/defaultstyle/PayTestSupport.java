package com.draveto.module.smartapp.style.defaultstyle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Shared steps of the pay tests: the remote pay_config, waiting, reading a dialog. */
final class PayTestSupport {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a fetched remote "pay_config" whose Alipay products sell each position at 6. */
    static void sell(String... positions) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        StringBuilder products = new StringBuilder();
        for (String position : positions) {
            products.append(products.length() > 0 ? "," : "").append("{\"position\":\"").append(position)
                    .append("\",\"name\":\"VIP\",\"description\":\"Unlock\",\"price\":6}");
        }
        remoteConfig("pay_config", "{\"alipay_config\":{\"appId\":\"2021000000000000\",\"privateKey\":\""
                + key + "\",\"productList\":[" + products + "]}}");
    }

    /** Stores a value as RemoteConfig does once it has fetched it. */
    static void remoteConfig(String key, String value) {
        app().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the Alipay provider has reported a payment that did not go through. */
    static void waitForUnpaid() throws InterruptedException {
        waitFor(() -> ShadowLog.getLogsForTag("alipay").stream().anyMatch(l -> l.msg.startsWith("pay failed")));
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
