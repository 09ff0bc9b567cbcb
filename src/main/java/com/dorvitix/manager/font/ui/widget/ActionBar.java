/*
 * A toolbar view with a navigation button, a title that can be swapped for a text field, and a row
 * of icon buttons added at runtime. init inflates the layout and binds its children once. When the
 * view comes from XML, init also applies the title and icon attributes. addAction builds each
 * button in code and inserts it into the action container. setEditMode switches between the title
 * and the edit field and shows or hides the soft keyboard.
 */
package com.dorvitix.manager.font.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitix.manager.font.R;

public class ActionBar extends LinearLayout {

	/**
	 * Kept from construction so addAction and setEditMode can reach resources and system services.
	 */
	private Context context;
	public ImageButton navButton;
	public TextView titleView;
	private LinearLayout actionContainer;
	private int actionCount;
	private EditText editView;

	public ActionBar(Context context) {
		super(context);
		init(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		actionCount = 0;
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;

		inflate(context, R.layout.action_bar, this);
		navButton = findViewById(R.id.left);
		titleView = findViewById(R.id.title);
		editView = findViewById(R.id.edit);
		actionContainer = findViewById(R.id.action_container);

		// A code-only construction passes null attrs, so the navigation button keeps whatever the
		// layout gives it and stays visible.
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.action_bar);

			String title = a.getString(R.styleable.action_bar_android_title);
			if (title != null) {
				titleView.setText(title);
			}

			Drawable navIcon = a.getDrawable(R.styleable.action_bar_android_icon);
			if (navIcon != null) {
				navButton.setImageDrawable(navIcon);
			} else {
				// No navigation icon: keep the button's space but hide it
				navButton.setVisibility(INVISIBLE);
				// The cast holds only if the button's layout params are LinearLayout's; its width
				// is then replaced by the placeholder dimension.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) navButton.getLayoutParams();
				layoutParams.width = (int) getResources().getDimension(R.dimen.action_nav_placeholder_width);
				navButton.setLayoutParams(layoutParams);
				requestLayout();
			}
			// Returns the typed array to its pool, so it must not be read after this.
			a.recycle();
		}
	}

	public ImageButton addAction(int icon, OnClickListener clickListener) {
		// An index of -1 makes addView append, so buttons appear in the order they are added.
		return addAction(icon, clickListener, -1);
	}

	public ImageButton addAction(int icon, OnClickListener clickListener, int index) {
		// Each button gets the action button style attribute, a fixed width, the bar's full
		// height, a centred icon and one shared content description; actionCount rises by one per
		// button.
		ImageButton actionButton = new ImageButton(context, null, R.attr.action_button_style);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				(int) context.getResources().getDimension(R.dimen.action_button_width), ViewGroup.LayoutParams.MATCH_PARENT
		);
		actionButton.setLayoutParams(layoutParams);
		actionButton.setImageResource(icon);
		actionButton.setScaleType(ImageView.ScaleType.CENTER);
		actionButton.setContentDescription(context.getString(R.string.action_button_description));
		actionButton.setOnClickListener(clickListener);
		actionContainer.addView(actionButton, index);
		requestLayout();
		actionCount++;
		return actionButton;
	}

	public void setEditChangeListener(TextWatcher textWatcher) {
		// Adds rather than replaces, so each call registers one more watcher on the same field.
		editView.addTextChangedListener(textWatcher);
	}

	public void setEditMode(boolean editState) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editState) {
			editView.setVisibility(VISIBLE);
			titleView.setVisibility(GONE);
			editView.requestFocus();
			// Focus is requested before the keyboard is shown so typing goes to the edit field;
			// hiding later uses that field's window token.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else {
			editView.setVisibility(GONE);
			titleView.setVisibility(VISIBLE);
			editView.clearFocus();
			imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
		}
	}
}
