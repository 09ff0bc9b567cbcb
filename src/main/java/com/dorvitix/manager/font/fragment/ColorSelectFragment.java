/*
 * Shows a horizontal row of color swatches that recolors the edit screen: the text sticker when
 * the edit type from arguments is 1, or an image load driven by the color when it is 2. Position 0
 * of the row opens a bottom-sheet color picker that is built on first use; the other positions
 * hold color resource ids. Both paths store the resolved ARGB value in selectedColor and apply it
 * the same way. Both also rely on onCreateView having read editType first. The sheet is built once
 * and reused, so its listeners and drag state persist between openings.
 */
package com.dorvitix.manager.font.fragment;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitix.manager.font.InitApp;
import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.imgedit.BitmapSaveTask;
import com.dorvitix.manager.font.imgedit.ColorPickerView;
import com.dorvitix.manager.font.ui.widget.RecyclerAdapter;
import com.dorvitix.manager.font.ui.widget.ViewHolder;
import com.dorvitix.manager.font.util.CommonUtils;
import com.dorvitix.manager.font.util.LogUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectFragment extends BaseFragment {

    /**
     * Holds the resolved ARGB color, not a resource id, whether it came from a swatch or from the
     * picker.
     */
    private int selectedColor;
    private BottomSheetDialog colorDialog;
    private PlaceholderEditor task;
    /**
     * Set from the "EDIT_TYPE" argument in onCreateView. 1 targets the text sticker and 2 the
     * image load; any other value makes a color choice change only selectedColor.
     */
    private int editType;

    /**
     * Builds the picker sheet only on the first call and then shows it; later calls reuse the same
     * view, listeners and behavior.
     */
    private void showColorDialog() {
        if (colorDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(editActivity);
            View view = inflater.inflate(R.layout.dialog_color, null, false);

            View btnClose = view.findViewById(R.id.btn_close);
            ColorPickerView colorPicker = view.findViewById(R.id.color_picker);
            // Spacing and the alpha and hue panel widths are converted from dp to pixels so they
            // scale with screen density.
            colorPicker.setPanelSpacing(CommonUtils.dpToPx(editActivity, 35));
            colorPicker.setAlphaPanelWidth(CommonUtils.dpToPx(editActivity, 8));
            colorPicker.setHuePanelWidth(CommonUtils.dpToPx(editActivity, 8));
            // Fires on each color change during picking, so the sticker or image updates live
            // while the user drags.
            colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    LogUtils.d("color_dialog", "color:" + color);
                    selectedColor = color;
                    if (editType == 1) {
                        editActivity.currentSticker.setTextColor(color);
                    } else if (editType == 2) {
                        // The int color becomes its decimal string; for example, opaque white (-1)
                        // is passed as "-1".
                        editActivity.loadImage(color + "", 1);
                    }
                }
            });
            colorDialog = new BottomSheetDialog(editActivity, R.style.BottomSheetDialogTransparent);
            colorDialog.setContentView(view);
            BottomSheetBehavior behavior = colorDialog.getBehavior();
            // Dragging is switched off again whenever the sheet settles, so it can only be dragged
            // while the close area is held. Once the sheet is swiped to hidden, the dialog is
            // dismissed as well.
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    LogUtils.d("color_dialog", "onStateChanged:" + newState);
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
                        behavior.setDraggable(false);
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        behavior.setDraggable(false);
                        CommonUtils.dismissDialog(colorDialog);
                    }

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }

            });
            //按下该区域时打开、抬起时关闭弹窗的拖动
            btnClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the gesture on the close area; only the down and up
                    // events toggle dragging.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            behavior.setDraggable(true);
                            LogUtils.d("color_dialog", "ACTION_DOWN");
                            break;
                        case MotionEvent.ACTION_UP:
                            behavior.setDraggable(false);
                            LogUtils.d("color_dialog", "ACTION_UP");
                            break;
                    }
                    return true;
                }
            });
            colorDialog.setCancelable(true);
            // The sheet starts non-draggable; the close area's touch listener is the only place
            // that turns dragging on.
            behavior.setDraggable(false);
            colorDialog.setCanceledOnTouchOutside(true);
        }

        colorDialog.show();
    }

    /**
     * Stores the edit type in the arguments bundle so it is restored if the system re-creates the
     * fragment.
     */
    public static ColorSelectFragment newInstance(int editType) {
        ColorSelectFragment fragment = new ColorSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EDIT_TYPE", editType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts the default string into an empty sticker. The returned string is the one read before
     * that step, so it is still empty or null when a default was just set.
     */
    private String ensureText() {
        String text = editActivity.currentSticker.getText();
        if (TextUtils.isEmpty(text)) {
            editActivity.currentSticker.setText(getString(R.string.text));
        }
        return text;
    }

    /**
     * Redraws the main image from the activity's current bitmap; on the text page it also makes
     * sure the sticker has text.
     */
    public void updateImage() {
        editActivity.imageView.setImageBitmap(editActivity.getBitmap());
        if (editType == 1) {
            String text = ensureText();
            LogUtils.d("onTabSelected文字 颜色：" + text);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            editType = bundle.getInt("EDIT_TYPE");
        }

        View view = inflater.inflate(R.layout.fragment_selection_color, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_color);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // Items are color resource ids, except index 0. Its -1 is never resolved, because position
        // 0 is handled separately in both convert and the click listener.
        List<Integer> colorList = new ArrayList<>();
        colorList.add(-1);            //占位：取色器入口
        colorList.add(R.color.color_white);
        colorList.add(R.color.color_theme_blue);
        colorList.add(R.color.color_red);
        colorList.add(R.color.color_green);
        colorList.add(R.color.color_mengmeng);
        colorList.add(R.color.color_bggray);
        colorList.add(R.color.color_transparent);

        RecyclerAdapter<Integer> adapter = new RecyclerAdapter<Integer>(getContext(), colorList, R.layout.item_bg_color) {
            @Override
            public void convert(ViewHolder holder, Integer data, int position) {
                TextView bgIconView = holder.getView(R.id.item_color_icon);
                if (position == 0) {
                    bgIconView.setBackgroundResource(R.drawable.color_picker);
                } else {
                    // getDrawable may give a drawable shared with other users of this resource,
                    // so it is mutated before setColor and each swatch keeps its own color.
                    GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(editActivity, R.drawable.bg_baidi).mutate();
                    // data is a color resource id, resolved here to an ARGB value for the
                    // activity's theme.
                    gradientDrawable.setColor(ContextCompat.getColor(editActivity, data));

                    // setBackground exists from API 16 on. Older devices fall back to the color
                    // resource itself, without the bg_baidi shape.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        bgIconView.setBackground(gradientDrawable);
                    } else {
                        bgIconView.setBackgroundResource(data);
                    }
                }
            }
        };

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, ViewHolder view, int position) {
                // Only the text page (type 1) puts a default text into an empty sticker.
                if (editType == 1) {
                    ensureText();
                }
                // Stays 0 for the picker entry, so the log shows 0 in that case.
                int colorData = 0;
                if (position == 0) {
                    showColorDialog();
                } else {
                    Integer data = adapter.getItem(position);
                    if (data == null) {
                        return;
                    }
                    colorData = data;
                    // Resolved with the application context rather than the activity.
                    selectedColor = ContextCompat.getColor(InitApp.getContext(), colorData);
                    if (editType == 1) {
                        editActivity.currentSticker.setTextColor(selectedColor);
                    } else if (editType == 2) {
                        editActivity.loadImage(selectedColor + "", 1);
                    }
                }
                LogUtils.d("color", "data:" + colorData);
            }
        });
        // 18 - 7 gives 11 dp, converted to pixels; ItemSpaceDecoration shows how the gap is
        // applied.
        recyclerView.addItemDecoration(new ColorSelectFragment.ItemSpaceDecoration(CommonUtils.dpToPx(editActivity, 18 - 7)));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Every item gets space on its right, and only adapter position 0 also gets twice that on its
     * left. With 11 dp this gives 22 dp before the first swatch and 11 dp after each one.
     */
    class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        int space;

        public ItemSpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space * 2;
            }
            outRect.right = space;
        }
    }

    private final class PlaceholderEditor extends BitmapSaveTask {

        protected PlaceholderEditor() {
            super(null);
        }
    }
}
