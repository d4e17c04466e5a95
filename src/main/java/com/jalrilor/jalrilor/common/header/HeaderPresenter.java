/*
 * Drives an avatar picker: showHeadDialog shows a bottom sheet whose album and camera buttons call
 * back to the host through the two click interfaces. The host then calls selectFromAlbum or
 * takePhoto, and may pass the resulting image URI to startPhotoZoom. Each method launches a system
 * activity with a fixed request code: 2 for the album, 3 for the camera and 4 for the crop.
 * setView reads a crop result and hands the bitmap to the host. Every call is routed through
 * either an Activity or a Fragment, chosen once by the constructor.
 */
package com.jalrilor.jalrilor.common.header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalrilor.jalrilor.R;

import java.io.File;

public class HeaderPresenter {

    /**
     * Holds the dialog from the latest showHeadDialog call. Each call replaces it, so hideDialog
     * reaches only the newest one.
     */
    public Dialog dialog;
    private Activity context;
    private Fragment fragment;
    /**
     * This is 0 for an Activity host and 1 for a Fragment host. Every method branches on it to
     * pick the context and the caller of startActivityForResult, so a Fragment host receives
     * results in its own onActivityResult.
     */
    private int hostType;

    public HeaderPresenter(Activity context) {
        this.context = context;
        hostType = 0;
    }

    public HeaderPresenter(Fragment fragment) {
        this.fragment = fragment;
        hostType = 1;
    }

    /**
     * 头像选择对话框
     */
    public void showHeadDialog() {
        View contentView;
        if (hostType == 0) {
            // Inflating with a null parent drops the root layout's params, which is why
            // setContentView below passes MATCH_PARENT width and WRAP_CONTENT height explicitly.
            contentView = LayoutInflater.from(context).inflate(R.layout.head_dialog, null);
            //构造窗口
            dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        } else {
            contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.head_dialog, null);
            dialog = new Dialog(fragment.getContext(), R.style.transparentFrameWindowStyle);
        }


        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.anim_style);
        WindowManager.LayoutParams wl = window.getAttributes();

        // 设置显示位置
        wl.x = 0;
//根据x，y坐标设置窗口需要显示的位置

        if (hostType == 0) {
            // Sets the y offset to the full display height in pixels, for example 1920 on a
            // 1080x1920 screen, so the sheet sits as low as the window can go.
            wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        } else {
            wl.y = fragment.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        }
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The attributes object was edited in place above, and this call notifies the dialog that
        // it changed.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


        // These views are looked up only after show(). Each listener reads its callback field at
        // click time, so the setters may run before or after this method. A null callback makes
        // the button do nothing.
        dialog.findViewById(R.id.tv_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (takeAlbumOnClick != null) {
                    takeAlbumOnClick.takeAlbum();
                }
            }
        });
        dialog.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (takePhotoOnClick != null) {
                    takePhotoOnClick.takePhoto();
                }
            }
        });

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide() keeps the dialog alive, unlike hideDialog, which dismisses it.
                dialog.hide();
            }
        });

    }

    /**
     * 隐藏头像选择对话框
     */
    public void hideDialog() {
        // The dialog is null until showHeadDialog has run once.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 从相册选择
     */
    public void selectFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (hostType == 0) {
            // Request code 2 marks an album pick, and the chosen image's URI comes back as the
            // result intent's data.
            context.startActivityForResult(intent, 2);
        } else {
            fragment.startActivityForResult(intent, 2);
        }
    }

    /**
     * 拍照获取，参数决定照片保存的文件名
     */
    public void takePhoto(int requestCode) {
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 选择存储照片的文件
            File file;
            // requestCode only picks the file name in the storage root: 1 gives iMon.jpg, 2 gives
            // iMon1.jpg and any other value gives iMon2.jpg. The activity is always started with
            // request code 3, so the result handler must reuse the same argument to locate the
            // photo.
            if (requestCode == 1) {
                file = new File(Environment.getExternalStorageDirectory(), "iMon.jpg");
            } else if (requestCode == 2) {
                file = new File(Environment.getExternalStorageDirectory(), "iMon1.jpg");
            } else {
                file = new File(Environment.getExternalStorageDirectory(), "iMon2.jpg");
            }
            // Creates the storage root if it is missing, so the camera app has a directory to
            // write into.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果是7.0以上则使用FileProvider
                if (hostType == 0) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                } else {
                    uri = FileProvider.getUriForFile(fragment.getActivity(), fragment.getActivity().getPackageName() + ".provider", file);
                }

            } else {
                uri = Uri.fromFile(file);
            }
            // setFlags replaces any existing flags and grants the receiving app read access to the
            // URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With EXTRA_OUTPUT set, the camera writes the full image to that file rather than
            // returning it in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if (hostType == 0) {
                context.startActivityForResult(intent, 3);
            } else {
                fragment.startActivityForResult(intent, 3);
            }
        } else {
            // When storage is not mounted, only a long toast appears and no activity starts.
            if (hostType == 0) {
                Toast.makeText(context, "内存卡不存在", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(fragment.getContext(), "内存卡不存在", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 使用系统裁剪功能
     */
    public void startPhotoZoom(Uri uri) {
        // The receiving crop activity reads these extras: an aspect of 0.8 to 1 and a 150x120
        // output. return-data true asks for the cropped bitmap inline under "data", which setView
        // reads when request code 4 returns.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "false");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", .8);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", true);
        if (hostType == 0) {
            context.startActivityForResult(intent, 4);
        } else {
            fragment.startActivityForResult(intent, 4);
        }
    }

    /**
     * 裁剪结果（请求码 4）：取出图片交给宿主的 IHeaderView
     */
    public void setView(Intent data) {
        // Expects a non-null intent, and first tries the bitmap returned inline under the "data"
        // extra.
        Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
        Object host = hostType == 0 ? context : fragment;
        try {
            // Otherwise decodes the image at the result URI through the host's ContentResolver. An
            // open or decode failure is printed and leaves bitmap null.
            if (bitmap == null && data.getData() != null) {
                bitmap = BitmapFactory.decodeStream((hostType == 0 ? context : fragment.getActivity()).getContentResolver().openInputStream(data.getData()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitmap is delivered only when the host object itself implements IHeaderView; for a
        // Fragment host that is the Fragment, not its activity. Otherwise the result is dropped
        // without notice.
        if (bitmap != null && host instanceof IHeaderView) {
            ((IHeaderView) host).setHeaderBitmap(bitmap);
        }
    }

    /**
     * Called by the dialog's take-photo button. It only signals the click, and the host chooses
     * what to do, such as calling takePhoto.
     */
    public TakePhotoOnClick takePhotoOnClick;

    public interface TakePhotoOnClick {
        void takePhoto();
    }

    public void setTakePhotoOnClick(TakePhotoOnClick takePhotoOnClick) {
        this.takePhotoOnClick = takePhotoOnClick;
    }

    /**
     * Called by the dialog's select-photo button, typically so the host can call selectFromAlbum.
     */
    public TakeAlbumOnClick takeAlbumOnClick;

    public interface TakeAlbumOnClick {
        void takeAlbum();
    }

    public void setTakeAlbumOnClick(TakeAlbumOnClick takeAlbumOnClick) {
        this.takeAlbumOnClick = takeAlbumOnClick;
    }
}
