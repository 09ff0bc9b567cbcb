package com.dorvitix.manager.font.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvitix.manager.font.R;
import com.draveto.module.smartapp.app.QXActivity;

import java.io.File;

/**
 * Preview of a font file (its path in "extra_font_data"): its name and a sample text in that
 * typeface, and a button that opens the text image editor with the font.
 */
public class LocalFontPreviewActivity extends QXActivity implements View.OnClickListener {

    private String fontPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_font_preview);
        fontPath = getIntent().getStringExtra("extra_font_data");

        TextView nameView = findViewById(R.id.font_name);
        TextView sampleView = findViewById(R.id.font_sample);
        String fileName = new File(String.valueOf(fontPath)).getName();
        int dot = fileName.lastIndexOf('.');
        nameView.setText(dot > 0 ? fileName.substring(0, dot) : fileName);
        try {
            Typeface typeface = Typeface.createFromFile(fontPath);
            nameView.setTypeface(typeface);
            sampleView.setTypeface(typeface);
        } catch (Exception e) {
            // not a readable font: the texts keep the default typeface
        }
        findViewById(R.id.font_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, EditTextActivity.class);
        intent.putExtra("EXTRA_TTF_PATH", fontPath);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.keep);
    }
}
