/*
 * Shows one online font (its name, size and preview image) and runs its download through a bound
 * download service. The font arrives as a marshalled Parcel byte array in the intent. onCreate
 * rebuilds it into FontData and derives a DownloadEntry from it; that entry carries the download
 * status. The preview loader and the service callbacks both post to updateHandler, which redraws
 * on the main thread: message 1 retries the preview and message 2 reruns updateActions.
 * updateActions stores an action in each button's tag, and onClick switches on that tag to
 * download, open, pause, resume, cancel, open the store page or share. onDestroy removes the
 * callback and the loader listener, then unbinds.
 */
package com.dorvitix.manager.font.ui.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvitix.manager.font.config.SettingsReader;
import com.dorvitix.manager.font.model.FontData;
import com.dorvitix.manager.font.loader.FontPreviewLoader;
import com.dorvitix.manager.font.loader.LocalFontLoader;
import com.dorvitix.manager.font.service.DownloadEntry;
import com.dorvitix.manager.font.service.DownloadService;
import com.dorvitix.manager.font.service.IDownloadClient;
import com.dorvitix.manager.font.service.IDownloadService;
import com.dorvitix.manager.font.ui.widget.ActionBar;
import com.dorvitix.manager.font.util.AppLogger;
import com.dorvitix.manager.font.util.CommonUtils;
import com.dorvitix.manager.font.view.dialog.LoadingDialog;
import com.draveto.module.smartapp.app.QXActivity;
import com.draveto.module.smartapp.base.BaseActivity;
import com.dorvitix.manager.font.R;

import java.io.File;

public class OnlineFontPreviewActivity extends QXActivity implements View.OnClickListener {

    /**
     * Used as the page name for the AppLogger onPageStart/onPageEnd pair.
     */
    private static final String LOG_TAG = OnlineFontPreviewActivity.class.getSimpleName();

    private Context context;
    /**
     * Rebuilt once in onCreate from the intent bytes; it supplies the name, size, preview key and
     * every fresh DownloadEntry.
     */
    private FontData fontData;
    /**
     * Holds the current state of this font's download. The service lookup and each callback
     * replace it, and it is rebuilt from fontData before every add.
     */
    private DownloadEntry downloadEntry;

    private ImageView previewImage;

    private Button mainButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ProgressBar progressBar;
    private TextView statusText;

    private LoadingDialog loadingDialog;

