/*
 * Runs a text-on-image editor: once the image view has been laid out, its size is measured and a
 * background LoadImageTask builds a bitmap, which setSourceBitmap shows fitted to the screen. Text
 * stickers are kept in a list, and one of them is the current sticker; a single TextWatcher copies
 * the edit field's trimmed text into whichever sticker is current. Two font-list fragments sit in
 * a pager behind custom tabs, and picking or re-picking a tab calls showNextPage on that fragment.
 * Saving runs SaveImageTask, which draws every non-empty sticker over the bitmap, writes a PNG to
 * shared storage and then opens the share screen. changeCount makes the back button ask for
 * confirmation until a save succeeds.
 */
package com.dorvitix.manager.font.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.imgedit.BitmapSaveTask;
import com.dorvitix.manager.font.imgedit.ImageViewTouch;
import com.dorvitix.manager.font.imgedit.ImageViewTouchBase;
import com.dorvitix.manager.font.imgedit.TextStickerView;
import com.dorvitix.manager.font.fragment.FontListFragment;
import com.dorvitix.manager.font.util.AppLogger;
import com.dorvitix.manager.font.util.BitmapUtil;
import com.dorvitix.manager.font.util.CommonUtils;
import com.dorvitix.manager.font.util.FileUriUtils;
import com.dorvitix.manager.font.util.KeyboardUtils;
import com.dorvitix.manager.font.util.LogUtils;
import com.dorvitix.manager.font.util.PermissionUtils;
import com.google.android.material.tabs.TabLayout;
import com.draveto.module.smartapp.app.QXActivity;

import java.io.File;
import java.util.ArrayList;

public class EditTextActivity extends QXActivity implements View.OnClickListener {

  /**
   * The sticker that the edit field writes into. It starts as the layout's sv_current sticker, and
   * selectSticker replaces it.
   */
  public TextStickerView currentSticker;
  /**
   * These stay zero until the runnable posted by measureImageView runs. Load modes 1 and 3 read
   * them as the target bitmap size.
   */
  public int imageWidth, imageHeight;

  private ImageView saveButton;
  private ImageView closeButton;

  /**
   * The value of the last load that produced a bitmap; loadImage skips a request for the same
   * value.
   */
  private String loadedPath;
  private LoadImageTask loadTask;
  private String[] tabTitles;
  private TabLayout tabLayout;
  private ViewPager viewPager;

  /**
   * post defers the measurement until after layout, when getWidth and getHeight return real sizes.
   * imageView must already be set, so this runs after initViews.
   */
  private void measureImageView() {
    imageView.post(new Runnable() {
      @Override
      public void run() {
        imageWidth = imageView.getWidth();
        imageHeight = imageView.getHeight();
        LogUtils.d("img", "w:" + imageWidth + ",h:" + imageHeight);

        // The first image is built in colour mode, and the string is parsed with Integer.parseInt
        // as the colour int.
        loadImage("-1", 1);
      }
    });
  }

