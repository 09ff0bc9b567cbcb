package com.dorvitix.manager.font;

import static com.dorvitix.manager.font.LocalFontsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.manager.font.imgedit.TextStickerView;
import com.dorvitix.manager.font.ui.activity.EditTextActivity;
import com.dorvitix.manager.font.ui.activity.ShareFontImgActivity;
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private EditTextActivity editor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a device creates the providers at start, Robolectric only when first asked
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private void openEditor() throws Exception {
        File font = LocalFontsTest.copyFonts("DejaVuSans.ttf").get(0);
        Intent intent = new Intent(app, EditTextActivity.class).putExtra("EXTRA_TTF_PATH", font.getAbsolutePath());
        editor = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        waitFor(() -> editor.getBitmap() != null);
        assertNotNull(editor.getBitmap());
    }

    private Fragment page(int outer, int inner) {
        Fragment list = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + outer);
        TabLayout tabs = list.getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(inner).select();
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + inner);
    }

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
        editor.findViewById(R.id.tv_add_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children + 1, stickers.getChildCount());
        TextStickerView second = editor.currentSticker;
        assertNotSame(first, second);

        // the text page shows first: colour, then size of the selected text
        clickItem(page(0, 0), R.id.recycler_view_color, 2);
        int blue = app.getColor(R.color.color_theme_blue);
        assertEquals(blue, second.getTextColor());
        assertEquals(Color.BLACK, first.getTextColor());
        SeekBar size = page(0, 1).getView().findViewById(R.id.seekBar);
        size.setProgress(50);
        assertEquals(2.85f, second.scale, 0.01f);

        // to the background page: swiping shows the menu, its tab opens the page
        ((ViewPager) editor.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewFlipper flipper = editor.findViewById(R.id.flipper);
        assertEquals(0, flipper.getDisplayedChild());
        ((TabLayout) editor.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(1, flipper.getDisplayedChild());

        clickItem(page(1, 1), R.id.recycler_view, 2);
        waitFor(() -> editor.getBitmap().getWidth() == 48);
        assertEquals(0xFF2E7D32, editor.getBitmap().getPixel(24, 24));
        clickItem(page(1, 0), R.id.recycler_view_color, 3);
        waitFor(() -> editor.getBitmap().getWidth() == editor.imageWidth);
        int red = app.getColor(R.color.color_red);
        assertEquals(red, editor.getBitmap().getPixel(1, 1));

        // save: the picture goes to a new Pictures entry, then the share screen opens with it
        File saved = tmp.newFile("saved.png");
        ContentResolver resolver = app.getContentResolver();
        Uri probe = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(ContentUris.parseId(probe) + 1));
        shadowOf(resolver).registerOutputStream(uri, new FileOutputStream(saved));
        editor.findViewById(R.id.iv_save).performClick();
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
    public void backWithUnsavedChangesAsksFirst() throws Exception {
        openEditor();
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
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso batches its results
        }
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(share.getResources().getDimensionPixelSize(R.dimen.share_preview_size), shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(5, 5));

        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
