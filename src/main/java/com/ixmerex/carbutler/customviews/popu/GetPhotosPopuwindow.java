/*
 * Offers a bottom sheet with three actions: pick an existing image, take a photo, or cancel. Each
 * of the first two starts another activity through the host activity's startActivityForResult and
 * then dismisses the popup. Results therefore arrive in that activity's onActivityResult, keyed by
 * CHOOSE_PICTURE, TAKE_PICTURE or 10000. The flag given at construction decides whether picking
 * uses the system image picker or PhotoWallActivity.
 */
package com.ixmerex.carbutler.customviews.popu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.activitis.PhotoWallActivity;
import com.ixmerex.carbutler.utlis.FileUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.io.File;

public class GetPhotosPopuwindow extends MyPopupWindow {

    /**
     * These are request codes the host activity matches in its result handler; the photo wall uses
     * the literal 10000 instead.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int CHOOSE_PICTURE = 0;
    private Activity activity;

    private TextView tvGallery, tvPhotograph, tvCancle;
    private boolean flag_once;//true 选择系统图库，false 打开图片墙


    public GetPhotosPopuwindow(final Activity activity, boolean flag) {
        super();
        this.activity = activity;
        this.flag_once = flag;
        View view = LayoutInflater.from(activity).inflate(R.layout.popu_select_image,
                null);
        //初始化
        tvGallery = (TextView) view.findViewById(R.id.tvGallery);
        tvPhotograph = (TextView) view.findViewById(R.id.tvPhotograph);
        tvCancle = (TextView) view.findViewById(R.id.tvCancle);

        //监听
        //图库
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag_once is fixed in the constructor, so one instance always opens the same
                // picker.
                if (flag_once) {
                    goChosePic();
                } else {
                    startPhotoWall();
                }
                dismiss();
            }
        });
        //拍照
        tvPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTakePic();
                dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(view);
    }

    /**
     * 拍照获取照片
     */
    private void goTakePic() {
        // Capture only starts when external storage is mounted. Otherwise the tap just closes the
        // popup without a message.
        if ((Environment.getExternalStorageState())
                .equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent picIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(FileUtils.getImgPath());
                Uri u = Uri
                        .fromFile(f);
                picIntent.putExtra("orientation", 0);
                // With EXTRA_OUTPUT set, the camera saves the full image to the
                // FileUtils.getImgPath() file, so the result handler reads it from that path
                // rather than from the returned intent.
                picIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                activity.startActivityForResult(picIntent, TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                // No camera app takes the capture: the user is told it failed.
                e.printStackTrace();
                ShowToast.showShort(activity, "操作失败");
            }
        }
    }

    /**
     * 选择图库
     */
    private void goChosePic() {
        // ACTION_PICK with an image MIME type lets a gallery app return the chosen image as the
        // result intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, CHOOSE_PICTURE);
    }

    /**
     * 选择图片墙
     */
    private void startPhotoWall() {

        Intent intent = new Intent(activity, PhotoWallActivity.class);

        activity.startActivityForResult(intent, 10000);

    }
}
