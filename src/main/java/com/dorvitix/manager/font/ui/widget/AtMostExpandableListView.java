/*
 * An expandable list that asks for as much height as all its rows need, so a scrolling parent can
 * lay it out at full height.
 */
package com.dorvitix.manager.font.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class AtMostExpandableListView extends ExpandableListView {
	
	public AtMostExpandableListView(Context context) {
		super(context);
	}

	public AtMostExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AtMostExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	// Measure with a huge AT_MOST height so the list shows all its rows
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // A measure spec keeps its mode in the top two bits, so the size is shifted right by two
	    // to fit the remaining 30.
	    int expandSpec = MeasureSpec.makeMeasureSpec(
	        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
