/*
 * Follows one online font from the list tap through its preview to a download by DownloadService,
 * with files served by a StubServer and slowed by FontCatalogHandler.chunkDelayMillis when a test
 * needs to catch a download in progress. setUp binds a real service instance so the preview's
 * bindService reaches it, and gives the download directory mounted storage. openPreview() taps a
 * list row and builds the preview from the started intent. tapDownloadAndWatchTheAd() goes through
 * the unlock dialog. The preview's button tags hold resource ids, which is how each download state
 * is read. The tests cover a full download with its notification and its place in the local list,
 * pause and resume without restarting, cancel, and a failure when the served file is missing.
 */
package com.dorvitix.manager.font.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.fragment.FontAdapter;
import com.dorvitix.manager.font.fragment.FontListFragment2;
import com.dorvitix.manager.font.fragment.LocalFontFragment;
import com.dorvitix.manager.font.loader.LocalFontLoader;
import com.dorvitix.manager.font.service.DownloadService;
import com.dorvitix.manager.font.util.CommonUtils;
import com.draveto.module.smartapp.base.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.FontCatalogHandler;
import stubserver.StubServer;

/** An online font's preview and its download through the download service. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFontDownloadTest {

    /**
     * The downloaded bytes are compared with this host file, and its file name is the name of the
     * target in the download directory.
     */
    private static final File SOURCE = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf");

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private Application app;
    private File target;
    private File part;
    private OnlineFontPreviewActivity preview;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(data.getRoot(), 0).start();
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + server.getPort();
        app = RuntimeEnvironment.getApplication();
        // The service runs in the app's process: its binder is what bindService hands over.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Without this, bindService from the preview would not reach the service instance created
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        // Marks external storage as mounted and gives the download directory 100000 blocks in
        // StatFs for any space check made on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = LocalFontLoader.getDownloadDir(app);
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        target = new File(dir, SOURCE.getName());
        // The download writes to this ".part" file while it runs. The tests expect it to be gone
        // after a finished or cancelled download.
        part = new File(target.getPath() + ".part");
    }

    @After
    public void tearDown() {
        // chunkDelayMillis is static on the handler, so it is reset here to keep a slow setting
        // from carrying into the next test.
        FontCatalogHandler.chunkDelayMillis = 0;
        server.stop();
    }

    /**
     * The same polling as in the list test, but with up to 1500 rounds of 10 ms, about 15 s, to
     * leave room for slowed downloads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps a font (0: the newest, DejaVu Sans Bold) in the online list and opens what that starts. */
    private void openPreview(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FontListFragment2) {
                recycler = f.requireView().findViewById(R.id.recycler);
            }
        }
        // Copied into a variable that is never reassigned, because the lambda below cannot capture
        // recycler, which is reassigned in the loop.
        RecyclerView list = recycler;
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The list is laid out at 480×800 so the tapped position has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        preview = Robolectric.buildActivity(OnlineFontPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapDownloadAndWatchTheAd() {
        click(R.id.main_button);
        // The download button shows an unlock DialogFragment as the preview's first fragment, and
        // its yes button is what starts the download.
        DialogFragment unlock = (DialogFragment) preview.getSupportFragmentManager().getFragments().get(0);
        unlock.requireView().findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        preview.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        return ((TextView) preview.findViewById(R.id.tv_status)).getText().toString();
    }

    private Object tag(int id) {
        return preview.findViewById(id).getTag();
    }

    @Test
    public void previewThenDownloadArrivesWholeOpensLocalPreviewAndJoinsLocalList() throws Exception {
        openPreview(0);
        assertTrue(((TextView) preview.findViewById(R.id.tv_name)).getText().toString().contains("DejaVu Sans Bold"));
        assertTrue(((TextView) preview.findViewById(R.id.tv_size)).getText().toString()
                .contains(CommonUtils.formatFileSize(SOURCE.length())));
        waitFor(() -> ((ImageView) preview.findViewById(R.id.preview)).getDrawable() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Slowing each chunk by 10 ms gives the poll below a chance to see a percentage between
        // start and finish.
        FontCatalogHandler.chunkDelayMillis = 10;
        tapDownloadAndWatchTheAd();
        boolean[] progressShown = {false};
        waitFor(() -> {
            // The pattern accepts 1% to 99%, for example "37%", so it only matches a progress
            // value shown mid-download. The wait ends when the main button's tag becomes
            // R.string.use_font.
            progressShown[0] |= status().matches("[1-9][0-9]?%");
            return Integer.valueOf(R.string.use_font).equals(tag(R.id.main_button));
        });
        assertTrue(progressShown[0]);
        // The target holds the exact source bytes, the .part file is gone and one notification was
        // posted.
        assertArrayEquals(Files.readAllBytes(SOURCE.toPath()), Files.readAllBytes(target.toPath()));
        assertFalse(part.exists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // "Use font" starts LocalFontPreviewActivity with the target path in extra_font_data and
        // finishes the online preview.
        click(R.id.main_button);
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(LocalFontPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(target.getPath(), open.getStringExtra("extra_font_data"));
        assertTrue(preview.isFinishing());

        // The local list now holds the downloaded file.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        LocalFontFragment local = (LocalFontFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        ListView localList = local.requireView().findViewById(android.R.id.list);
        waitFor(() -> localList.getAdapter().getCount() == 1);
        assertEquals(target.getPath(), ((FontAdapter) localList.getAdapter()).getItemAt(0).data);

        // A second font's notification opens that font, not the first one.
        FontCatalogHandler.chunkDelayMillis = 0;
        openPreview(1);
        tapDownloadAndWatchTheAd();
        waitFor(() -> Integer.valueOf(R.string.use_font).equals(tag(R.id.main_button)));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        assertFalse(Arrays.equals(shadowOf(shown.get(0).contentIntent).getSavedIntent().getByteArrayExtra("extra_font_data"),
                shadowOf(shown.get(1).contentIntent).getSavedIntent().getByteArrayExtra("extra_font_data")));
    }

    @Test
    public void pauseStopsResumeContinuesWithRangeAndCancelRemovesThePart() throws Exception {
        openPreview(0);
        // A 20 ms delay per chunk leaves time to pause before the file completes.
        FontCatalogHandler.chunkDelayMillis = 20;
        tapDownloadAndWatchTheAd();
        waitFor(() -> status().matches("[1-9][0-9]?%"));

        click(R.id.left_button);
        // Pausing turns the left button into the resume icon and shows "Paused". The .part file
        // stays between 0 and the full size, and no target file exists yet.
        waitFor(() -> Integer.valueOf(R.drawable.ic_resume).equals(tag(R.id.left_button)) && status().equals("Paused"));
        long pausedAt = part.length();
        // Broadcasts sent so far are cleared, so the one read at the end comes from the resumed
        // task.
        shadowOf(app).clearBroadcastIntents();
        assertTrue(pausedAt > 0 && pausedAt < SOURCE.length());
        assertFalse(target.exists());

        click(R.id.left_button);
        // smallest holds the lowest .part length seen while resuming. A restart from zero would
        // shrink the file below pausedAt and fail the check that follows.
        long[] smallest = {Long.MAX_VALUE};
        waitFor(() -> {
            smallest[0] = Math.min(smallest[0], part.length());
            return part.length() > pausedAt;
        });
        // Continued from where it stopped: the part file was never started again.
        assertTrue(smallest[0] >= pausedAt);
        assertEquals(R.drawable.ic_cancel, tag(R.id.right_button));

        // Cancel puts the buttons back to download and store, deletes the .part file and removes
        // the notification.
        click(R.id.right_button);
        waitFor(() -> preview.findViewById(R.id.main_button).getVisibility() == View.VISIBLE);
        assertEquals(R.string.download, tag(R.id.main_button));
        assertEquals(R.drawable.ic_store, tag(R.id.left_button));
        assertFalse(part.exists());
        assertFalse(target.exists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        // The resumed task tells the local list of its end, as the first one did.
        assertEquals(LocalFontLoader.ACTION_ENTRY_CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void missingFileOnTheServerFailsAndCancelGoesBackToDownload() throws Exception {
        openPreview(0);
        // The served copy of the file is deleted from the server's data folder, so the download
        // request fails. The preview then shows "Download failed" with the resume icon on the left
        // button.
        assertTrue(new File(data.getRoot(), "fonts/files/" + SOURCE.getName()).delete());
        tapDownloadAndWatchTheAd();
        waitFor(() -> status().equals("Download failed"));
        assertEquals(R.drawable.ic_resume, tag(R.id.left_button));
        assertFalse(target.exists());

        // Cancel from the failed state brings back the download button and the store icon.
        click(R.id.right_button);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.main_button).getVisibility());
        assertEquals(R.drawable.ic_store, tag(R.id.left_button));
    }
}
