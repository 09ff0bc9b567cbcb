/*
 * A clickable row showing an icon and a label, filled from XML attributes when built from a layout
 * and relabelled at runtime through setText.
 */
package com.dorvitix.manager.font.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitix.manager.font.R;

public class MenuItemView extends LinearLayout {
	
	
	private TextView textView;

	public MenuItemView(Context context) {
		super(context);
		init(context, null);
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.menu_item_view, this);
		// Makes the row itself respond to presses.
		setClickable(true);
		textView = findViewById(R.id.text);
		
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.menu_item);
			
			String label = a.getString(R.styleable.menu_item_android_text);
			
			// A missing text attribute gives null, which TextView shows as empty.
			textView.setText(label);
			
			Drawable drawable = a.getDrawable(R.styleable.menu_item_android_icon);
			ImageView imageView = findViewById(R.id.icon);
			// Without an icon attribute the image view keeps what the layout sets.
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			}
			
			a.recycle();
		}
	}
	
	public void setText(CharSequence text) {
		textView.setText(text);
	}

}
