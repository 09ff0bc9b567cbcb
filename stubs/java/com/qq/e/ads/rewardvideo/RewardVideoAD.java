package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

/**
 * Stand-in for the GDT ad SDK's reward video (com.qq.e, not on Maven Central): loadAD reports load
 * and video cached, or an error while {@link #noFill} is set; showAD reports show, exposure, reward,
 * video complete and close (nothing is drawn), or only show, exposure and close while
 * {@link #closedEarly} stands for a viewer who closes the video first; all posted on the main looper.
 */
public class RewardVideoAD {

    public static boolean noFill;
    public static boolean closedEarly;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;
    private final String posId;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (noFill) {
            main.post(() -> listener.onError(new AdError(1, "no ad")));
            return;
        }
        main.post(listener::onADLoad);
        main.post(listener::onVideoCached);
    }

    public void showAD() {
        main.post(listener::onADShow);
        main.post(listener::onADExpose);
        if (!closedEarly) {
            main.post(() -> listener.onReward(Collections.singletonMap("transId", posId)));
            main.post(listener::onVideoComplete);
        }
        main.post(listener::onADClose);
    }
}
