/*
 * Builds the fields of a payment request and two strings from them. buildParamMap fills a
 * key-sorted map. buildOrderParam turns that map into URL-encoded key=value pairs. sign computes a
 * signature over the same fields with unencoded values and returns it as one more pair. Both
 * string methods must get the same map instance, because the timestamp and trade number in it come
 * from the clock and a random number when the map is built, so a second buildParamMap call gives
 * different values. No state is kept between calls.
 */
package pay.alipay.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import pay.alipay.PayInfo;

/**
 * Builds the order string of an Alipay app payment ("alipay.trade.app.pay") and signs it with the
 * configured private key (PKCS#8, base64), RSA2 (SHA256withRSA) or RSA (SHA1withRSA).
 */
public class OrderUtil {

    /**
     * A TreeMap keeps the keys in alphabetical order, so buildOrderParam emits app_id,
     * biz_content, charset, method, sign_type, timestamp, version in that order without sorting
     * itself.
     */
    public static Map<String, String> buildParamMap(String appId, boolean rsa2, PayInfo.Product product) {
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("biz_content", buildBizContent(product));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the default time zone of the device, with Locale.US so the digits are
        // always ASCII.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /**
     * Returns the JSON text that becomes the biz_content value; it is stored raw in the map and
     * only URL-encoded when the order string is built.
     */
    private static String buildBizContent(PayInfo.Product product) {
        try {
            JSONObject biz = new JSONObject();
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // Always two decimals with a dot, because of Locale.US: a price of 9.5 gives "9.50".
            biz.put("total_amount", String.format(Locale.US, "%.2f", product.price));
            biz.put("subject", product.name);
            biz.put("body", product.description);
            // Fourteen clock digits followed by a random number from 0 to 99999 with no zero
            // padding, so the number is 15 to 19 digits long; two orders in the same second differ
            // only by the random part.
            biz.put("out_trade_no", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                    + new Random().nextInt(100000));
            return biz.toString();
        } catch (JSONException e) {
            // Unchecked, because putting plain strings into a fresh JSONObject is not expected to
            // fail.
            throw new IllegalStateException(e);
        }
    }

    /** key=urlencoded(value) pairs joined with "&". */
    public static String buildOrderParam(Map<String, String> params) {
        // Follows the map's own iteration order; with the TreeMap from buildParamMap that is
        // sorted by key, matching the order sign uses.
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(e.getKey() + "=" + encode(e.getValue()));
        }
        return join(pairs);
    }

    /**
     * Signs the key=value pairs sorted by key, raw values joined with "&", and returns the
     * "sign=urlencoded(signature)" pair; its value is empty when the key can't sign.
     */
    public static String sign(Map<String, String> params, String privateKey, boolean rsa2) {
        // Sorts the keys explicitly, so the signed text is in key order whatever Map type is
        // passed.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        List<String> pairs = new ArrayList<>();
        for (String key : keys) {
            // Values are used as stored, not URL-encoded: the signature covers the raw text, while
            // buildOrderParam encodes the same values.
            pairs.add(key + "=" + params.get(key));
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and generatePrivate
            // throws a GeneralSecurityException on a key that isn't PKCS#8 RSA; both land in the
            // catch below.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(join(pairs).getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the base64 on one line; its '+', '/' and '=' characters are then
            // percent-encoded so they survive inside the order string.
            return "sign=" + encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e("alipay", "sign failed", e);
            // The caller gets a pair with an empty value rather than an exception, so a failed
            // signing shows only in the log.
            return "sign=";
        }
    }

    /**
     * Puts '&' between pairs, never before the first: ["a=1","b=2"] gives "a=1&b=2", and an empty
     * list gives "".
     */
    private static String join(List<String> pairs) {
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    /**
     * URLEncoder encodes form-style, so a space becomes '+' and non-ASCII text becomes its UTF-8
     * bytes in %XX form.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
