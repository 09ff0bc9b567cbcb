/*
 * Hosts an ad's landing page: the "click" URL from the launching intent opens in a full-screen,
 * JavaScript-enabled WebView, with a close button at the top right and a horizontal progress bar
 * along the bottom. The page gets its own chrome and web view clients, and the close button its
 * own click listener. closeLandingPage tells the listener of each ad controller whose hash matches
 * the intent's "hash" extra, then finishes the activity.
 */
package com.miravel.ads.sdk.act;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.miravel.ads.sdk.core.AdController;
import com.miravel.ads.sdk.model.AdRegistry;
import com.miravel.ads.sdk.util.DisplayUtils;
import com.miravel.ads.sdk.util.SdkLog;

public class MVLandingPage extends Activity {
	private WebView webView = null;
	private ImageButton closeButton = null;
	private String clickUrl = null;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach it.
	 */
	ProgressBar progressBar = null;

	/**
	 * 通知 hash 匹配的广告已关闭落地页，然后关闭页面
	 */
	static void closeLandingPage(MVLandingPage page) {
		try {
			// If the "hash" extra is missing, hash is null and equals throws; the empty catch
			// swallows this, so no listener is told, but the page still closes.
			String hash = page.getIntent().getStringExtra("hash");
			// Every controller with a matching hash gets a callback; an exception from one
			// listener skips the rest.
			for (AdController controller : AdRegistry.getInstance().adControllers) {
				if (hash.equals(controller.getHash())) {
					controller.getAdListener().onAdviewDismissedLandpage(controller.getAdView());
				}
			}
		} catch (Exception e) {}
		// Outside the try, so the page finishes even when notifying fails.
		page.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		clickUrl = getIntent().getStringExtra("click");
		RelativeLayout rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);  
		webView.setWebChromeClient(new LandingChromeClient(this));
		webView.setWebViewClient(new LandingWebViewClient(this));
		webView.loadUrl(clickUrl);
		SdkLog.info("打开落地页 URL="+clickUrl);
		rootLayout.addView(webView, webViewParams);
		closeButton = new ImageButton(this);
		try {
			BitmapDrawable drawable = new BitmapDrawable(getResources(),BitmapFactory.decodeStream(getAssets().open("close.png")));
			closeButton.setBackgroundDrawable(drawable);
		} catch (Exception e) {
			SdkLog.error("获取图片资源失败 资源:Close Error:"+e.getMessage());
		}
		closeButton.setScaleType(ScaleType.FIT_XY);
        // Converts 45 dp to pixels and truncates: density 1.5 gives 67 px, density 2.0 gives 90
        // px.
        int closeIconHeight = (int) (45 * DisplayUtils.getDensity());
        int closeIconWidth = (int) (45 * DisplayUtils.getDensity());
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(closeIconWidth, closeIconHeight);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(closeButton, closeButtonParams);
        closeButton.setOnClickListener(new CloseClickListener(this));
        // Added last, so it draws above the WebView and close button.
        rootLayout.addView(progressBar, progressBarLayoutParams);
        this.setContentView(rootLayout, rootLayoutParams);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
}
