/*
 * Lists background thumbnails in a horizontal row and passes the chosen background to the edit
 * activity's loadImage. Index 0 opens a bottom sheet offering camera, gallery or cancel. Camera
 * and gallery first request a permission group, then start the image selector library with request
 * codes 7 and 8. onActivityResult receives that result and turns it into a file path. The other
 * indexes map their thumbnail name to a "res_" drawable and pass its resource id instead.
 */
package com.dorvitix.manager.font.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.ui.widget.RecyclerAdapter;
import com.dorvitix.manager.font.ui.widget.ViewHolder;
import com.dorvitix.manager.font.util.CommonUtils;
import com.dorvitix.manager.font.util.LogUtils;
import com.dorvitix.manager.font.util.PermissionUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.ArrayList;
import java.util.List;

public class SelectBgWallpaperFragment extends BaseFragment {

    private BottomSheetDialog bottomSheetDialog;

    /**
     * No arguments are needed, so the fragment is created plain.
     */
    public static SelectBgWallpaperFragment newInstance() {
        return new SelectBgWallpaperFragment();
    }

    /**
     * Request code 7 must match the camera case in onActivityResult; cropping is turned off.
     */
    private void openCamera() {
        ISCameraConfig.Builder builder = new ISCameraConfig.Builder();
        builder.needCrop(false);
        ISCameraConfig config = builder.build();
        ISNav.getInstance().toCameraActivity(SelectBgWallpaperFragment.this, config, 7);
    }

    /**
     * Allows a single selection, capped at one image, with no camera tile and no cropping. Request
     * code 8 must match the list case in onActivityResult, which reads only the first entry.
     */
    private void openGallery() {
        ISListConfig.Builder listBuilder = new ISListConfig.Builder();
        listBuilder.multiSelect(false);
        listBuilder.rememberSelected(false);
        listBuilder.btnTextColor(Color.BLUE);
        listBuilder.title("选择图片");
        listBuilder.titleColor(Color.BLACK);
        listBuilder.titleBgColor(Color.WHITE);
        listBuilder.needCrop(false);
        listBuilder.needCamera(false);
        listBuilder.maxNum(1);
        ISListConfig listConfig = listBuilder.build();
        ISNav.getInstance().toListActivity(SelectBgWallpaperFragment.this, listConfig, 8);
    }

    /**
     * Built once on first use and reused afterward.
     */
    private void showSelectDialog() {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(editActivity);
            LayoutInflater inflater = LayoutInflater.from(editActivity);
            View view = inflater.inflate(R.layout.dialog_select_source, null, false);
            view.findViewById(R.id.ll_layout_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //相机
                    PermissionUtils utils = PermissionUtils.permission(new String[]{android.Manifest.permission_group.CAMERA});
                    // Denial does nothing, so the sheet simply closes with no picker opened.
                    utils.callback(new PermissionUtils.PermissionCallback() {

                        @Override
                        public void onGranted() {
                            openCamera();//相机
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                    utils.request();
                    // Dismissed right after the request is started, without waiting for the
                    // permission result.
                    CommonUtils.dismissDialog(bottomSheetDialog);
                }
            });
            view.findViewById(R.id.ll_layout_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils utils = PermissionUtils.permission(new String[]{android.Manifest.permission_group.STORAGE});
                    utils.callback(new PermissionUtils.PermissionCallback() {

                        @Override
                        public void onGranted() {
                            openGallery();//相册
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                    utils.request();
                    CommonUtils.dismissDialog(bottomSheetDialog);
                }
            });
            view.findViewById(R.id.tv_layout_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.dismissDialog(bottomSheetDialog);
                }
            });
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
        }

        bottomSheetDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored. A RESULT_OK with an unknown request code throws instead
        // of loading anything.
        if (resultCode == Activity.RESULT_OK) {
            String path = "";
            switch (requestCode) {
                case 7:
                    // The camera screen returns a single path under "result"; the list screen
                    // returns an ArrayList under the same key.
                    path = intent.getStringExtra("result");
                    break;
                case 8:
                    ArrayList<String> list = intent.getStringArrayListExtra("result");
                    path = list.get(0);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + requestCode);
            }
            // Called with mode 3 here, while the preset thumbnails use mode 2 with a resource-id
            // string.
            editActivity.loadImage(path, 3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_bg_wallpaper, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // Each name is a drawable shown as a thumbnail. Index 0's thumbnail stands for the
        // camera/gallery entry and is never loaded as a background.
        List<String> bgData = new ArrayList<>();
        bgData.add("bg_icon0");
        bgData.add("bg_icon1");
        bgData.add("bg_icon2");
        bgData.add("bg_icon3");
        bgData.add("bg_icon4");
        RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(getContext(), bgData, R.layout.item_bg_wallpaper) {
            @Override
            public void convert(ViewHolder holder, String data, int position) {
                TextView bgIconView = holder.getView(R.id.item_bg_icon);
                // Resolves the drawable by name at runtime, so each entry in bgData needs a
                // drawable with exactly that name.
                int bgDrawable = getResources().getIdentifier(data, "drawable",
                        editActivity.getPackageName());
                bgIconView.setBackgroundResource(bgDrawable);
            }
        };

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, ViewHolder view, int position) {
                String bgName = "";
                if (position == 0) {
                    showSelectDialog();
                } else {
                    //按名称查找drawable下对应的"res_"图片资源id
                    bgName = adapter.getItem(position);
                    // For example, "bg_icon2" becomes "res_bg_icon2", and that drawable's integer
                    // id is passed as a decimal string.
                    int bgDrawable = getResources().getIdentifier(
                            "res_" + bgName,
                            "drawable", editActivity.getPackageName());
                    editActivity.loadImage(bgDrawable + "", 2);
                }
                // bgName stays empty for index 0, so the log shows an empty name there.
                LogUtils.d("bg", "bg_drawable_name::" + bgName);
            }
        });

        // An 11 dp gap: 22 dp before the first thumbnail and 11 dp after each one.
        recyclerView.addItemDecoration(new SelectBgWallpaperFragment.ItemSpaceDecoration(CommonUtils.dpToPx(editActivity, 18 - 7)));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * 页面可见并且onCreateView完毕后调用
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("SelectBgWallpaperFragment", "onResume");

    }

    public void refresh() {

    }

    /**
     * Applies the same rule as the color row: a right offset for every item, and a doubled left
     * offset only for adapter position 0.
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
}
