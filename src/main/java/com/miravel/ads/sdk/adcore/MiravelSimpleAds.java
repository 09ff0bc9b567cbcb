package com.miravel.ads.sdk.adcore;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miravel.ads.sdk.util.DisplayUtils;

/**
 * 简单封装 方便快捷调用广告
 *
 */
public class MiravelSimpleAds {
	/**
	 * 直接初始化横幅广告  该封装会自动将广告插入父容器
	 * @param layout 父容器
	 * @param activity 当前所启动广告的activity
	 * @param spaceId 广告位ID
	 * @param isGPS 是否发送GPS
	 * @return 返回该封装的广告对象 如需其他设置可以使用
	 */
	public static MiravelAdView initSimpleBanner(ViewGroup layout, Activity activity,String spaceId,Boolean isGPS){
		MiravelAdView ad = new MiravelAdView(activity, spaceId, AD_TYPE.BANNER, isGPS);
		// The banner fills the parent's width, and its height wraps its content.
		layout.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return ad;
	}
	/**
	 * 直接初始化插屏广告 大小为设备适配好的 75% 该封装会自动插入并居中置于用户的页面上 和横幅广告一样 不需要用户在添加到视图
	 * @param activity 当前所启动广告的activity 
	 * @param spaceId 广告位ID
	 * @param isGPS 是否发送GPS
	 * @return 该封装的广告对象 如需其他设置可以使用
	 */
	public static MiravelAdView initSimpleInterstitial(Activity activity,String spaceId,Boolean isGPS){
		// Display metrics must be initialised before getScreenSize is read below.
		DisplayUtils.initDisplay(activity);
		RelativeLayout wrapper = new RelativeLayout(activity);
		RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
		int[] screenSize = DisplayUtils.getScreenSize();
		// The ad takes 75% of each screen dimension, truncated; a 1080x1920 screen gives 810x1440.
		int adWidth = (int)(screenSize[0]*0.75);
		int adHeight = (int)(screenSize[1]*0.75);
		MiravelAdView ad = new MiravelAdView(activity, spaceId, AD_TYPE.INTERSTITIAL, isGPS);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wrapper.addView(ad, adParams);
		// addContentView lays the full-screen wrapper over the activity's existing content instead
		// of replacing it, and the ad stays centred in it.
		activity.addContentView(wrapper, wrapperParams);
		return ad;
	}
}
