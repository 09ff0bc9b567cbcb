/*
 * Shows a full-screen dialog that offers a rewarded ad for the ad slot named by position, and
 * reports the outcome to an UnlockCallback. Its title, message and button texts come from the
 * first source that yields them: the remote config value request_vip_permission_config, then the
 * asset request_vip_permission.json, then built-in string resources. Once the view exists, the
 * AdManager taken from AdSwitch is attached and prepares the reward for position. btn_yes shows
 * the ad, and only a granted reward dismisses the dialog and reports true; btn_no dismisses it and
 * reports false. setListener, and setPosition if used, must be called before the view is created.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import remoteconfig.RemoteConfig;
import core.common.base.assets.AssetReader;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSwitch;
import com.draveto.module.smartad.RewardResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnlockDialog extends DialogFragment {

    /**
     * Required: onViewCreated dismisses the dialog at once while this is still null.
     */
    private UnlockCallback listener = null;

    /**
     * Names both the ad slot passed to AdManager and the position_list entry that parseDialog
     * looks for. Changing it after onViewCreated affects later btn_yes presses, but not the texts
     * or the reward already prepared.
     */
    private String position = "reward_default";
    private final AdManager adManager;

    public UnlockDialog() {
        super(DefaultStyleLayouts.dialog_smartapp_defaultstyle_unlock);
        // Taken once, at construction. onDestroyView calls destroy on this same instance.
        adManager = AdSwitch.getAdManager();
    }

    public void setListener(UnlockCallback listener) {
        this.listener = listener;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        adManager.destroy();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returning here skips both the text setup and the ad setup, so no reward is prepared for
        // a dialog with no one to report to.
        if (this.listener == null) {
            dismiss();
            return;
        }

        DialogText text = resolveDialogText(requireContext());
        ((TextView) view.findViewById(DefaultStyleIds.title)).setText(text.title);
        ((TextView) view.findViewById(DefaultStyleIds.message)).setText(text.message);
        ((Button) view.findViewById(DefaultStyleIds.btn_yes)).setText(text.rewardText);
        ((Button) view.findViewById(DefaultStyleIds.btn_no)).setText(text.cancelText);

        // 初始化广告管理器。
        adManager.attachFragment(this);
        // attachFragment comes before prepareReward, so the manager has its host before it loads the slot.
        adManager.prepareReward(position);

        view.findViewById(DefaultStyleIds.btn_no).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onResult(false);
            }
        });
        view.findViewById(DefaultStyleIds.btn_yes).setOnClickListener(v -> {
            final boolean canShow = adManager.showReward(position, (RewardResultListener) rewarded -> {
                if (rewarded) {
                    dismiss();
                    if (listener != null) {
                        listener.onResult(true);
                    }
                } else {
                    // An ad that was shown but not rewarded reports failure and leaves the dialog
                    // open for another try, with a new ad loading for it.
                    adManager.showFailed();
                    adManager.reloadReward();
                }
            });
            // When no ad could be shown, showFailed runs, but no reloadReward is requested, unlike
            // the unrewarded path above.
            if (!canShow) {
                adManager.showFailed();
            }
        });
    }

    interface UnlockCallback {
        void onResult(boolean result);
    }

    /**
     * Last fallback. The cancel label is the platform's android.R.string.cancel rather than an id
     * from DefaultStyleStrings.
     */
    private DialogText defaultDialogText(Context context) {
        DialogText text = new DialogText();
        text.title = context.getString(DefaultStyleStrings.smartapp_default_style_unlock_title);
        text.message = context.getString(DefaultStyleStrings.smartapp_default_style_unlock_message);
        text.cancelText = context.getString(android.R.string.cancel);
        text.rewardText = context.getString(DefaultStyleStrings.smartapp_default_style_unlock_btn_watch_ad);
        return text;
    }

    private DialogText resolveDialogText(Context context) {
        // 尝试从在线配置文件中拉取对话框文本
        DialogText text = loadRemoteDialog(context);
        if (text != null) {
            return text;
        }
        // 若无，则尝试从assets文件夹中的配置文件加载
        text = loadAssetDialog(context);
        if (text != null) {
            return text;
        }
        // 若还是无，则取默认文本
        text = defaultDialogText(context);
        return text;
    }

    /**
     * 从在线配置中加载对话框资源。
     */
    @Nullable
    private DialogText loadRemoteDialog(Context context) {
        DialogText text = null;

        // A null value skips parsing. An empty value reaches parseDialog, which returns null for
        // it too, so either case falls through to the asset file.
        String value = RemoteConfig.getConfigValue(
                context, "request_vip_permission_config");
        if (value != null) {
            text = parseDialog(value);
        }

        return text;
    }

    /**
     * 从assets文件夹中加载对话框资源。
     */
    @Nullable
    private DialogText loadAssetDialog(Context context) {
        DialogText text = null;

        // The existence check comes first, so a missing asset falls through to the defaults
        // without readAsset being called.
        if (AssetReader.hasAsset(context, "request_vip_permission.json")) {
            String json = AssetReader.readAsset(context, "request_vip_permission.json");
            text = parseDialog(json);
        }

        return text;
    }

    /**
     * 从 Json 字符串解析对话框
     */
    @Nullable
    private DialogText parseDialog(String json) {
        // Expects JSON such as
        // {"position_list":[{"position":"reward_default","reward_dialog":{"title":..,"message":..,"button_cancel":..,"button_reward":..}}]}.
        // The first item whose position equals this dialog's position decides the result. Input
        // with no position_list, or with no matching item, yields null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (root.has("position_list")) {
                JSONArray list = root.getJSONArray("position_list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // An item without a position key makes getString throw. That abandons the
                    // whole list, even if a later item would match.
                    if (item.getString("position").equals(position)) {
                        if (item.has("reward_dialog")) {
                            JSONObject dialog = item.getJSONObject("reward_dialog");
                            DialogText text = new DialogText();
                            // All four keys are required. If one is missing, getString throws, and
                            // the catch below turns that into null so the next source is tried.
                            text.title = dialog.getString("title");
                            text.message = dialog.getString("message");
                            text.cancelText = dialog.getString("button_cancel");
                            text.rewardText = dialog.getString("button_reward");
                            return text;
                        }
                        // A matching item without reward_dialog ends the search with null. Later
                        // items with the same position are never checked.
                        return null;
                    }
                }
            }

        } catch (Exception e) {
            Log.e("UnlockDialog", "parseDialogText failed", e);
        }

        return null;
    }

    /**
     * Holder filled by one of the three loaders. Each loader sets all four fields before returning
     * it.
     */
    private static class DialogText {
        String title;
        String message;
        String cancelText;
        String rewardText;
    }
}