  private void setupTabs() {
    // init titles
    tabTitles = new String[]{
        getString(R.string.font_list_system_fonts_title),
        getString(R.string.font_list_dl_fonts_title)
    };
    // These instances can be swapped out by instantiateItem for fragments that the pager restored.
    firstFragment = FontListFragment.newInstance(1);
    secondFragment = FontListFragment.newInstance(2);

    FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public int getCount() {
        return tabTitles.length;
      }

      @Override
      public Fragment getItem(int position) {
        if (position == 0) {
          return firstFragment;
        }
        if (position == 1) {
          return secondFragment;
        }
        // getCount is 2, so the pager never asks for any other position.
        return null;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        // After a recreation the pager hands back the restored page, not the one getItem made.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
          firstFragment = (FontListFragment) page;
        } else {
          secondFragment = (FontListFragment) page;
        }
        return page;
      }
    };
    viewPager.setAdapter(adapter);

    tabLayout.addTab(tabLayout.newTab());
    tabLayout.addTab(tabLayout.newTab());
    // setupWithViewPager rebuilds the tabs from the adapter, so the tabs must be customised
    // afterwards in the loop below.
    tabLayout.setupWithViewPager(viewPager);
    // add custom tab view
    for (int i = 0; i < tabTitles.length; i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      if (tab != null) {
        // The tag stores the position, and onTabSelected casts it back to int. Only tabs set up
        // here carry a tag.
        tab.setTag(i);
        tab.setCustomView(createTabView(i));
      }
    }
    // Moves the flipper to its next child with the slide animations set in initViews, because
    // initViews sets them before it calls this method.
    flipper.showNext();

    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        if ((int) tab.getTag() == 0) {
          firstFragment.showNextPage();
        } else {
          secondFragment.showNextPage();
        }
      }

      // The tab already selected (tab 0 at first) gives only this event; it opens its page too.
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }
    });
  }

  /**
   * Stays null when the font file fails to load, and then null is passed to every sticker.
   */
  private Typeface typeface;

  private void initViews() {
    String ttfPath = getIntent().getStringExtra("EXTRA_TTF_PATH");
    try {
      // Any exception, such as a missing extra or an unreadable file, is swallowed here, so the
      // editor still opens.
      typeface = Typeface.createFromFile(ttfPath);
    } catch (Exception e) {
    }

    closeButton = findViewById(R.id.iv_close);
    stickerContainer = findViewById(R.id.sticker_container);

    closeButton.setOnClickListener(this);
    saveButton = findViewById(R.id.iv_save);
    saveButton.setOnClickListener(this);
    addTextButton = findViewById(R.id.tv_add_text);
    addTextButton.setOnClickListener(this);

    flipper = findViewById(R.id.flipper);
    imageView = findViewById(R.id.iv_img);
    // Zoom and scroll are off, so the image stays where it is drawn; flings still reach the
    // listener set below.
    imageView.setScaleEnabled(false);
    imageView.setScrollEnabled(false);
    currentSticker = findViewById(R.id.sv_current);

    // 2. tabs view
    viewPager = findViewById(R.id.view_pager);
    tabLayout = findViewById(R.id.tab_layout);

    flipper.setInAnimation(this, R.anim.slide_bottom_enter);
    flipper.setOutAnimation(this, R.anim.slide_bottom_exit);

    // 3. sticker&text panel
    stickers = new ArrayList<>();
    stickers.add(currentSticker);
    currentSticker.setText(getString(R.string.default_text));
    currentSticker.setTextColor(Color.BLACK);
    currentSticker.setTypeface(typeface);
    currentSticker.setFocusable(true);
    currentSticker.setFocusableInTouchMode(true);

    editText = findViewById(R.id.et_text);
    editPanel = findViewById(R.id.text_panel_root);
    editPanel.setOnClickListener(this);

    // addSticker and editSticker detach this watcher while they load a sticker's text into the
    // field, so that the programmatic setText is not written back into the sticker.
    textWatcher = new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (currentSticker == null) {
          return;
        }
        // Text is trimmed, so input of only spaces, for example "   ", brings the sticker back to
        // the default text.
        String text = s.toString().trim();
        if (TextUtils.isEmpty(text)) {
          currentSticker.setText(getString(R.string.default_text));
        } else {
          currentSticker.setText(text);
        }
      }
    };
    editText.addTextChangedListener(textWatcher);

    // One callback object is shared by all stickers, and each event passes the sticker that raised
    // it.
    stickerCallback = new TextStickerView.StickerCallback() {

      @Override
      public void onSelect(TextStickerView sticker) {
        selectSticker(sticker);
      }

      @Override
      public void onDelete(TextStickerView sticker) {
        stickerContainer.removeView(sticker);
        // Removing the sticker from the list as well keeps it from being drawn into the saved
        // image.
        stickers.remove(sticker);
      }

      @Override
      public void onEdit(TextStickerView sticker) {
        editSticker(sticker);
      }

      @Override
      public void onAdd() {
        addSticker();
      }

    };
    currentSticker.setEditText(editText);
    currentSticker.setOnClickCallBack(stickerCallback);

    // 4. keyboard
    KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.KeyboardListener() {

      @Override
      public void onSoftInputChanged(int keyboardHeight) {
        // A hidden keyboard (keyboard height zero) also closes the text panel.
        if (keyboardHeight <= 0) {
          editText.setVisibility(View.GONE);
          editPanel.setVisibility(View.GONE);
        }
      }
    });

    imageView.setFlingListener(new ImageViewTouch.FlingListener() {
      @Override
      public void onFling(MotionEvent m1, MotionEvent m2, float velocityX, float velocityY) {
        // Any fling faster than 1 on either axis hides the keyboard, and the hidden keyboard then
        // closes the text panel through the listener above.
        if (Math.abs(velocityY) > 1 || Math.abs(velocityX) > 1) {
          KeyboardUtils.hideSoftInput(editText);
        }
      }
    });

    setupTabs();
  }

  /**
   * setSourceBitmap raises this for every new bitmap, including the first load, and a successful
   * save sets it back to 0. Editing stickers does not change it.
   */
  protected int changeCount = 0;

  @Override
  public void onBackPressed() {
    if (changeCount > 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.cancel_edit_hint).setCancelable(false)
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              finish();
            }
          })
          .setNegativeButton(R.string.cancel, null);
      AlertDialog alert = builder.create();
      alert.show();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_close:
        finish();
        // The closing slide is set after finish, so it replaces the default exit transition.
        overridePendingTransition(R.anim.keep, R.anim.slide_bottom_exit);
        break;
      case R.id.iv_save:
        saveImage();
        break;
      case R.id.tv_add_text:
        addSticker();
        break;
      case R.id.text_panel_root:
        KeyboardUtils.hideActivitySoftInput(this);
        break;
    }
  }

  private FontListFragment firstFragment;
  private FontListFragment secondFragment;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The application context is used for the save-error toast and for the pre-Q Uri lookup in
    // SaveImageTask.
    context = getApplicationContext();
    AppLogger.getInstance(context).record(MainActivity.class.getSimpleName());

    setContentView(R.layout.edit_font_layout);
    initViews();

    // This must come after initViews, which assigns imageView.
    measureImageView();

    PermissionUtils permissionRequest = PermissionUtils.permission(new String[]{"android.permission-group.STORAGE"});
    permissionRequest.callback(new PermissionUtils.PermissionCallback() {
      @Override
      public void onGranted() {
        LogUtils.d("权限请求通过");
      }

      @Override
      public void onDenied() {
        LogUtils.d("权限请求被拒绝");
      }
    });
    permissionRequest.request();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // AsyncTask.cancel keeps onPostExecute from running, so a load that finishes late does not set
    // a bitmap on a destroyed activity.
    if (loadTask != null && !loadTask.isCancelled()) {
      loadTask.cancel(true);
      loadTask = null;
    }

    if (saveTask != null && !saveTask.isCancelled()) {
      saveTask.cancel(true);
      saveTask = null;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    super.onSaveInstanceState(outState, outPersistentState);
  }

  private EditText editText;

  private TextWatcher textWatcher;
  private FrameLayout stickerContainer;
  private View editPanel;
  private ArrayList<TextStickerView> stickers;
  private TextStickerView.StickerCallback stickerCallback;
  /**
   * Counts every addSticker call, including calls rejected by the cap, and sets the vertical
   * offset of each new sticker.
   */
  private int stickerCount;
  public ViewFlipper flipper;
  private TextView addTextButton;

  /**
   * Indexed by tab position, in step with tabTitles.
   */
  private int[] tabIcons = {R.drawable.ic_system, R.drawable.ic_char};

  private Context context;

  private View createTabView(final int position) {
    View view = LayoutInflater.from(this).inflate(R.layout.font_item_custom_tab_text, null);
    TextView tv = view.findViewById(R.id.tv_tab_title);
    ImageView img = view.findViewById(R.id.iv_tab_img);
    tv.setText(tabTitles[position]);
    img.setImageResource(tabIcons[position]);
    return view;
  }

  /**
   * Adds a sticker unless 80 already exist. The offset alternates in sign and grows with the
   * count: count 1 gives direction 1 and an offset of 8; count 2 gives direction 0, which becomes
   * -1, and an offset of -16; count 3 gives 24.
   */
  private void addSticker() {
    stickerCount++;
    if (stickers.size() >= 80) {
      return;
    }

    TextStickerView sticker = new TextStickerView(this, null);
    int direction = stickerCount % 2;
    if (direction == 0) {
      direction = -1;
    }
    sticker.setTempLayoutY(stickerCount * 8 * direction);
    stickers.add(sticker);
    sticker.setTypeface(typeface);
    sticker.setTextColor(Color.BLACK);
    sticker.setText(getString(R.string.default_text));
    sticker.setOnClickCallBack(stickerCallback);
    sticker.setFocusable(true);
    sticker.setFocusableInTouchMode(true);
    sticker.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    stickerContainer.addView(sticker);

    // The new sticker becomes current before the field changes. A sticker still showing the
    // default text loads as an empty field, so no placeholder ends up as typed text.
    selectSticker(sticker);
    String text = sticker.getText();
    editText.removeTextChangedListener(textWatcher);
    if (getString(R.string.default_text).equals(text)) {
      editText.setText("");
    } else {
      editText.setText(text);
    }
    editText.addTextChangedListener(textWatcher);
  }

  private SaveImageTask saveTask;

  /**
   * Any earlier save is cancelled first, so only the latest one reaches onSaved. The current
   * bitmap is passed in, and it is null if no load has succeeded.
   */
  protected void saveImage() {
    if (saveTask != null) {
      saveTask.cancel(true);
    }
    saveTask = new SaveImageTask(this);
    saveTask.execute(bitmap);
  }

  private Bitmap bitmap;

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void resetChangeCount() {
    changeCount = 0;
  }

  /**
   * Adds the stickers to the output bitmap, writes a PNG, and keeps the resulting Uri for onSaved.
   */
  private final class SaveImageTask extends BitmapSaveTask {

    public SaveImageTask(EditTextActivity activity) {
      super(activity);
    }

    private Uri savedUri;

    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix, Bitmap dst) {
      // Only the scale and translation entries of the matrix (indices 0, 4, 2 and 5) are used, so
      // any skew or rotation is ignored. Translation is cut to whole pixels, so 10.7 becomes 10.
      float[] values = new float[9];
      matrix.getValues(values);
      int tx = (int) values[2];
      int ty = (int) values[5];
      float sx = values[0];
      float sy = values[4];
      canvas.save();
      canvas.translate(tx, ty);
      canvas.scale(sx, sy);
      LogUtils.d("SaveImageTask", "scale = " + sx + "       " + sy + "     " + tx + "    " + ty);

      for (TextStickerView sticker : stickers) {
        // Stickers showing the default text are not empty, so they are drawn too.
        if (TextUtils.isEmpty(sticker.getText())) {
          continue;
        }

        sticker
            .drawText(canvas, sticker.layoutX, sticker.layoutY, sticker.scale, sticker.rotateAngle);
      }

      // The name comes from the current time in milliseconds, so two saves within the same
      // millisecond get the same name.
      String filename = "font" + System.currentTimeMillis();
      // Below Android Q the file is written to a path, registered with MediaStore through its DATA
      // column, and announced with a scanner broadcast. From Q onward it is written straight to a
      // new MediaStore Uri.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        File file = CommonUtils.getPicturesFile(filename);
        BitmapUtil.saveToFile(dst, file.getPath());

        ContentValues mediaValues = new ContentValues();
        mediaValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        mediaValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues);

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);

        // If this returns null, onSaved shows the save error even though the file was written.
        savedUri = FileUriUtils.getUriForPath(context, file.getPath());
        LogUtils.d("保存图片", "saveFilePath：" + savedUri);
      } else {
        savedUri = FileUriUtils.createMediaUri(filename, "png");

        BitmapUtil.saveToUri(dst, savedUri);

        FileUriUtils.markSaved(savedUri);

        LogUtils.d("保存图片", "saveFilePath：" + savedUri);
      }
    }

    @Override
    public void onSaved(Bitmap dst) {
      // savedUri is set only inside drawOverlay, so a save that never reached that step ends in
      // the error toast.
      if (savedUri != null) {

        resetChangeCount();

        shareImage(true, savedUri);
      } else {
        Toast.makeText(context, R.string.save_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Loads the sticker's text into the field, shows the panel with the field focused, and opens the
   * keyboard. It does not change which sticker is current.
   */
  private void editSticker(TextStickerView sticker) {
    String text = sticker.getText();
    editText.removeTextChangedListener(textWatcher);
    if (getString(R.string.default_text).equals(text)) {
      editText.setText("");
    } else {
      editText.setText(text);
    }
    editText.addTextChangedListener(textWatcher);
    editText.setVisibility(View.VISIBLE);
    editPanel.setVisibility(View.VISIBLE);
    editText.requestFocus();
    // The caret is moved on a later frame so it goes to the end of the text that was just set
    // rather than staying at the start.
    editText.post(new Runnable() {
      @Override
      public void run() {
        if (editText != null) {
          Selection.setSelection(editText.getText(), editText.length());
        }
      }
    });
    KeyboardUtils.showSoftInput(editText);
  }

  /**
   * Only the chosen sticker stays active; every other sticker in the list is deactivated.
   */
  private void selectSticker(TextStickerView sticker) {
    currentSticker = sticker;

    sticker.activate();
    for (TextStickerView other : stickers) {
      if (other != currentSticker) {
        other.deactivate();
      }
    }
  }

  /**
   * Empty values are ignored, and so is the value of the last successful load. Any running load is
   * cancelled, so only the newest request is shown. A failed load leaves loadedPath unchanged, so
   * the same value can be tried again.
   */
  public void loadImage(String value, int valueType) {
    if (TextUtils.isEmpty(value)) {
      return;
    }
    if (value.equals(this.loadedPath)) {
      LogUtils.d("已选择了该资源，不再重复加载");
      return;
    }
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    loadTask = new LoadImageTask(valueType);
    loadTask.execute(value);
  }

  /**
   * Mode 1 is an ARGB colour filling the view, mode 2 a resource id at full size, mode 3 a file
   * path scaled to the view. Other modes give null. Modes 1 and 2 throw NumberFormatException on
   * non-numeric values.
   */
  public final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    String path;
    private int mode = 1;

    public LoadImageTask(int mode) {
      this.mode = mode;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
      // The value is stored so that onPostExecute can record it as loadedPath.
      path = params[0];

      switch (mode) {
        case 1: {
          return BitmapUtil.createColorBitmap(Integer.parseInt(path), imageWidth, imageHeight);
        }
        case 2: {
          return BitmapUtil.loadResource(Integer.parseInt(path));
        }
        case 3: {
          return BitmapUtil.loadScaledPath(path, imageWidth, imageHeight);
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      // loadedPath is recorded only for a bitmap that loaded, and setSourceBitmap ignores null.
      if (result != null) {
        loadedPath = path;
      }
      setSourceBitmap(result, false);
    }
  }

  protected void shareImage(boolean available, Uri uri) {

    if (available) {
      Intent intent = new Intent(this, ShareFontImgActivity.class);
      intent.putExtra("EXTRA_IMG_URI", uri);
      startActivity(intent);
    }
  }

  /**
   * Passing the bitmap that is already shown does nothing. Any other non-null bitmap counts as a
   * change and is shown fitted to the screen.
   */
  public void setSourceBitmap(Bitmap newBitmap, boolean isReset) {

    if (newBitmap == null) {
      return;
    }

    if (bitmap == null || bitmap != newBitmap) {
      changeCount++;

      bitmap = newBitmap;
      imageView.setImageBitmap(bitmap);
      imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }
  }

  public ImageViewTouch imageView;

  /**
   * Resolves the string resource and delegates to the overload below. The dialog is returned
   * without being shown.
   */
  public static Dialog createProgressDialog(Activity context, int msgRid, boolean cancelable) {
    return createProgressDialog(context, context.getString(msgRid), cancelable);
  }

  public static Dialog createProgressDialog(Activity context, String msg, boolean cancelable) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setCancelable(cancelable);
    progressDialog.setMessage(msg);
    return progressDialog;
  }

}
