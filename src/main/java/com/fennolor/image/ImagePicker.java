/*
 * Lets the user get an image either by taking a photo or by choosing one from the device's image
 * store, through one shared instance. showPickerDialog offers the two choices, and each choice
 * goes through a launch method that refuses to run while busy is set and then posts the intent to
 * the UI thread. The result goes back to the activity with request code 10000 for the camera or
 * 10001 for the album, and the camera's output location is read back through getImageUri. busy
 * stays set until reset runs, so a new pick needs a reset first.
 */
package com.fennolor.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

// 從相機或相冊獲取圖像的單例
public class ImagePicker {

    // 統一的 記錄標識 TAG
    private static final String TAG = "a";

    /**
     * Messages appended to error logs; they are public and non-final, so other code can read or
     * replace them.
     */
    public static String savePermissionError = "save image get permission error!";
    public static String saveError = "save image error!";
    public static String saveParamsError = "save image params error!";
    public static String getActivityError = "get image activity error!";
    public static String getParamsError = "get image params error!";
    public static String getStateError = "get image state error!";

    //get Image type
    public static String imageTypeKey = "get_image_type";

    // 判斷是否正在使用類的對象
    private boolean busy = false;

    // 初始值唯一類的對象
    private static ImagePicker instance;

    // 圖像 Uri
    private static Uri imageUri;

    // 重置前允許的最大失敗次數
    private final int maxRetries = 5;

    // failureCount
    private static int failureCount;

    /**
     * Labels for the two dialog items; their order in showPickerDialog makes index 0 the camera
     * and index 1 the album.
     */
    private static String takePhotoLabel = "\u62cd\u651d\u7167\u7247";
    private static String albumLabel = "\u76f8\u518a\u5c0e\u5165";

    /**
     * Creates the instance on first use; locking on the class object means two threads calling at
     * once still get the same object.
     */
    public static ImagePicker getInstance() {
        synchronized (ImagePicker.class) {
            if (instance == null) {
                instance = new ImagePicker();
            }
            return instance;
        }
    }

    /**
     * True from a passed launch check until reset; while true, launchCamera and launchAlbum log
     * and return without starting anything.
     */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean set) {
        busy = set;
    }

    // 顯示選図對話框
    public void showPickerDialog( final Activity activity ) {
        if (activity == null) {
            // 記錄異常資訊
            Log.e(TAG, "getImage error!  :" + getParamsError);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // 建立clickListener
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // i is the tapped item's position in the array passed to setItems; any value other
                // than 0 or 1 does nothing.
                switch (i) {
                    case 0:
                        // 打開相機
                        launchCamera(activity);
                        break;
                    case 1:
                        // 打開相冊
                        launchAlbum(activity);
                        break;
                }
            }
        };
        builder.setItems(new String[]{takePhotoLabel, albumLabel}, listener).show();
    }

    // 打開相機
    public synchronized void launchCamera(final Activity activity) {
        // 判斷camera 是否正在使用
        if (isBusy()) {
            // 記錄異常資訊
            Log.e(TAG, "getImageWithCamera error!  :" + getStateError);
            return;
        }
        // Set before dispatching, so a second call that arrives before the posted runnable runs is
        // still refused; dispatchCameraIntent clears it only if starting the camera throws.
        setBusy(true);
        dispatchCameraIntent(activity);
    }

    // 開啟相機
    private void dispatchCameraIntent(final Activity activity) {
        // 在主线程中执行指定的动作
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 系統常量， 獲取外部儲存卡路徑
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                    path = path + "/Camera";

                    // The name uses whole seconds, e.g. 12345678 ms gives zl_Camera_12345.jpg, so
                    // two shots in the same second get the same path.
                    String photo = "/" + "zl_Camera_" + System.currentTimeMillis() / 1000 + ".jpg";
                    String str = path + photo;

                    File folder = new File(path);
                    // mkdir creates only the Camera folder itself, not any missing parent.
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File file = new File(str);

                    Intent intent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 適配Android 7.0 檔案存取
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        // 創建圖像 Uri
                        imageUri = activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 創建圖像 Uri
                        imageUri = Uri.fromFile(file);
                    }
                    intent.putExtra("orientation", 0);
                    // The camera app writes the photo to imageUri, which is kept in a static field
                    // so getImageUri can return it when the result arrives.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // 轉到手機相機介面
                    activity.startActivityForResult(intent, 10000);
                } catch (Exception e) {
                    // A failure in building the path, inserting the row or starting the activity
                    // clears busy and imageUri, so a new launch is allowed.
                    e.printStackTrace();
                    Log.e(TAG, "onStartGetImageWithCamera error!  :" + 10000);
                    ImagePicker.this.reset();
                }
            }
        });
    }

    // 打開相冊
    public synchronized void launchAlbum(final Activity activity) {
        // 判斷camera 是否正在使用
        if (isBusy()) {
            // 記錄異常資訊
            Log.e(TAG, "getImageWithAlbum error!  :" + getStateError);
            return;
        }
        setBusy(true);
        dispatchAlbumIntent(activity);
    }

    private void dispatchAlbumIntent(final Activity activity) {
        // 在主线程中执行指定的动作
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 來自相冊
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 轉到手機相冊介面
                    activity.startActivityForResult(intent, 10001);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onStartGetImageWithAlbum error!  :" + 10001);
                    ImagePicker.this.reset();
                }
            }
        });
    }

    // 取得相機輸出圖像的 Uri
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Clears busy and the stored camera Uri; it must be called once a result is handled, because
     * nothing else here clears busy after a successful launch.
     */
    public void reset() {
        setBusy(false);
        imageUri = null;
    }

    /**
     * Counts failures in a static counter; on the fifth call since the counter last returned to 0
     * it goes back to 0 and reset runs, so calls one to four leave busy set.
     */
    public void recordFailure() {
        failureCount++;
        if (failureCount >= maxRetries) {
            failureCount = 0;
            reset();
        }
    }
}
