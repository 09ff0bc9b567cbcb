/*
 * Shows a font image received as a Uri in the EXTRA_IMG_URI extra and lets the user send it to
 * another app or close the screen. initViews loads the Uri with Picasso, scaled to a square of the
 * share_preview_size dimension, and onClick sends the same Uri through an ACTION_SEND chooser.
 */
package com.dorvitix.manager.font.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.util.BitmapUtil;
import com.dorvitix.manager.font.util.LogUtils;
import com.draveto.module.smartapp.app.QXActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ShareFontImgActivity extends QXActivity implements View.OnClickListener {


    private ImageView previewImage;
    /**
     * Set in initViews; the share button reads it later and does nothing while it is null.
     */
    private Uri imageUri;
    private ImageView closeButton;

    private void initViews() {
        closeButton = findViewById(R.id.share_close);
        closeButton.setOnClickListener(this);

        previewImage = findViewById(R.id.share_preview);
        findViewById(R.id.share_button).setOnClickListener(this);

        final Intent intent = getIntent();
        imageUri = intent.getParcelableExtra("EXTRA_IMG_URI");
        // The dimension is converted to pixels and truncated to an int, and then used as both the
        // width and the height of the scaled bitmap.
        int width = (int) getResources().getDimension(R.dimen.share_preview_size);
        LogUtils.d("getDimension", "width:" + width);

        Picasso.get().load(imageUri).transform(new Transformation() {
            @Override
            public String key() {
                // Picasso includes this key in its cache key for the transformed image, so each
                // Uri gets its own cached result.
                return imageUri.toString();
            }

            @Override
            public Bitmap transform(Bitmap source) {
                return BitmapUtil.scaleBitmap(source, width,
                        width, true);
            }
        }).into(previewImage);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_close) {
            finish();
        } else if (id == R.id.share_button) {
            // An intent without a Uri leaves sharing with nothing to send, so the tap is ignored.
            if (imageUri == null) {
                return;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_font_img);
        initViews();

        getAdManager().loadBanner("ad_banner_share_img", findViewById(R.id.banner_container));
    }
}
