/*
 * Shows and hides the soft keyboard through InputMethodManager and reports the keyboard's height.
 * The height is measured as the part of the root view that lies below the window's visible frame.
 * A global layout listener re-measures on each layout pass and calls back only when the value
 * changes.
 */
package com.dorvitix.manager.font.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard: show, hide, and a listener told the keyboard's height whenever it changes
 * (0 when hidden).
 */
public class KeyboardUtils {

    public interface KeyboardListener {
        void onSoftInputChanged(int keyboardHeight);
    }

    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input method only shows for a focused view, so focus is forced first.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideActivitySoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token to hide from.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view);
    }

    /** The keyboard's height: the part of the window's content frame that is covered. */
    private static int getKeyboardHeight(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        // For example, a 2000 px root with a visible frame ending at 1200 gives 800, and a frame
        // reaching the bottom gives 0.
        return Math.max(0, decorView.getRootView().getHeight() - visible.bottom);
    }

    public static void registerSoftInputChangedListener(final Activity activity, final KeyboardListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        // A one-element array lets the listener update the last height. Starting from the current
        // height means no callback fires before a real change.
        final int[] last = {getKeyboardHeight(activity)};
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = getKeyboardHeight(activity);
                if (height != last[0]) {
                    last[0] = height;
                    listener.onSoftInputChanged(height);
                }
            }
        });
    }
}
