/*
 * Holds one editable text overlay and does its own hit-testing. The position is layoutX/layoutY in
 * view pixels, and scale and rotateAngle are applied about that point. textBox gives the unscaled
 * box, and corner maps its corners forward through scale and rotation to find the handle centres.
 * inText does the reverse mapping for hit tests. onTouchEvent picks a mode on ACTION_DOWN, and the
 * move and up events act according to that mode. What select, delete, add and edit do is left to
 * the callback.
 */
package com.dorvitix.manager.font.imgedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A text on the picture that fills its parent and draws the text around (layoutX, layoutY), scaled
 * by scale and turned by rotateAngle. When active it shows a box with three handles: delete (top
 * left), add a new text (top right), scale and turn (bottom right). Dragging the text moves it, a
 * tap on an inactive text selects it and a tap on the active one edits it. drawText draws the same
 * text onto another canvas (the saved image).
 */
public class TextStickerView extends View {

    public interface StickerCallback {
        void onSelect(TextStickerView sticker);

        void onDelete(TextStickerView sticker);

        void onEdit(TextStickerView sticker);

        void onAdd();
    }

    public interface OnScaleCallBack {
        void onScale(float scale);
    }

    /**
     * Limits for the corner-handle gesture only. setScale stores its value as given.
     */
    private static final float MIN_SCALE = 0.35f;
    private static final float MAX_SCALE = 5.35f;
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_ROTATE = 2;

    /**
     * The text's centre in view pixels. It is set once by the first non-zero size and then changed
     * by drags.
     */
    public int layoutX, layoutY;
    public float scale = 1f;
    public float rotateAngle = 0f;

