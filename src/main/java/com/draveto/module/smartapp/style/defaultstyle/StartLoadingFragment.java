/*
 * Runs the startup sequence as a chain of callbacks: a network check, an optional permission
 * request, a splash-ad load, then a jump to the configured main activity, finishing this one. Each
 * step takes a ResultCallback and passes its boolean to the next method. The running flag is the
 * only shared state. onResume starts a chain only while it is clear. The Wi-Fi settings button and
 * a refused permission clear it, so the next resume starts again from the network check.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import lib.common.android.net.NetworkChecker;
import common.core.lib.storage.Prefs;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSwitch;
import com.draveto.module.smartad.gdt.GdtAdProvider;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.ErrorHelper;
import com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi;
import com.draveto.module.smartapp.style.defaultstyle.v1.account.AccountUtil;

import java.net.HttpURLConnection;

public class StartLoadingFragment extends Fragment {

    /**
     * Set while the startup chain runs, so a resume in the middle of it (the permission request or
     * the splash ad) starts no second chain.
     */
    private boolean running;

    public StartLoadingFragment() {
        super(Layouts.fragment_start_loading);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume while no chain is running, so returning from Wi-Fi settings repeats
        // the network check.
        if (!running) {
            running = true;
            checkNetwork(this::onNetworkChecked);
        }
    }

    private void checkNetwork(ResultCallback callback) {
        new NetworkChecker(requireActivity()).check(
                AppConfig.getInstance().networkErrorTitle,
                AppConfig.getInstance().networkErrorButton,
                AppInfo.getAppName(requireContext()),
                httpCode -> handleNetworkResult(callback, httpCode));
    }

    private void handleNetworkResult(ResultCallback callback, int httpCode) {
        // Only 200 and 404 continue without asking; 404 also goes through ErrorHelper first. Any
        // other code, e.g. 503, shows a dialog that back or an outside tap cannot close.
        switch (httpCode) {
            case HttpURLConnection.HTTP_OK:
                // success
                callback.onResult(true);
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                ErrorHelper.handle(requireContext());
                callback.onResult(true);
                break;
            // Cancel still reports true, so the chain goes on without a network; only the settings
            // button stops it here.
            default:
                // other reason
                new AlertDialog.Builder(requireActivity())
                        .setCancelable(false)
                        .setMessage(Strings.network_error_message)
                        .setNegativeButton(android.R.string.cancel,
                                (dialog, which) -> callback.onResult(true))
                        .setPositiveButton(Strings.open_wifi_settings, this::openWifiSettings)
                        .create().show();
                break;
        }
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        // Clearing the flag before leaving lets onResume start a fresh chain on return; the
        // callback of this round is never called.
        running = false;
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void onNetworkChecked(boolean success) {
        if (success) {
            requestPermissions(this::loadAdsAndEnter);
        }
    }

    private void requestPermissions(ResultCallback callback) {
        // When no permission is needed, the callback runs synchronously and the chain continues
        // inside this call.
        if (AccountUtil.isPermissionRequired(requireContext())) {
            UserApi.requestPermission(requireActivity(), (success, response) -> callback.onResult(success));
        } else {
            callback.onResult(true);
        }
    }

    private void loadAdsAndEnter(boolean success) {
        // A refused permission ends the chain; the next resume starts it again.
        running = success;
        if (success) {
            loadSplashAd(this::onSplashAdClosed);
        }
    }

    private void loadSplashAd(ResultCallback callback) {
        // VIP accounts, or a stored ads_enabled of false, turn ads off through AdSwitch; a missing
        // ads_enabled counts as enabled.
        if (!AccountUtil.isVip(requireContext()) &&
                Prefs.getBoolean(requireContext(), "ads_enabled", true)) {
            AdSwitch.applySwitch(requireContext());
        } else {
            AdSwitch.disable(requireContext());
        }
        // The splash load runs even when ads are hidden; the callback decides when to leave.
        // The ad shows in this screen's layout (as in SplashActivity).
        AdManager adManager = AdSwitch.getAdManager();
        adManager.attachFragment(this);
        // Only a GdtAdProvider loads a splash into this fragment's root view. Other providers
        // report false at once, which still reaches the main screen.
        if (adManager instanceof GdtAdProvider) {
            ((GdtAdProvider) adManager).loadSplash((ViewGroup) requireView(), callback::onResult);
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Ignores the flag, so a failed or absent ad never blocks entry.
     */
    private void onSplashAdClosed(boolean success) {
        navigateToMain();
    }

    private void navigateToMain() {
        startActivity(new Intent(requireActivity(), AppConfig.getInstance().mainActivity));
        requireActivity().finish();
        // Passing 0 for both animations after finish removes the transition animation between the
        // two activities.
        requireActivity().overridePendingTransition(0, 0);
    }

    /**
     * One boolean per step; each chain method either forwards it or acts on it.
     */
    interface ResultCallback {
        void onResult(boolean success);
    }
}
