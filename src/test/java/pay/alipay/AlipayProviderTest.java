/*
 * Verifies the Alipay PayProvider that PayManager builds from the remote pay_config. It checks
 * which positions are sold, the price reported, the signed order handed to PayTask, and how
 * PayTask.resultStatus maps to paid or unpaid. The test makes an RSA key pair, stores the private
 * key in the config, reads the order back from the PayTask log, and verifies the signature with
 * the public key over the sorted parameters minus sign.
 */
package pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pay.PayManager;
import pay.PayProvider;

/** Alipay through the provider the application registers, with the pay_config of the remote config. */
@RunWith(RobolectricTestRunner.class)
public class AlipayProviderTest {

    @After
    public void tearDown() {
        // resultStatus is static, so the paid status set at the end of the test is undone here for
        // later tests.
        PayTask.resultStatus = "6001";
    }

    private static Boolean pay(PayProvider provider, String position) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The result stays null until the provider reports, and the loop polls for that.
        provider.pay(position, result::set);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // It can still be null if nothing was reported, and the assertFalse or assertTrue unboxing
        // it would then throw.
        return result.get();
    }

    @Test
    public void sellsItsProductsSignsTheOrderAndIsUnpaidUnlessAlipaySaysPaid() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JSONObject alipay = new JSONObject().put("appId", "2021000000000001")
                .put("privateKey", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT))
                .put("productList", new org.json.JSONArray().put(new JSONObject().put("position", "remove_ads")
                        .put("name", "Remove ads").put("description", "No more ads").put("price", 6)));
        // Written where the app reads its fetched remote values, under the "pay_config" key.
        activity.getSharedPreferences("remote_config", 0).edit()
                .putString("pay_config", new JSONObject().put("alipay_config", alipay).toString()).commit();
        PayManager payManager = PayManager.getInstance();

        // True for a position listed in productList and false for one that is not.
        assertTrue(payManager.checkPaid(activity, "remove_ads"));
        assertFalse(payManager.checkPaid(activity, "font_vip"));

        PayProvider provider = payManager.createProviders().get(0);
        provider.setActivity(activity);
        // The price 6 from the config is compared with a delta of 0.
        assertEquals(6, provider.getPrice("remove_ads"), 0);
        // With the default resultStatus the payment comes back false and the position is not
        // marked paid.
        assertFalse(pay(provider, "remove_ads"));
        assertFalse(payManager.isPaid(activity, "remove_ads"));

        // The first PayTask log line, minus its "payV2: " prefix, is the URL-encoded order string.
        String order = ShadowLog.getLogsForTag("PayTask").get(0).msg.substring("payV2: ".length());
        // TreeMap sorts the keys, so rebuilding the string from it gives sorted-key order; split
        // with limit 2 keeps any '=' that is part of a value.
        Map<String, String> params = new TreeMap<>();
        for (String pair : order.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        // Only sign is removed, so sign_type stays inside the content that was signed.
        byte[] sign = Base64.decode(params.remove("sign"), Base64.DEFAULT);
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(signed.toString().getBytes("UTF-8"));
        assertTrue(verifier.verify(sign));
        assertEquals("RSA2", params.get("sign_type"));
        JSONObject biz = new JSONObject(params.get("biz_content"));
        // The price 6 appears in the order as "6.00".
        assertEquals("6.00", biz.getString("total_amount"));
        assertEquals("Remove ads", biz.getString("subject"));

        // With "9000" the same call reports paid and PayManager records it.
        PayTask.resultStatus = "9000";
        assertTrue(pay(provider, "remove_ads"));
        assertTrue(payManager.isPaid(activity, "remove_ads"));
    }
}
