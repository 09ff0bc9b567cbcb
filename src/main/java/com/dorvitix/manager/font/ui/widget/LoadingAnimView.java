/*
 * A loading indicator that plays a frame animation beside a message and a row of one to three
 * cycling dots. Window visibility drives both parts. Becoming visible starts the frame animation
 * and posts the first dot message; any other visibility stops it and removes pending dot messages.
 * The handler then reposts itself every 300 ms, counting ticks in arg1.
 */
package com.dorvitix.manager.font.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitix.manager.font.R;

public class LoadingAnimView extends LinearLayout {
    private ImageView loadingImage;
    private TextView loadingText;
    private TextView dotsText;
    private Context appContext;

    /**
     * Created with the view, so its messages run on the looper of the thread that constructed the
     * view.
     */
    final DotAnimHandler animHandler = new DotAnimHandler();


    public LoadingAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        appContext = context.getApplicationContext();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(appContext, R.layout.loading_anim_view, this);
        bindViews();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // The icon's drawable must be an AnimationDrawable, or this cast throws.
            AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
            anim.start();
            animHandler.sendMessage(animHandler.obtainMessage(DotAnimHandler.MSG_DOT_ANIM, 0, 0));
        } else {
            AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
            anim.stop();
            animHandler.removeMessages(DotAnimHandler.MSG_DOT_ANIM);
        }
    }

    public void setLoadingText(int textRes) {
        loadingText.setText(textRes);
    }

    private void bindViews() {
        loadingImage = findViewById(R.id.loading_anim_view_icon);
        loadingText = findViewById(R.id.loading_anim_view_text);
        dotsText = findViewById(R.id.loading_anim_view_dots);
    }

    class DotAnimHandler extends Handler {
        public final static int MSG_DOT_ANIM = 1;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DOT_ANIM) {
                StringBuilder sb = new StringBuilder();
                // The tick count picks 1 to 3 dots: arg1 0 gives ".", 1 gives "..", 2 gives "...",
                // and 3 starts again at ".".
                int dots = msg.arg1 % 3;
                sb.append(".");
                for (int i = 0; i < dots; i++) {
                    sb.append(".");
                }
                dotsText.setText(sb);
                // Each tick schedules the next with the count raised by one; removeMessages on
                // hide is what ends the chain.
                sendMessageDelayed(obtainMessage(MSG_DOT_ANIM, msg.arg1 + 1, 0), 300);
            }
        }
    }
}