    private String text = "";
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float handleRadius;
    /**
     * Stays true after the first non-zero size, so later size changes keep the text where it is.
     */
    private boolean positioned;
    private int tempLayoutY;
    private boolean active;
    private EditText editText;
    private StickerCallback callback;
    private OnScaleCallBack scaleCallBack;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * Tells a tap from a drag, for editing on up.
     */
    private boolean moved;
    /**
     * The active state at down. Editing on up needs the text to have been active before this
     * touch, so the first tap selects the text and the second tap edits it.
     */
    private boolean wasActive;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.BLACK);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * density);
        boxPaint.setColor(Color.WHITE);
        padding = 8 * density;
        handleRadius = 12 * density;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setOnClickCallBack(StickerCallback callback) {
        this.callback = callback;
    }

    public void setOnScaleCallBack(OnScaleCallBack callBack) {
        this.scaleCallBack = callBack;
    }

    /** Offset from the centre, in pixels, where the text first appears. */
    public void setTempLayoutY(int y) {
        tempLayoutY = y;
    }

    public void activate() {
        active = true;
        invalidate();
    }

    public void deactivate() {
        active = false;
        invalidate();
    }

    public boolean isActive() {
        return active;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    private String[] lines() {
        // Trailing empty lines are dropped, so "a\n" gives one line. An empty text gives one empty
        // line, so its box is still one line high plus padding.
        return text.split("\n");
    }

    /** The text's box around (0, 0), before scale and rotation. */
    private RectF textBox() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = 0;
        String[] lines = lines();
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        float height = lineHeight * lines.length;
        // For example, two lines with the widest 100px wide, a line height of 30 and padding 8
        // give a box from (-58, -38) to (58, 38).
        return new RectF(-width / 2 - padding, -height / 2 - padding, width / 2 + padding, height / 2 + padding);
    }

    /** Draws the text centred on (x, y), scaled and turned (degrees) about that point. */
    public void drawText(Canvas canvas, int x, int y, float scale, float rotate) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        String[] lines = lines();
        canvas.save();
        // The canvas is translated, then rotated, then scaled. The text is therefore scaled about
        // its own centre, then turned, then moved to (x, y).
        canvas.translate(x, y);
        canvas.rotate(rotate);
        canvas.scale(scale, scale);
        // The block's top is at -height/2. Subtracting ascent, which is negative, moves down to
        // the first baseline. For example, 2 lines with a line height of 30 and an ascent of -24
        // give -30 + 24 = -6.
        float baseline = -lineHeight * lines.length / 2 - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, 0, baseline, textPaint);
            baseline += lineHeight;
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a new text starts in the middle (moved by tempLayoutY); later sizes keep its place
        if (!positioned && w > 0) {
            positioned = true;
            layoutX = w / 2;
            layoutY = h / 2 + tempLayoutY;
        }
    }

    /** A corner of the box on the view: (sx, sy) are -1 or 1. */
    private PointF corner(int sx, int sy) {
        RectF box = textBox();
        // The offset is scaled first, then rotated by the standard rotation. At 90 degrees a local
        // (x, y) lands at (-y, x) from the centre.
        double x = (sx < 0 ? box.left : box.right) * scale;
        double y = (sy < 0 ? box.top : box.bottom) * scale;
        double r = Math.toRadians(rotateAngle);
        return new PointF((float) (layoutX + x * Math.cos(r) - y * Math.sin(r)),
                (float) (layoutY + x * Math.sin(r) + y * Math.cos(r)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas, layoutX, layoutY, scale, rotateAngle);
        if (active) {
            canvas.save();
            canvas.translate(layoutX, layoutY);
            canvas.rotate(rotateAngle);
            RectF box = textBox();
            // The box is scaled through its coordinates instead of canvas.scale, so the stroke
            // width does not grow with the text.
            canvas.drawRect(box.left * scale, box.top * scale, box.right * scale, box.bottom * scale, boxPaint);
            canvas.restore();
            drawHandle(canvas, corner(-1, -1), Color.RED, '-');
            drawHandle(canvas, corner(1, -1), Color.rgb(0x2e, 0x7d, 0x32), '+');
            drawHandle(canvas, corner(1, 1), Color.rgb(0x15, 0x65, 0xc0), 'o');
        }
    }

    private void drawHandle(Canvas canvas, PointF p, int color, char sign) {
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(color);
        canvas.drawCircle(p.x, p.y, handleRadius, handlePaint);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(handleRadius / 4);
        float a = handleRadius / 2;
        if (sign == 'o') {
            handlePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(p.x, p.y, a, handlePaint);
            return;
        }
        canvas.drawLine(p.x - a, p.y, p.x + a, p.y, handlePaint);
        if (sign == '+') {
            canvas.drawLine(p.x, p.y - a, p.x, p.y + a, handlePaint);
        }
    }

    private boolean near(PointF p, float x, float y) {
        // A touch counts as on a handle within 1.5 times its drawn radius.
        return Math.hypot(p.x - x, p.y - y) <= handleRadius * 1.5f;
    }

    private boolean inText(float x, float y) {
        double r = Math.toRadians(-rotateAngle);
        double dx = x - layoutX, dy = y - layoutY;
        // This reverses corner: it rotates by minus the angle and divides by scale to get into the
        // text's unscaled frame, where textBox can test the point.
        float lx = (float) ((dx * Math.cos(r) - dy * Math.sin(r)) / scale);
        float ly = (float) ((dx * Math.sin(r) + dy * Math.cos(r)) / scale);
        return textBox().contains(lx, ly);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                        moved = false;
                wasActive = active;
                // The handles are checked in this order: delete, add, then scale and turn. Delete
                // and add act on the down itself and leave mode as the last up or cancel set it.
                if (active && near(corner(-1, -1), x, y)) {
                    if (callback != null) {
                        callback.onDelete(this);
                    }
                    return true;
                }
                if (active && near(corner(1, -1), x, y)) {
                    if (callback != null) {
                        callback.onAdd();
                    }
                    return true;
                }
                if (active && near(corner(1, 1), x, y)) {
                    mode = MODE_ROTATE;
                } else if (inText(x, y)) {
                    mode = MODE_MOVE;
                    // Only onSelect is called here. This method does not set active; only
                    // activate() does.
                    if (!active && callback != null) {
                        callback.onSelect(this);
                    }
                } else {
                    // not on this text: a text below may take the touch
                    mode = MODE_NONE;
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // A change of more than 2px in x plus y marks the gesture as a drag, so up
                    // will not edit.
                    if (Math.abs(x - lastX) + Math.abs(y - lastY) > 2) {
                        moved = true;
                    }
                    // Rounded because the layout position is in whole pixels. lastX moves by the
                    // rounded step, not to x, so remainders carry over. For example, three moves
                    // of 0.4px add up to 1.2 and give one 1px step.
                    int dx = Math.round(x - lastX);
                    int dy = Math.round(y - lastY);
                    layoutX += dx;
                    layoutY += dy;
                    lastX += dx;
                    lastY += dy;
                    invalidate();
                } else if (mode == MODE_ROTATE) {
                    float oldDx = lastX - layoutX, oldDy = lastY - layoutY;
                    float newDx = x - layoutX, newDy = y - layoutY;
                    double oldLen = Math.hypot(oldDx, oldDy), newLen = Math.hypot(newDx, newDy);
                    if (oldLen > 0 && newLen > 0) {
                        // Scale follows the change in distance from the centre. For example, a
                        // handle dragged from 100px to 150px away multiplies scale by 1.5, clamped
                        // to 0.35–5.35.
                        scale = (float) Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * newLen / oldLen));
                        // The angle change is the difference between the old and new directions
                        // from the centre. A jump of 360 degrees when crossing the -180/180 line
                        // draws the same as no jump.
                        rotateAngle += (float) Math.toDegrees(Math.atan2(newDy, newDx) - Math.atan2(oldDy, oldDx));
                        if (scaleCallBack != null) {
                            scaleCallBack.onScale(scale);
                        }
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Edits only on a tap without a drag on text that was active at down.
                if (mode == MODE_MOVE && !moved && wasActive && callback != null) {
                    callback.onEdit(this);
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        // Any other action, such as a second pointer going down, is consumed only while a mode is
        // set.
        return mode != MODE_NONE;
    }
}
