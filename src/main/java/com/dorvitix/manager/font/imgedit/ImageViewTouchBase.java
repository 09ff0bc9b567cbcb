package com.dorvitix.manager.font.imgedit;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that places its image with a matrix: a base matrix from the display type, times a
 * user matrix (scroll and zoom). getImageViewMatrix maps image pixels to view pixels.
 */
public class ImageViewTouchBase extends AppCompatImageView {

    public enum DisplayType {
        /** Image at its own size, centred. */
        NONE,
        /** Image scaled to fit the view, centred. */
        FIT_TO_SCREEN,
        /** Image scaled down to fit only when bigger than the view. */
        FIT_IF_BIGGER
    }

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private DisplayType displayType = DisplayType.FIT_IF_BIGGER;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type != displayType) {
            displayType = type;
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    protected void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            if (displayType == DisplayType.NONE || (displayType == DisplayType.FIT_IF_BIGGER && scale > 1f)) {
                scale = 1f;
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(getPaddingLeft() + (vw - dw * scale) / 2f, getPaddingTop() + (vh - dh * scale) / 2f);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /** The image's rectangle on the view. */
    protected RectF getBitmapRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }
}
