/*
 * Tests the local font page on the main screen. copyFonts and waitFor are static and
 * package-visible so TextImageEditorTest reuses them. Each test copies fonts first and then calls
 * openLocalPage, which builds MainActivity, selects the page holding a LocalFontFragment and waits
 * until the list shows the expected count. Later steps read rows with row and name and press the
 * page's actions with action, all through the fields that openLocalPage sets. The fonts are taken
 * from a system folder on the machine running the tests.
 */
package com.dorvitix.manager.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvitix.manager.font.fragment.LocalFontFragment;
import com.dorvitix.manager.font.loader.LocalFontLoader;
import com.dorvitix.manager.font.ui.activity.EditTextActivity;
import com.dorvitix.manager.font.ui.activity.LocalFontPreviewActivity;
import com.dorvitix.manager.font.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The local font list on the main screen, and its way to the preview and the editor. */
@RunWith(RobolectricTestRunner.class)
public class LocalFontsTest {

    /**
     * Host folder with the font files; copyFonts reads from it, so the tests need these files
     * installed there.
     */
    static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");

    /** Copies DejaVu fonts into the app's download folder; the first one is the newest. */
    static List<File> copyFonts(String... names) throws Exception {
        // Fonts go into the folder that the loader itself reports, so the page finds them there.
        File dir = LocalFontLoader.getDownloadDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        long time = 1_700_000_000_000L;
        for (String name : names) {
            File f = new File(dir, name);
            // Without copy options Files.copy throws if the target already exists, so each name
            // can only be copied once into the folder.
            Files.copy(new File(DEJAVU, name).toPath(), f.toPath());
            f.setLastModified(time);
            // Each later file is one day (86,400,000 ms) older: for three names the times are T, T
            // minus one day and T minus two days, making argument order newest first.
            time -= 86_400_000L;
            files.add(f);
        }
        return files;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, running main-thread tasks each
     * round; it never fails by itself, so the caller's assertion reports a timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs the tasks posted in the round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity main;
    private ListView list;
    private View pageView;

    /**
     * Chooses the last pager position whose item is a LocalFontFragment and keeps the list and
     * page view in fields for the helpers; expected must equal the number of fonts copied, or the
     * wait runs its full length.
     */
    private LocalFontFragment openLocalPage(int expected) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.view_pager);
        LocalFontFragment page = null;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment f = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            if (f instanceof LocalFontFragment) {
                pager.setCurrentItem(i);
                page = (LocalFontFragment) f;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        pageView = page.getView();
        list = page.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == expected);
        return page;
    }

    private View row(int i) {
        // Builds a fresh row from the adapter with no recycled view, so it shows the adapter's
        // current state even though the list is never laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private String name(int i) {
        return ((TextView) row(i).findViewById(R.id.text1)).getText().toString();
    }

    private View action(int i) {
        // Action buttons by position: the tests use 0 as search and 1 as the filter dialog.
        ViewGroup actions = pageView.findViewById(R.id.action_container);
        return actions.getChildAt(i);
    }

    @Test
    public void listsFoundFontsInTheirTypefacesAndFiltersSortsAndShowsColumns() throws Exception {
        copyFonts("DejaVuSerif.ttf", "DejaVuSansMono.ttf", "DejaVuSans.ttf");
        openLocalPage(3);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        Typeface first = ((TextView) row(0).findViewById(R.id.text1)).getTypeface();
        assertNotNull(first);
        // Rows for different files must draw in different typefaces, not one shared default.
        assertNotEquals(first, ((TextView) row(1).findViewById(R.id.text1)).getTypeface());

        // search box: the search action shows it, typing filters by name
        action(0).performClick();
        EditText search = pageView.findViewById(R.id.search_input);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Lower-case "mono" finds "DejaVuSansMono", so the filter ignores case and names are shown
        // without the .ttf extension.
        search.setText("mono");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("DejaVuSansMono", name(0));
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();

        // filter dialog: order by name, then by date (newest first)
        action(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sort_by_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Alphabetical order: "DejaVuSans" comes before "DejaVuSansMono" as its prefix, then
        // "DejaVuSerif".
        assertEquals("DejaVuSans", name(0));
        assertEquals("DejaVuSansMono", name(1));
        assertEquals("DejaVuSerif", name(2));
        dialog.findViewById(R.id.sort_by_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // By date, newest first: Serif was copied first and so is newest, Sans last and oldest.
        assertEquals("DejaVuSerif", name(0));
        assertEquals("DejaVuSans", name(2));

        // size shown and date hidden at first; the boxes swap that
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.text2).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.text3).getVisibility());
        // Each click toggles one column: size turns off and date turns on.
        dialog.findViewById(R.id.font_size).performClick();
        dialog.findViewById(R.id.font_date).performClick();
        View r = row(0);
        assertEquals(View.GONE, r.findViewById(R.id.text2).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.text3).getVisibility());
        // The date text must be exactly 16 characters long.
        assertEquals(10, ((TextView) r.findViewById(R.id.text3)).getText().length() - 6);
    }

    @Test
    public void aFinishedDownloadIsListed() throws Exception {
        copyFonts("DejaVuSerif.ttf");
        openLocalPage(1);
        // Added after the page loaded, so it is only listed once the change broadcast is sent;
        // setPackage keeps the broadcast inside the app.
        copyFonts("DejaVuSansMono.ttf");
        main.sendBroadcast(new Intent(LocalFontLoader.ACTION_ENTRY_CHANGED).setPackage(main.getPackageName()));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void emptyFolderShowsTheEmptyText() throws Exception {
        // No fonts copied, so the list waits for zero rows.
        openLocalPage(0);
        assertEquals(View.VISIBLE, pageView.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void tapOpensPreviewWhoseButtonOpensTheEditorWithThatFont() throws Exception {
        File font = copyFonts("DejaVuSerif.ttf").get(0);
        openLocalPage(1);
        list.performItemClick(row(0), 0, 0);
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalFontPreviewActivity.class.getName(), preview.getComponent().getClassName());

        LocalFontPreviewActivity activity = Robolectric.buildActivity(LocalFontPreviewActivity.class, preview).setup().get();
        assertEquals("DejaVuSerif", ((TextView) activity.findViewById(R.id.font_name)).getText().toString());
        assertNotEquals(Typeface.DEFAULT, ((TextView) activity.findViewById(R.id.font_sample)).getTypeface());
        activity.findViewById(R.id.font_edit).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTextActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the copied file's absolute path as its only way to find the font.
        assertEquals(font.getAbsolutePath(), editor.getStringExtra("EXTRA_TTF_PATH"));
    }
}
