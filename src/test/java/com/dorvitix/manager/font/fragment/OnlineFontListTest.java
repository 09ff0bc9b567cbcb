/*
 * Drives the online font list on the main screen while it loads its catalogue from a StubServer
 * started on a temporary folder. start() builds MainActivity and takes the FontListFragment2 and
 * its RecyclerView. names() reads the font names in the adapter's current order, row() lays out
 * the list so that a row's views exist, and action() picks a button from the fragment's action
 * bar. Loads run off the main thread, so each test waits with waitFor, which sleeps and idles the
 * main looper until the list reaches the expected size. The tests cover display options and
 * sorting, search and category switching, the error view with retry, and the category icon chosen
 * by locale.
 */
package com.dorvitix.manager.font.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.model.FontData;
import com.dorvitix.manager.font.ui.activity.MainActivity;
import com.dorvitix.manager.font.util.CommonUtils;
import com.draveto.module.smartapp.base.AppConfig;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The online font list on the main screen, against the server stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFontListTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    /**
     * Kept so a test can switch AppConfig to a dead port and later back to the live server.
     */
    private String serverUrl;
    private MainActivity activity;
    private FontListFragment2 fragment;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(data.getRoot(), 0).start();
        serverUrl = "http://127.0.0.1:" + server.getPort();
        AppConfig.getInstance().serverUrl = serverUrl;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 1000 times, sleeping 10 ms and then idling the main looper each round, so
     * results that background loads post to the main thread get delivered. That gives at most
     * about 10 s, after which the final assert fails if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Keeps the last FontListFragment2 found among the activity's fragments. Calling start() again
     * replaces activity, fragment and recycler with the new screen's.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FontListFragment2) {
                fragment = (FontListFragment2) f;
            }
        }
        recycler = fragment.requireView().findViewById(R.id.recycler);
    }

    private List<String> names() {
        // The names come out in the adapter's current order, which is the order after filtering
        // and sorting. This is what the sort and search checks compare against.
        FontListAdapter adapter = (FontListAdapter) recycler.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((FontData) adapter.getItem(i).data).name);
        }
        return names;
    }

    private View row(int position) {
        // The list is measured and laid out at 480×800 on each call, so the row's view holder
        // exists and shows the latest data. findViewHolderForAdapterPosition returns null for a
        // position that has not been laid out.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private View action(int index) {
        // The buttons are taken by index in action_container: 0 opens categories, 1 opens search
        // and 2 opens display options, as the tests use them.
        return ((ViewGroup) fragment.requireView().findViewById(R.id.action_container)).getChildAt(index);
    }

    @Test
    public void listShowsDefaultCategoryWithPreviewsSizeAndChosenDetails() throws Exception {
        start();
        // English locale: category 1, newest first (the default order).
        waitFor(() -> names().size() == 3);
        assertEquals(List.of("DejaVu Sans Bold", "DejaVu Sans", "DejaVu Sans Mono"), names());
        FontData first = (FontData) ((FontListAdapter) recycler.getAdapter()).getItem(0).data;
        // The thumbnail loads on its own after the list, so the test waits for it before reading
        // the row.
        waitFor(() -> row(0).findViewById(R.id.thumbnail).getVisibility() == View.VISIBLE);
        View row = row(0);
        // By default the file name and download count are hidden, and the size is the font's byte
        // count put through CommonUtils.formatFileSize.
        assertEquals(View.GONE, row.findViewById(R.id.filename).getVisibility());
        assertEquals(CommonUtils.formatFileSize(first.size), ((TextView) row.findViewById(R.id.size)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.downloads).getVisibility());

        // Display options: downloads and author on.
        action(2).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Each click toggles one option. row(0) lays the list out again so the downloads and
        // author views show the new settings.
        options.findViewById(R.id.check_style_name).performClick();
        options.findViewById(R.id.check_style_download).performClick();
        row = row(0);
        assertEquals("800 downloads", ((TextView) row.findViewById(R.id.downloads)).getText().toString());
        assertEquals("by DejaVu fonts team", ((TextView) row.findViewById(R.id.font_author)).getText().toString());

        // Re-sort by name, then by name descending.
        options.findViewById(R.id.rb_order_name).performClick();
        // Re-sorting posts its update, so the looper is idled before the names are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("DejaVu Sans", "DejaVu Sans Bold", "DejaVu Sans Mono"), names());
        options.findViewById(R.id.rb_order_name_desc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("DejaVu Sans Mono", "DejaVu Sans Bold", "DejaVu Sans"), names());
    }

    @Test
    public void searchFiltersAndCategoryDialogSwitchesList() throws Exception {
        start();
        waitFor(() -> names().size() == 3);

        action(1).performClick();
        EditText search = fragment.requireView().findViewById(R.id.search_input);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The lowercase "mono" matches "DejaVu Sans Mono", so the filter ignores case. Clearing
        // the text brings back all three fonts.
        search.setText("mono");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("DejaVu Sans Mono"), names());
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, names().size());

        action(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView categories = dialog.findViewById(R.id.categories);
        // The category list is fetched from the server, so the test waits for its five groups
        // before expanding one.
        waitFor(() -> categories.getExpandableListAdapter().getGroupCount() == 5);
        categories.expandGroup(0);
        // After group 0 is expanded, its child 1 is turned into a flat list position, and that
        // position is clicked the way a tap would. The title shows "Serif" at once, and the two
        // serif fonts arrive once they have loaded.
        int serif = categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        categories.performItemClick(null, serif, 1);
        assertEquals("Serif", ((TextView) fragment.requireView().findViewById(R.id.title)).getText().toString());
        waitFor(() -> names().size() == 2);
        assertEquals(List.of("DejaVu Serif", "DejaVu Serif Bold"), names());
    }

    @Test
    public void serverDownShowsErrorViewAndTapRetries() throws Exception {
        int deadPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + deadPort;
        start();
        waitFor(() -> fragment.requireView().findViewById(R.id.error_view_btn) != null);
        // The error view is added when the load fails, and it is found as the parent of its
        // button.
        View errorView = (View) fragment.requireView().findViewById(R.id.error_view_btn).getParent();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(0, names().size());

        // The live URL is restored before the tap so that the retry succeeds. The error view hides
        // as soon as it is tapped, before the list arrives.
        AppConfig.getInstance().serverUrl = serverUrl;
        errorView.performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        waitFor(() -> names().size() == 3);
        assertNotNull(row(0));

        // After the page's view is made again, a new failure shows the error in the new view.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        action(0).performClick();
        ExpandableListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.categories);
        waitFor(() -> categories.getExpandableListAdapter().getGroupCount() == 5);
        // The dead port is set only after the categories have loaded, so only the font list
        // request for the chosen category fails.
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + deadPort;
        categories.expandGroup(0);
        categories.performItemClick(null, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        waitFor(() -> fragment.requireView().findViewById(R.id.error_view_btn) != null);
    }

    @Test
    public void taiwanIsToldApartFromChinaByItsCountry() throws Exception {
        // The default locale is JVM-wide, so it is restored in finally for the tests that follow.
        // Taiwan and China share the zh language, so only the country can tell the two icons
        // apart.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TAIWAN);
            start();
            assertEquals(R.drawable.ic_button_cat_tw, shadowOf(((ImageButton) action(0)).getDrawable()).getCreatedFromResId());
            Locale.setDefault(Locale.CHINA);
            start();
            assertEquals(R.drawable.ic_button_cat_cn, shadowOf(((ImageButton) action(0)).getDrawable()).getCreatedFromResId());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
