/*
 * Offers the user two ways through a full-screen dialog for the current position: pay through a
 * pay provider, or watch a rewarded ad. Success on either path closes the dialog and reports true
 * to the callback. When the view is created, the rewarded ad is prepared and the providers are
 * filtered by isPaid(position); only the kept ones are held until onDestroyView releases them. The
 * texts come from remote config, then from a bundled asset, then from string resources, with the
 * price filled in. The callback and position must be set before the view is created, and a missing
 * callback makes the dialog close at once.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import core.common.base.assets.AssetReader;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSwitch;
import com.draveto.module.smartad.RewardResultListener;

import pay.PayManager;
import pay.PayProvider;
import remoteconfig.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 付款(或许看广告)的弹窗接口
 */
public class PayOrRewardDialog extends DialogFragment {
    /**
     * Passing the layout to the base constructor lets DialogFragment inflate it, so no
     * onCreateView override is needed.
     */
    public PayOrRewardDialog() {
        super(DefaultStyleLayouts.dialog_smartapp_defaultstyle_pay_or_reward);
    }

    /**
     * In this class onResult is only ever called with true, after dismiss; a failed payment or
     * reward leads to no call at all.
     */
    interface PayOrRewardCallback {
        void onResult(boolean result);
    }

    private static class DialogText {
        String title;
        String message;
        String payButtonText;
        String rewardButtonText;
    }

    private PayOrRewardCallback callback = null;
    /**
     * Used when setPosition is not called. The same key selects the reward ad, the provider check
     * and price, and the config entry for the texts.
     */
    private String position = "reward_default";

    private final AdManager adManager = AdSwitch.getAdManager();
    /**
     * Providers that passed isPaid for the position; they are refilled in onViewCreated and each
     * one is released in onDestroyView.
     */
    private final ArrayList<PayProvider> rewardAds = new ArrayList<>();

    public void setCallback(PayOrRewardCallback callback) {
        this.callback = callback;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public void dismiss() {
        // 允许在状态保存后关闭
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        adManager.destroy();

        for (PayProvider provider : rewardAds) {
            provider.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 去掉弹窗的背景
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Fills the screen and clears the window background, so only the layout's own views
            // are visible.
            window.setLayout(MATCH_PARENT, MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no callback there is nowhere to report a result, so the dialog closes before any ad
        // or provider is set up.
        if (callback == null) {
            dismiss();
            return;
        }

        adManager.attachFragment(this);
        adManager.prepareReward(position);

        // Clearing first keeps a recreated view from holding providers left over from an earlier
        // pass.
        rewardAds.clear();
        final List<PayProvider> providers = PayManager.getInstance().createProviders();
        for (PayProvider provider : providers) {
            // The activity is set before isPaid is asked. Rejected providers are destroyed at
            // once, because only kept ones are released later.
            provider.setActivity(requireActivity());
            if (provider.isPaid(position)) {
                rewardAds.add(provider);
            } else {
                provider.onDestroy();
            }
        }

        // Texts and click handlers are only set up when exactly one provider remains. With zero or
        // several, the layout's own texts stay and the buttons do nothing.
        if (rewardAds.size() == 1) {
            final PayProvider provider = rewardAds.get(0);
            final String price = String.valueOf(provider.getPrice(position));
            final DialogText text = getDialogText(requireContext(), price);

            ((TextView) view.findViewById(R.id.title)).setText(text.title);
            ((TextView) view.findViewById(R.id.message)).setText(text.message);
            ((Button) view.findViewById(R.id.btn_pay)).setText(text.payButtonText);
            ((Button) view.findViewById(R.id.btn_reward)).setText(text.rewardButtonText);

            view.findViewById(R.id.btn_pay).setOnClickListener(v -> {
                // A failed payment leaves the dialog open, so the user can try again or pick the
                // ad instead.
                provider.pay(position, result -> {
                    if (result) {
                        dismiss();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                });
            });

            view.findViewById(R.id.btn_reward).setOnClickListener(v -> {
                // A reward that does not succeed triggers a reload, so the next tap has a fresh
                // ad.
                boolean ret = adManager.showReward(position, (RewardResultListener) result -> {
                    if (result) {
                        dismiss();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        // 重新加载广告
                        adManager.reloadReward();
                    }
                });
                // If showReward returns false, a reload is also requested.
                if (!ret) {
                    adManager.reloadReward();
                }
            });
        } else if (rewardAds.size() > 1) {
            // 多个支付方式时暂不处理
        }
    }

    /**
     * Sources are tried in order: remote config, then the bundled asset, then string resources.
     * The first non-null result wins, and the last step always builds one.
     */
    private DialogText getDialogText(Context context, String price) {
        DialogText text = getRemoteDialogText(context, price);
        if (text != null) {
            return text;
        }
        text = getAssetDialogText(context, price);
        if (text != null) {
            return text;
        }
        return getDefaultDialogText(context, price);
    }

    private DialogText getDefaultDialogText(Context context, String price) {
        DialogText text = new DialogText();
        text.title = context.getString(DefaultStyleStrings.smartapp_default_style_pay_or_reward_title);
        // Only the message and the pay button take the price as a format argument.
        text.message = context.getString(DefaultStyleStrings.smartapp_default_style_pay_or_reward_message, price);
        text.rewardButtonText = context.getString(DefaultStyleStrings.smartapp_default_style_pay_or_reward_btn_reward);
        text.payButtonText = context.getString(DefaultStyleStrings.smartapp_default_style_pay_or_reward_btn_pay, price);
        return text;
    }

    private DialogText getRemoteDialogText(Context context, String price) {
        // An empty or missing remote value makes parseDialogText return null, so the asset is
        // tried next.
        String jsonString = RemoteConfig.getConfigValue(context, "request_vip_permission_config");
        return parseDialogText(jsonString, price);
    }

    @Nullable
    private DialogText getAssetDialogText(Context context, String price) {
        if (AssetReader.hasAsset(context, "request_vip_permission.json")) {
            final String jsonString = AssetReader.readAsset(context, "request_vip_permission.json");
            return parseDialogText(jsonString, price);
        }
        return null;
    }

    private DialogText parseDialogText(String jsonString, final String price) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            final JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.has("position_list")) {
                final JSONArray jsonArray = jsonObj.getJSONArray("position_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Matching against the field position is exact and case-sensitive.
                    if (json.getString("position").equals(position)) {
                        if (json.has("pay_or_reward_dialog")) {
                            json = json.getJSONObject("pay_or_reward_dialog");
                            DialogText text = new DialogText();
                            text.title = json.getString("title").replace("@price", price);
                            text.message = json.getString("message").replace("@price", price);
                            text.rewardButtonText = json.getString("button_reward").replace("@price", price);
                            text.payButtonText = json.getString("button_pay").replace("@price", price);
                            return text;
                        } else {
                            // The first matching entry decides the result; later entries with the
                            // same position are never looked at.
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PayOrRewardDialog", "parseDialogText failed", e);
        }
        return null;
    }
}
