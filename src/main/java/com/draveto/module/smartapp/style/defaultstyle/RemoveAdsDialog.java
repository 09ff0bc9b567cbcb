/*
 * Shows a full-screen dialog that sells the "remove_ads" product through a payment provider. When
 * the view is created, it takes providers from PayManager, keeps those whose isPaid("remove_ads")
 * returns true, and destroys the rest; the kept ones stay in ads until onDestroyView destroys
 * them. With exactly one kept provider, the dialog shows that provider's price, and btn_yes starts
 * its pay flow. A completed payment turns the ads_enabled preference off, reapplies AdSwitch,
 * closes the dialog and reports true. btn_no closes the dialog and reports false.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import pay.PayManager;
import pay.PayProvider;

import common.core.lib.storage.Prefs;

import com.draveto.module.smartad.AdSwitch;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdsDialog extends DialogFragment {

    /**
     * Optional: each report is null-checked, so a dialog without a listener still closes but
     * reports nothing.
     */
    private RemoveAdsCallback listener = null;

    private final ArrayList<PayProvider> ads = new ArrayList<>();

    public RemoveAdsDialog() {
        super(DefaultStyleLayouts.dialog_smartapp_defaultstyle_remove_ads);
    }

    public void setListener(RemoveAdsCallback listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Sends every dismiss, including the button handlers', through dismissAllowingStateLoss. A
        // call made after the host's state is saved therefore does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        for (PayProvider ad : ads) {
            ad.onDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Stretches the window to fill the screen and clears its background, so only the
            // layout's own views are drawn.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(DefaultStyleIds.btn_no).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onResult(false);
            }
        });

        // 筛选出支持去广告商品的支付渠道
        ads.clear();
        PayManager manager = PayManager.getInstance();
        List<PayProvider> providers = manager.createProviders();
        for (PayProvider provider : providers) {
            provider.setActivity(requireActivity());
            // Each provider receives the activity before isPaid is asked. A provider that is not
            // kept is destroyed at once, so only the providers in ads need releasing in
            // onDestroyView.
            if (provider.isPaid("remove_ads")) {
                ads.add(provider);
            } else {
                provider.onDestroy();
            }
        }

        if (ads.size() == 1) {
            PayProvider provider = ads.get(0);
            String price = String.valueOf(provider.getPrice("remove_ads"));
            ((TextView) view.findViewById(DefaultStyleIds.message)).setText(
                    getString(DefaultStyleStrings.smartapp_default_style_remove_ads_message, price));
            ((Button) view.findViewById(DefaultStyleIds.btn_yes)).setText(
                    getString(DefaultStyleStrings.smartapp_default_style_remove_ads_btn_pay, price));
            view.findViewById(DefaultStyleIds.btn_yes).setOnClickListener(v -> {
                provider.pay("remove_ads", paid -> {
                    if (paid) {
                        // The preference is stored before AdSwitch.applySwitch is called. An
                        // unpaid result does nothing, which leaves the dialog open for another
                        // try.
                        Prefs.putBoolean(requireContext(), "ads_enabled", false);
                        AdSwitch.applySwitch(requireContext());
                        dismiss();
                        if (listener != null) {
                            listener.onResult(true);
                        }
                    }
                });
            });
        } else if (ads.size() > 1) {
        } else {
        }
    }

    interface RemoveAdsCallback {
        void onResult(boolean result);
    }
}
