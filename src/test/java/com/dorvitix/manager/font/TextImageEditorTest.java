/*
 * Tests EditTextActivity end to end with native graphics, so bitmap pixels and text measurements
 * are real. Each test first calls openEditor, which copies a font, starts the editor with its path
 * and waits for the working bitmap. page(outer, inner) reaches a fragment in the outer pager's tab
 * and the inner pager; clickItem taps a RecyclerView item; touch sends one touch event. Background
 * changes and picture loads finish on later main-thread turns, so the tests poll with waitFor
 * before reading pixels. Activities the editor starts are built by hand from the recorded intents,
 * and their results are handed back with receiveResult.
 */
package com.dorvitix.manager.font;

import static com.dorvitix.manager.font.LocalFontsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.manager.font.imgedit.ColorPickerView;
import com.dorvitix.manager.font.imgedit.TextStickerView;
import com.dorvitix.manager.font.ui.activity.EditTextActivity;
import com.dorvitix.manager.font.ui.activity.ShareFontImgActivity;
import com.dorvitix.manager.font.util.PermissionUtils;
import com.yuyh.library.imgsel.ui.ISCameraActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

/** The text image editor, from a font to a saved picture, and the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextImageEditorTest {

    /**
     * Gives each test its own folder, deleted afterwards, for the saved and shared PNG files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private EditTextActivity editor;
    private ActivityController<EditTextActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a device creates the providers at start, Robolectric only when first asked
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // Granted before each test so that permission checks for reading images see it granted and
        // no request appears.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Keeps the controller in a field so a test can recreate the activity; the wait allows up to
     * about five seconds for the bitmap.
     */
    private void openEditor() throws Exception {
        File font = LocalFontsTest.copyFonts("DejaVuSans.ttf").get(0);
        Intent intent = new Intent(app, EditTextActivity.class).putExtra("EXTRA_TTF_PATH", font.getAbsolutePath());
        controller = Robolectric.buildActivity(EditTextActivity.class, intent).setup();
        editor = controller.get();
        waitFor(() -> editor.getBitmap() != null);
        assertNotNull(editor.getBitmap());
    }

    private Fragment page(int outer, int inner) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the outer
        // page must already exist, or list is null.
        Fragment list = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + outer);
        TabLayout tabs = list.getView().findViewById(R.id.tabLayout);
        // Selecting the tab makes the inner pager create that page, which is then found by the
        // same tag scheme in the child fragment manager.
        tabs.getTabAt(inner).select();
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + inner);
    }

    /**
     * A RecyclerView that is never laid out has no view holders; measuring it exactly 2000x200 and
     * laying it out binds the items that fit, so position must be among the first items to fit in
     * 2000 px.
     */
    private void clickItem(Fragment page, int id, int position) {
        RecyclerView rv = page.getView().findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 2000, 200);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsTextsColoursSizesBackgroundsAndSavesThePictureThenShares() throws Exception {
        openEditor();
        FrameLayout stickers = editor.findViewById(R.id.sticker_container);
        int children = stickers.getChildCount();
        TextStickerView first = editor.currentSticker;
        // Adding a text creates a new sticker and makes it the current one, which later colour and
        // size changes target.
        editor.findViewById(R.id.tv_add_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children + 1, stickers.getChildCount());
        TextStickerView second = editor.currentSticker;
        assertNotSame(first, second);

        // the text page shows first: colour (the picker, then the list), then size of the selected text
        clickItem(page(0, 0), R.id.recycler_view_color, 0);
        ColorPickerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker);
        // The dialog is never laid out, so the picker is given a 400x240 size by hand before
        // touches can map to colours.
        picker.layout(0, 0, 400, 240);
        touch(picker, MotionEvent.ACTION_DOWN, 100, 60);
        // A single touch in the colour area applies the colour to the current sticker at once.
        assertEquals(picker.getColor(), second.getTextColor());
        assertNotEquals(Color.BLACK, second.getTextColor());
        // a drag on the hue panel (x 333-341, y 16-224 inside the padding) changes the hue and keeps the alpha
        touch(picker, MotionEvent.ACTION_UP, 100, 60);
        touch(picker, MotionEvent.ACTION_DOWN, 337, 85);
        touch(picker, MotionEvent.ACTION_MOVE, 337, 155);
        touch(picker, MotionEvent.ACTION_UP, 337, 155);
        float[] hsv = new float[3];
        Color.colorToHSV(second.getTextColor(), hsv);
        // The drag ends at y 155 and must give a hue of 120 within one degree, while the alpha
        // stays fully opaque.
        assertEquals(120f, hsv[0], 1f);
        assertEquals(0xFF, Color.alpha(second.getTextColor()));
        // A swatch replaces the picked colour; the first sticker keeps black, so colour goes only
        // to the current sticker.
        clickItem(page(0, 0), R.id.recycler_view_color, 2);
        int blue = app.getColor(R.color.color_theme_blue);
        assertEquals(blue, second.getTextColor());
        assertEquals(Color.BLACK, first.getTextColor());
        SeekBar size = page(0, 1).getView().findViewById(R.id.seekBar);
        size.setProgress(50);
        // Slider progress 50 must give a scale of 2.85 within 0.01.
        assertEquals(2.85f, second.scale, 0.01f);

        // to the background page: swiping shows the menu, its tab opens the page
        ((ViewPager) editor.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewFlipper flipper = editor.findViewById(R.id.flipper);
        // After the swipe the flipper still shows its first child, the menu.
        assertEquals(0, flipper.getDisplayedChild());
        ((TabLayout) editor.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(1, flipper.getDisplayedChild());

        clickItem(page(1, 1), R.id.recycler_view, 2);
        // Wallpaper item 2 gives a 48 px wide background whose centre pixel must be 0xFF2E7D32;
        // the wait covers its loading on a later turn.
        waitFor(() -> editor.getBitmap().getWidth() == 48);
        assertEquals(0xFF2E7D32, editor.getBitmap().getPixel(24, 24));
        clickItem(page(1, 0), R.id.recycler_view_color, 3);
        // A background colour restores the full image width and fills the bitmap, checked at pixel
        // (1, 1).
        waitFor(() -> editor.getBitmap().getWidth() == editor.imageWidth);
        int red = app.getColor(R.color.color_red);
        assertEquals(red, editor.getBitmap().getPixel(1, 1));

        // save: the picture goes to a new Pictures entry, then the share screen opens with it
        File saved = tmp.newFile("saved.png");
        ContentResolver resolver = app.getContentResolver();
        // The probe insert reveals the next row id; the editor's own insert is expected to get
        // that id plus one, so writes to that URI are redirected into saved.
        Uri probe = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(ContentUris.parseId(probe) + 1));
        shadowOf(resolver).registerOutputStream(uri, new FileOutputStream(saved));
        editor.findViewById(R.id.iv_save).performClick();
        // Saving finishes on a later turn, so the test polls until an activity start is recorded.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareFontImgActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(uri, share.getParcelableExtra("EXTRA_IMG_URI"));

        Bitmap png;
        try (FileInputStream in = new FileInputStream(saved)) {
            png = BitmapFactory.decodeStream(in);
        }
        assertEquals(editor.getBitmap().getWidth(), png.getWidth());
        int blues = 0, blacks = 0;
        // Samples every second pixel in both directions and counts exact matches; more than 20 of
        // each shows the blue sticker and the black sticker were both drawn into the saved PNG.
        for (int y = 0; y < png.getHeight(); y += 2) {
            for (int x = 0; x < png.getWidth(); x += 2) {
                int p = png.getPixel(x, y);
                blues += p == blue ? 1 : 0;
                blacks += p == Color.BLACK ? 1 : 0;
            }
        }
        assertTrue("blue text drawn", blues > 20);
        assertTrue("black text drawn", blacks > 20);
        assertEquals(red, png.getPixel(1, 1));
    }

    @Test
    public void swatchesKeepTheirOwnColoursAndABackgroundColourLeavesTheTextAlone() throws Exception {
        openEditor();
        // An empty text makes it visible if choosing a background colour writes anything into the
        // sticker.
        editor.currentSticker.setText("");
        ((ViewPager) editor.findViewById(R.id.view_pager)).setCurrentItem(1);
        ((TabLayout) editor.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Fragment colours = page(1, 0);
        clickItem(colours, R.id.recycler_view_color, 3);
        assertEquals("", editor.currentSticker.getText());
        RecyclerView strip = colours.getView().findViewById(R.id.recycler_view_color);
        // Item 1 of the swatch strip must draw with the white colour resource in its
        // GradientDrawable.
        View white = strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_color_icon);
        assertEquals(app.getColor(R.color.color_white), ((GradientDrawable) white.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void afterRecreationTheTabsReachTheRestoredPages() throws Exception {
        openEditor();
        // recreate rebuilds the activity and restores its fragments; the tabs must reach the
        // restored pages, not the ones from before.
        controller.recreate();
        editor = controller.get();
        ((ViewPager) editor.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) editor.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(1, ((ViewFlipper) editor.findViewById(R.id.flipper)).getDisplayedChild());
    }

    private void touch(View v, int action, float x, float y) {
        // Down and event times are 0 and meta state is 0; x and y are relative to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aTextIsSelectedEditedDraggedAndDeleted() throws Exception {
        openEditor();
        shadowOf(Looper.getMainLooper()).idle();
        TextStickerView text = editor.findViewById(R.id.sv_current);
        int x = text.layoutX, y = text.layoutY;
        assertTrue(x > 0 && y > 0);
        // The first tap selects the sticker, the second tap on the active sticker opens the text
        // input.
        touch(text, MotionEvent.ACTION_DOWN, x, y);
        touch(text, MotionEvent.ACTION_UP, x, y);
        assertTrue(text.isActive());
        touch(text, MotionEvent.ACTION_DOWN, x, y);
        touch(text, MotionEvent.ACTION_UP, x, y);
        EditText input = editor.findViewById(R.id.et_text);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("Hi");
        assertEquals("Hi", text.getText());

        touch(text, MotionEvent.ACTION_DOWN, x, y);
        touch(text, MotionEvent.ACTION_MOVE, x + 50, y + 30);
        touch(text, MotionEvent.ACTION_UP, x + 50, y + 30);
        // A drag moves the sticker's centre by exactly the finger's offset, (50, 30).
        assertEquals(x + 50, text.layoutX);
        assertEquals(y + 30, text.layoutY);

        // the delete handle sits on the text box's top left corner
        TextPaint paint = new TextPaint();
        paint.setTextSize(24 * app.getResources().getDisplayMetrics().scaledDensity);
        paint.setTypeface(Typeface.createFromFile(editor.getIntent().getStringExtra("EXTRA_TTF_PATH")));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float pad = 8 * app.getResources().getDisplayMetrics().density;
        FrameLayout stickers = editor.findViewById(R.id.sticker_container);
        int children = stickers.getChildCount();
        // Rebuilds the text box from the font: half the measured width of "Hi" and half of descent
        // minus ascent around the centre, widened by 8 dp of padding, giving its top-left corner.
        float left = text.layoutX - paint.measureText("Hi") / 2 - pad, top = text.layoutY - (fm.descent - fm.ascent) / 2 - pad;
        touch(text, MotionEvent.ACTION_DOWN, left, top);
        // A down event on the corner alone removes the sticker from the container.
        assertEquals(children - 1, stickers.getChildCount());
    }

    @Test
    public void aPictureBackgroundComesFromTheGalleryOrAfterAskingFromTheCamera() throws Exception {
        // A 64x64 green PNG is written to the public Pictures folder before the editor opens, so
        // the gallery has exactly one picture.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap green = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream os = new FileOutputStream(new File(pictures, "photo.png"))) {
            green.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        openEditor();
        ((ViewPager) editor.findViewById(R.id.view_pager)).setCurrentItem(1);
        ((TabLayout) editor.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Fragment wallpapers = page(1, 1);

        // gallery: the stand-in lists the Pictures folder, the pick comes back as the background
        clickItem(wallpapers, R.id.recycler_view, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_layout_photo).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        ISListActivity list = Robolectric.buildActivity(ISListActivity.class, gallery).setup().get();
        ListView files = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // The list view is the first child of the content frame; item 0 is the only picture, and
        // the click sets the activity's result.
        files.performItemClick(null, 0, 0);
        // The gallery's result is handed to the editor as if the started activity had returned it.
        shadowOf(editor).receiveResult(gallery, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> editor.getBitmap().getWidth() == 64);
        assertEquals(Color.GREEN, editor.getBitmap().getPixel(10, 10));

        // camera: asks for the permission first
        clickItem(wallpapers, R.id.recycler_view, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_layout_camera).performClick();
        // The permission request is started from the application, so its intent is taken from the
        // application's shadow, not the editor's.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionUtils.PermissionActivity asking = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PackageManager.PERMISSION_GRANTED; the grant lets the editor start the camera next.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent camera = shadowOf(editor).getNextStartedActivity();
        // Only created, not resumed, which is enough for it to set the result handed back next.
        ISCameraActivity shot = Robolectric.buildActivity(ISCameraActivity.class, camera).create().get();
        shadowOf(editor).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        waitFor(() -> editor.getBitmap().getWidth() != 64);
        // The new background must differ in width from the 64 px picture and read gray at (10,
        // 10).
        assertEquals(Color.GRAY, editor.getBitmap().getPixel(10, 10));
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() throws Exception {
        openEditor();
        // With unsaved changes, back opens a dialog instead of finishing; only its positive button
        // finishes the editor.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareScreenShowsThePictureAndOffersItToAChooser() throws Exception {
        // A 40x30 blue PNG is served for a content URI through the shadow resolver, so the share
        // screen reads it as it would read a real one.
        File png = tmp.newFile("share.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".fileprovider/pictures/share.png");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(png);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        ShareFontImgActivity share = Robolectric.buildActivity(ShareFontImgActivity.class,
                new Intent(app, ShareFontImgActivity.class).putExtra("EXTRA_IMG_URI", uri)).setup().get();
        ImageView preview = share.findViewById(R.id.share_preview);
        // Polls up to 100 times, giving the looper 50 ms each round, until Picasso sets the
        // drawable.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso batches its results
        }
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The preview is scaled to the share_preview_size dimension in width.
        assertEquals(share.getResources().getDimensionPixelSize(R.dimen.share_preview_size), shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(5, 5));

        share.findViewById(R.id.share_button).performClick();
        // The share button wraps a SEND intent carrying the picture's URI in a chooser.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