    private FontPreviewLoader previewLoader = null;
    /**
     * Null until the service connects and again after it disconnects; each use checks for null, so
     * taps before binding do nothing.
     */
    private IDownloadService downloadService = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Asks the service for a task that matches this entry and attaches downloadCallback to
            // it. When the screen is reopened during a download, it then shows the live state; a
            // null result keeps the entry built from fontData.
            downloadService = IDownloadService.Stub.asInterface(service);
            try {
                DownloadEntry entry = downloadService.findTask(downloadEntry, downloadCallback);
                if (entry != null) {
                    downloadEntry = entry;
                    updateHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /**
     * Each callback only swaps in the new entry and posts message 2 instead of touching views,
     * because these calls may arrive off the main thread.
     */
    private IDownloadClient downloadCallback = new IDownloadClient.DownloadClientStub() {
        @Override
        public void onStatusChanged(DownloadEntry entry) throws RemoteException {
            downloadEntry = entry;
            updateHandler.sendEmptyMessage(2);
        }

        @Override
        public void onProgress(DownloadEntry entry) throws RemoteException {
            downloadEntry = entry;
            updateHandler.sendEmptyMessage(2);
        }

        @Override
        public void onFinished(DownloadEntry entry, int err) throws RemoteException {
            downloadEntry = entry;
            updateHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Created as a field with the no-argument constructor, so it uses the looper of the thread
     * that builds the activity and its messages run on that thread.
     */
    class UpdateHandler extends Handler {

        // 1: the preview image is ready, 2: the download state changed
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadPreview();
                    break;
                case 2:
                    updateActions();
                    break;
            }
        }
    }

    final UpdateHandler updateHandler = new UpdateHandler();

    private void loadPreview() {
        // A null drawable means the image is not ready yet, so the loading dialog stays up until a
        // later message 1 brings this method back with a result.
        Drawable preview = previewLoader.loadPreview(fontData.preview, 0);
        if (preview != null) {
            loadingDialog.dismiss();
            previewImage.setImageDrawable(preview);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide of the one used when moving forward to a screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        AppLogger.getInstance(context).onPageStart(LOG_TAG);

        setContentView(R.layout.activity_online_font_preview);

        Intent intent = getIntent();
        // Without an intent there is no font data to show, so the screen closes before anything
        // else is set up.
        if (intent == null) {
            finish();
            return;
        }

        previewLoader = new FontPreviewLoader(context);
        // The listener is registered before initViews makes the first loadPreview call, so an
        // image that finishes after that call still reaches the screen through message 1.
        previewLoader.addListener(updateHandler, 1);

        // Unmarshalling and rewinding to position 0 reverse the marshall done for the notification
        // intent in onClick; readFrom has to consume the fields in the order writeTo wrote them.
        byte[] itemData = intent.getByteArrayExtra("extra_font_data");
        Parcel src = Parcel.obtain();
        src.unmarshall(itemData, 0, itemData.length);
        src.setDataPosition(0);

        fontData = new FontData();
        fontData.readFrom(src);
        src.recycle();
        // Must be set before initViews, because updateActions reads its status, and before
        // binding, because onServiceConnected looks it up.
        downloadEntry = fontData.toDownloadEntry(context);

        initViews();

        getAdManager().loadBanner("ad_banner_online_preview", findViewById(R.id.banner_container));

        // Binding happens last; the connection callback may replace downloadEntry with the
        // service's task and redraw through message 2.
        DownloadService.startAndBind(context, serviceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the callback (toggleClient removes a registered one) before unbinding; any failure
        // here is ignored so teardown goes on.
        try {
            if (downloadService != null && downloadEntry != null) {
                downloadService.toggleClient(downloadEntry, downloadCallback);
            }
        } catch (Exception e) {
        }

        // Stops loader messages from reaching this handler once the screen is gone.
        previewLoader.removeListener(updateHandler);

        DownloadService.unbind(context, serviceConnection);

        // Closes the page-start entry made in onCreate.
        AppLogger.getInstance(context).onPageEnd(LOG_TAG);
    }

    private void initViews() {
        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.titleView.setText(fontData.name);
        actionBar.navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        TextView nameText = findViewById(R.id.tv_name);
        nameText.setText(CommonUtils.getHighlightedString(context, R.string.font_name_label,
                R.color.highlight_color, new String[]{fontData.name}));

        TextView sizeText = findViewById(R.id.tv_size);
        sizeText.setText(CommonUtils.getHighlightedString(context,
                R.string.font_size_label, R.color.highlight_color, new String[]{CommonUtils.formatFileSize(fontData.size)}));

        previewImage = findViewById(R.id.preview);

        mainButton = findViewById(R.id.main_button);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);

        mainButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progress);
        statusText = findViewById(R.id.tv_status);

        // Stays visible until loadPreview gets a non-null drawable.
        loadingDialog = new LoadingDialog(this, R.string.loading);
        loadingDialog.show();

        // Draws the buttons once for the entry from onCreate; after this, message 2 and a cancel
        // that returns -1 are what redraw them.
        updateActions();

        loadPreview();
    }

    // Each button's tag holds the resource it shows; onClick reads it back to pick the action.
    private void updateActions() {
        // NONE shows store and share with a Download main button. WAITING, CONNECTING and
        // DOWNLOADING show pause and cancel. STOPPING, PAUSED and FAILED show resume and cancel.
        // FINISHED shows store and share with a Use font main button. Any other status leaves the
        // buttons as they are, but the progress bar is still updated below.
        switch (downloadEntry.status) {

            case DownloadEntry.STATUS_NONE: {
                leftButton.setImageResource(R.drawable.ic_store);
                leftButton.setTag(R.drawable.ic_store);
                rightButton.setImageResource(R.drawable.ic_share);
                rightButton.setTag(R.drawable.ic_share);
                mainButton.setVisibility(View.VISIBLE);
                mainButton.setText(R.string.download);
                mainButton.setTag(R.string.download);
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                break;
            }

            case DownloadEntry.STATUS_WAITING: {
                leftButton.setImageResource(R.drawable.ic_pause);
                rightButton.setImageResource(R.drawable.ic_cancel);
                leftButton.setTag(R.drawable.ic_pause);
                rightButton.setTag(R.drawable.ic_cancel);
                mainButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            }

            case DownloadEntry.STATUS_CONNECTING: {
                leftButton.setImageResource(R.drawable.ic_pause);
                rightButton.setImageResource(R.drawable.ic_cancel);
                leftButton.setTag(R.drawable.ic_pause);
                rightButton.setTag(R.drawable.ic_cancel);
                mainButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            }

            case DownloadEntry.STATUS_DOWNLOADING: {
                leftButton.setImageResource(R.drawable.ic_pause);
                rightButton.setImageResource(R.drawable.ic_cancel);
                leftButton.setTag(R.drawable.ic_pause);
                rightButton.setTag(R.drawable.ic_cancel);
                mainButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                // Downloading shows the percentage instead of a status text; for example, a
                // percent of 42 gives "42%".
                statusText.setText(String.format("%d%%", downloadEntry.getProgressPercent()));
                break;
            }

            case DownloadEntry.STATUS_FINISHED: {
                leftButton.setImageResource(R.drawable.ic_store);
                rightButton.setImageResource(R.drawable.ic_share);
                leftButton.setTag(R.drawable.ic_store);
                rightButton.setTag(R.drawable.ic_share);
                mainButton.setText(R.string.use_font);
                mainButton.setTag(R.string.use_font);
                mainButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                break;
            }

            case DownloadEntry.STATUS_STOPPING: {
                leftButton.setImageResource(R.drawable.ic_resume);
                rightButton.setImageResource(R.drawable.ic_cancel);
                leftButton.setTag(R.drawable.ic_resume);
                rightButton.setTag(R.drawable.ic_cancel);
                mainButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            }

            case DownloadEntry.STATUS_PAUSED: {
                leftButton.setImageResource(R.drawable.ic_resume);
                rightButton.setImageResource(R.drawable.ic_cancel);
                leftButton.setTag(R.drawable.ic_resume);
                rightButton.setTag(R.drawable.ic_cancel);
                mainButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            }

            case DownloadEntry.STATUS_FAILED: {
                leftButton.setImageResource(R.drawable.ic_resume);
                rightButton.setImageResource(R.drawable.ic_cancel);
                leftButton.setTag(R.drawable.ic_resume);
                rightButton.setTag(R.drawable.ic_cancel);
                mainButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(downloadEntry.getStatusText(context));
                break;
            }
        }

        // Runs for every status, so the bar keeps the latest percent even while it is hidden.
        progressBar.setProgress(downloadEntry.getProgressPercent());
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            // main button
            case R.id.main_button: {
                // The tag is the string resource that updateActions set, so the main button only
                // ever acts as Download or Use font.
                int action = (Integer) v.getTag();
                switch (action) {
                    // download, after the reward ad
                    case R.string.download: {
                        checkAccess("ad_reward_download_font", new BaseActivity.Callback() {
                            @Override
                            public void onComplete() {
                                if (downloadService != null) {
                                    // A new entry is built from fontData before each add, so a
                                    // cancelled or reset entry is not reused.
                                    downloadEntry = fontData.toDownloadEntry(context);
                                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                        CommonUtils.showShortToast(context, R.string.storage_unmounted);
                                        return;
                                    }
                                    // The parent folder of the target path is created if it is
                                    // missing; if mkdirs fails, the download stops with a toast.
                                    File rootFolder = new File(downloadEntry.path).getParentFile();
                                    if (!rootFolder.exists()) {
                                        if (!rootFolder.mkdirs()) {
                                            CommonUtils.showShortToast(context, R.string.create_folder_failed);
                                            return;
                                        }
                                    }
                                    // The space needed is only what is left to fetch; for example,
                                    // totalSize 5 MB with 2 MB downloaded needs 3 MB free in that
                                    // folder.
                                    if (!CommonUtils.hasEnoughSpace(downloadEntry.totalSize - downloadEntry.downloadedSize, rootFolder.getAbsolutePath())) {
                                        CommonUtils.showShortToast(context, R.string.no_enough_space);
                                        return;
                                    }
                                    try {
                                        // The service returns the task id, which is stored on the
                                        // entry and also used below as the PendingIntent request
                                        // code.
                                        downloadEntry.id = downloadService.addDownload(downloadEntry, downloadCallback);
                                        // The notification reopens this screen with the font data
                                        // marshalled in the same form onCreate reads; the task id
                                        // keeps each download's intent apart.
                                        Parcel dest = Parcel.obtain();
                                        fontData.writeTo(dest);
                                        dest.setDataPosition(0);
                                        Intent intent = new Intent(context, OnlineFontPreviewActivity.class);
                                        intent.putExtra("extra_font_data", dest.marshall());
                                        dest.recycle();
                                        // FLAG_UPDATE_CURRENT replaces the extras of a pending
                                        // intent that already has the same request code, and
                                        // FLAG_IMMUTABLE stops other apps from changing the
                                        // intent.
                                        downloadService.setNotification(downloadEntry, true, fontData.name,
                                                PendingIntent.getActivity(context, downloadEntry.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                                        // Registers LocalFontLoader.ACTION_ENTRY_CHANGED as the
                                        // action the service uses when this task finishes.
                                        downloadService.setFinishAction(downloadEntry, LocalFontLoader.ACTION_ENTRY_CHANGED);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        });
                        break;
                    }

                    // open the downloaded font
                    case R.string.use_font: {
                        Intent intent = new Intent(this, LocalFontPreviewActivity.class);
                        // Sends the downloaded file path under the same extra key this screen uses
                        // for marshalled bytes, but as a String value.
                        intent.putExtra("extra_font_data", downloadEntry.path);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // Closing this screen means Back from the local preview does not come back
                        // to it.
                        finish();
                        break;
                    }
                }
                break;
            }

            // left button
            case R.id.left_button: {
                int action = (Integer) v.getTag();
                switch (action) {
                    // open the store page
                    case R.drawable.ic_store: {
                        try {
                            // Opens this app's store page; if no app can handle the intent, the
                            // exception is caught and the tap does nothing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception e) {
                        }
                        break;
                    }

                    // pause
                    case R.drawable.ic_pause: {
                        if (downloadService != null) {
                            try {
                                // The new status comes back through downloadCallback, not from
                                // this call.
                                downloadService.pauseDownload(downloadEntry);
                            } catch (RemoteException ignored) {
                            }
                        }
                        break;
                    }

                    // resume
                    case R.drawable.ic_resume: {
                        if (downloadService != null) {
                            // Resume goes through the same storage and space checks as download,
                            // refreshes the task id and gives the task its broadcast again.
                            downloadEntry = fontData.toDownloadEntry(context);
                            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                CommonUtils.showShortToast(context, R.string.storage_unmounted);
                                return;
                            }
                            File rootFolder = new File(downloadEntry.path).getParentFile();
                            if (!rootFolder.exists()) {
                                if (!rootFolder.mkdirs()) {
                                    CommonUtils.showShortToast(context, R.string.create_folder_failed);
                                    return;
                                }
                            }
                            if (!CommonUtils.hasEnoughSpace(downloadEntry.totalSize - downloadEntry.downloadedSize, rootFolder.getAbsolutePath())) {
                                CommonUtils.showShortToast(context, R.string.no_enough_space);
                                return;
                            }
                            try {
                                // Re-adding refreshes the task id on the entry; unlike a first
                                // download, no notification intent is set here.
                                downloadEntry.id = downloadService.addDownload(downloadEntry, downloadCallback);
                                downloadService.setFinishAction(downloadEntry, LocalFontLoader.ACTION_ENTRY_CHANGED);
                            } catch (RemoteException e) {
                            }
                        }
                        break;
                    }
                }
                break;
            }

            // right button
            case R.id.right_button: {
                int action = (Integer) v.getTag();
                switch (action) {
                    // share the app
                    case R.drawable.ic_share: {
                        // A configured share_app_text value is used as it is; when it is empty,
                        // the text is built from the app name and a fallback address.
                        String sharedAppText = SettingsReader.getValue(context, "share_app_text");
                        if (TextUtils.isEmpty(sharedAppText)) {
                            String sharedAppUrl = TextUtils.isEmpty("http://www.font-app.example/") ? String.format("https://play.google.com/store/apps/details?id=%s", getPackageName()) : "http://www.font-app.example/";
                            sharedAppText = getString(R.string.share_app_text, getString(R.string.app_name), sharedAppUrl);
                        }
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedAppText);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        // The text is sent through a chooser, so the user picks the target app.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
                        break;
                    }

                    // cancel
                    case R.drawable.ic_cancel: {
                        if (downloadService != null) {
                            try {
                                // Only a -1 result resets the entry locally and redraws at once;
                                // for any other result the screen waits for the service callbacks
                                // to report the new state.
                                if (-1 == downloadService.cancelDownload(downloadEntry)) {
                                    downloadEntry.reset();
                                    updateActions();
                                }
                            } catch (RemoteException e) {
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
