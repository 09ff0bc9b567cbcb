/*
 * Builds a bare WebView in code and loads the URL taken from the fragment's arguments.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Shows the link passed as "extra_data".
 */
public class WebViewFragment extends Fragment {

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(requireContext());
		// With a WebViewClient set, clicked links load inside this view instead of launching a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		// requireArguments throws IllegalStateException when no arguments were set.
		webView.loadUrl(requireArguments().getString("extra_data"));
		return webView;
	}
}
