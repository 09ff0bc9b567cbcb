/*
 * Alipay payment back end. Setting the activity loads product data from the "alipay_config" entry
 * inside the remote "pay_config" value. pay looks up the product for a position, builds and signs
 * an order string, and runs the SDK payment on a new thread. The result comes back on the UI
 * thread, where success also records the position as paid in PayManager.
 */
package pay.alipay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

import pay.PayCallback;
import pay.PayManager;
import pay.PayProvider;
import pay.alipay.util.OrderUtil;
import pay.alipay.util.PayResult;
import remoteconfig.RemoteConfig;

public class AlipayProvider extends PayProvider {

    private PayInfo payInfo;

    @Override
    public void setActivity(FragmentActivity activity) {
        super.setActivity(activity);
        // Product data is reloaded on each call, so a fresh instance knows no products until this
        // has run.
        loadPayInfo(activity.getApplicationContext());
    }

    @Override
    public boolean isPaid(String position) {
        // "this provider sells that position", as every caller uses it; whether it was bought is
        // PayManager.isPaid
        return (payInfo != null && payInfo.findProduct(position) != null);
    }

    private void loadPayInfo(Context context) {
        payInfo = new PayInfo(readPayConfig(context));
    }

    @Override
    public boolean pay(final String position, final PayCallback callback) {
        // Only true before setActivity; after that, a missing or bad config still yields a
        // PayInfo, just one with no products.
        if (null == payInfo) {
            if (null != callback) {
                callback.onResult(false);
            }
            Log.e("alipay", "call pay before PayInfo inited, position: " + position);
            return false;
        }

        PayInfo.Product productInfo = payInfo.findProduct(position);
        if (null == productInfo) {
            if (null != callback) {
                callback.onResult(false);
            }
            Log.e("alipay", "ProductInfo is empty, position: " + position);
            return false;
        }

        Map<String, String> params = OrderUtil.buildParamMap(payInfo.appId, true, productInfo);
        final String orderParam = OrderUtil.buildOrderParam(params);
        final String sign = OrderUtil.sign(params, payInfo.privateKey, true);
        // The order string is the parameters and the signature joined by "&".
        final String orderInfo = orderParam + "&" + sign;
        Runnable payRunnable = () ->
        {
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the payment flow finishes, which is why it runs off the UI
            // thread.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            final PayResult payResult = new PayResult(result);

            final String resultStatus = payResult.getResultStatus();
            activity.runOnUiThread(() ->
            {
                // Only result status "9000" counts as success; any other status, including null,
                // reports false.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (null != callback) {
                        callback.onResult(true);
                    }
                    // Marked after the callback runs, so a callback that queries PayManager.isPaid
                    // still sees false.
                    PayManager.getInstance().setPaid(activity.getApplicationContext(), position);
                } else {
                    if (null != callback) {
                        callback.onResult(false);
                    }
                    Log.e("alipay", "pay failed, payResult: " + payResult);
                }
            });
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

        // True means the payment was started, not completed; the outcome arrives through the
        // callback.
        return true;
    }

    private String readPayConfig(Context context) {
        String config = RemoteConfig.getConfigValue(context, "pay_config");
        if (TextUtils.isEmpty(config)) {
            // Returning null makes PayInfo parsing fail, leaving it with no products.
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            if (jsonObject.has("alipay_config")) {
                return jsonObject.getString("alipay_config");
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public double getPrice(String position) {
        // An unknown position has price 0.
        PayInfo.Product product = payInfo.findProduct(position);
        if (product == null) {
            return 0;
        }
        return product.price;
    }
}
