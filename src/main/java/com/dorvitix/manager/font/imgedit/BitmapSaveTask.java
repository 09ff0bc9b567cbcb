package com.dorvitix.manager.font.imgedit;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.ui.activity.EditTextActivity;

/**
 * Saves the editor's picture: copies the bitmap, lets drawOverlay draw onto the copy in the
 * background (with the matrix that maps the editor's view back to the picture's pixels), then
 * hands the result to onSaved on the main thread. A progress dialog shows meanwhile.
 */
public class BitmapSaveTask extends AsyncTask<Bitmap, Void, Bitmap> {

    private final EditTextActivity activity;
    private final Matrix inverse = new Matrix();
    private Dialog dialog;

    public BitmapSaveTask(EditTextActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (activity == null) {
            return;
        }
        activity.imageView.getImageViewMatrix().invert(inverse);
        dialog = EditTextActivity.createProgressDialog(activity, R.string.saving, false);
        dialog.show();
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        if (params.length == 0 || params[0] == null) {
            return null;
        }
        Bitmap dst = params[0].copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(dst);
        drawOverlay(canvas, inverse, dst);
        return dst;
    }

    @Override
    protected void onPostExecute(Bitmap dst) {
        dismiss();
        onSaved(dst);
    }

    @Override
    protected void onCancelled() {
        dismiss();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Draws onto the copy; runs in the background. */
    public void drawOverlay(Canvas canvas, Matrix m, Bitmap dst) {
    }

    /** Gets the saved copy (null when there was no picture); runs on the main thread. */
    public void onSaved(Bitmap dst) {
    }
}
