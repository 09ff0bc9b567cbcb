/*
 * Links a text sticker's scale and a seek bar in both directions. Dragging maps the bar's progress
 * onto setScale. When a drag starts, a callback is registered on the current sticker so that
 * scaling the sticker another way moves the bar back without triggering setScale again. It also
 * fills in a default text whenever the sticker's text is empty.
 */
package com.dorvitix.manager.font.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.imgedit.TextStickerView;
import com.dorvitix.manager.font.util.LogUtils;

public class TextScaleFragment extends BaseFragment {

    private AppCompatSeekBar seekBar;

    public static TextScaleFragment newInstance() {

        return new TextScaleFragment();

    }

    /**
     * Returns the text read before any default was set, so an empty result means the default was
     * just applied.
     */
    private String ensureText() {
        String text = editActivity.currentSticker.getText();
        if (TextUtils.isEmpty(text)) {
            editActivity.currentSticker.setText(getString(R.string.action_custom_text));
        }

        return text;
    }

    private void bindScaleCallback() {

        editActivity.currentSticker.setOnScaleCallBack(new TextStickerView.OnScaleCallBack() {
            @Override
            public void onScale(float scale) {

                // Inverse of onProgressChanged: with a max of 100, a scale of 2.85 gives (2.85 -
                // 0.35) / 5 * 100 = 50.
                float progress = (scale - 0.35f) / 5.0f * seekBar.getMax();
                // The listener is detached while the progress is set, so the change does not call
                // setScale back on the sticker.
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setProgress((int) progress);
                seekBar.setOnSeekBarChangeListener(scaleListener);

            }
        });
    }


    /**
     * Redraws the base image from the activity's bitmap when this tab is selected.
     */
    public void refreshPreview() {
        editActivity.imageView.setImageBitmap(editActivity.getBitmap());
        String text = editActivity.currentSticker.getText();
        if (TextUtils.isEmpty(text)) {
            editActivity.currentSticker.setText(getString(R.string.action_custom_text));
        }

        LogUtils.d("onTabSelected文字大小：" + text);

    }

    private SeekBar.OnSeekBarChangeListener scaleListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_text_scale, container, false);
        initViews(view);
        return view;
    }

    private void initViews(@NonNull View view) {


        seekBar = view.findViewById(R.id.seekBar);
        scaleListener = new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // maps the progress to a scale between 0.35 and 5.35
                float scale = progress * 5.0f / TextScaleFragment.this.seekBar.getMax();
                scale += 0.35f;

                editActivity.currentSticker.setScale(scale);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Bound at each drag start, so the callback follows whichever sticker is current
                // at that moment.
                bindScaleCallback();
                ensureText();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        seekBar.setOnSeekBarChangeListener(scaleListener);


    }
}
