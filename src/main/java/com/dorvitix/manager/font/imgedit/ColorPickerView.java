/*
 * Draws and edits a colour held as HSV floats plus a separate alpha from 0 to 255. computeRects
 * lays out the three panels from the current size and padding before every draw and every touch,
 * so widths set through the setters take effect on the next frame. onDraw paints each panel as a
 * gradient and places a marker at the current value. onTouchEvent maps the touch point back into
 * those values, then tells the listener and redraws.
 */
package com.dorvitix.manager.font.imgedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square, then a hue bar and an alpha bar, each panel
 * spacing apart. Every touch reports the colour to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Spacing and panel widths are in pixels.
     */
    private int panelSpacing = 30;
    private int alphaPanelWidth = 30;
    private int huePanelWidth = 30;
    /**
     * Hue runs from 0 to 360, and saturation and value from 0 to 1. The start is hue 0 at full
     * saturation and value.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private int alpha = 0xff;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF(), hueRect = new RectF(), alphaRect = new RectF();
    /**
     * Chosen on ACTION_DOWN. Later moves keep editing this panel even outside it, with the value
     * clamped to its edges.
     */
    private RectF touchPanel;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3);
        markerPaint.setColor(Color.WHITE);
    }

    public void setPanelSpacing(int spacing) {
        panelSpacing = spacing;
        requestLayout();
        invalidate();
    }

    public void setAlphaPanelWidth(int width) {
        alphaPanelWidth = width;
        invalidate();
    }

    public void setHuePanelWidth(int width) {
        huePanelWidth = width;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void computeRects() {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        // Panels are laid out from the right: alpha at the edge, then hue, then the square filling
        // the rest. For example, a 300px width with no padding and default sizes gives alpha
        // 270–300, hue 210–240 and the square 0–180. Math.max stops the square from having a
        // negative width.
        alphaRect.set(right - alphaPanelWidth, top, right, bottom);
        hueRect.set(alphaRect.left - panelSpacing - huePanelWidth, top, alphaRect.left - panelSpacing, bottom);
        svRect.set(left, top, Math.max(left, hueRect.left - panelSpacing), bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeRects();
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader sat = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader val = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // The white-to-hue horizontal gradient is multiplied by the white-to-black vertical one.
        // The top right is pure hue, the top left is white and the bottom edge is black.
        paint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Hues run from 360 down to 0 in 60-degree steps, so the top of the bar is hue 360 and
            // the bottom is hue 0. This matches the marker and touch mapping.
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);

        int opaque = Color.HSVToColor(hsv);
        // Goes from the opaque colour at the top to the same colour with zero alpha at the bottom.
        paint.setShader(new LinearGradient(0, alphaRect.top, 0, alphaRect.bottom, opaque, opaque & 0x00ffffff, Shader.TileMode.CLAMP));
        canvas.drawRect(alphaRect, paint);
        paint.setShader(null);

        float sx = svRect.left + hsv[1] * svRect.width();
        float sy = svRect.top + (1f - hsv[2]) * svRect.height();
        canvas.drawCircle(sx, sy, 10, markerPaint);
        // For example, on a 360px bar, hue 90 puts the marker 270px below the top.
        float hy = hueRect.top + (360f - hsv[0]) / 360f * hueRect.height();
        canvas.drawLine(hueRect.left, hy, hueRect.right, hy, markerPaint);
        float ay = alphaRect.top + (255 - alpha) / 255f * alphaRect.height();
        canvas.drawLine(alphaRect.left, ay, alphaRect.right, ay, markerPaint);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        computeRects();
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchPanel = svRect.contains(x, y) ? svRect : hueRect.contains(x, y) ? hueRect : alphaRect.contains(x, y) ? alphaRect : null;
        }
        if (touchPanel == null) {
            // A down outside every panel returns false, so the rest of that gesture is not
            // delivered here.
            return false;
        }
        // 0 at the panel's top and 1 at its bottom, clamped, so a drag past an edge holds the end
        // value.
        float fy = clamp((y - touchPanel.top) / touchPanel.height());
        if (touchPanel == svRect) {
            hsv[1] = clamp((x - svRect.left) / svRect.width());
            hsv[2] = 1f - fy;
        } else if (touchPanel == hueRect) {
            hsv[0] = 360f - fy * 360f;
        } else {
            // For example, fy 0.5 gives round(127.5), which is 128.
            alpha = Math.round(255 - fy * 255);
        }
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Cleared after up or cancel so the next down picks a panel again.
            touchPanel = null;
        }
        return true;
    }
}
