/*
 * Saves an image to the device's shared pictures, either fetched from a URL through Glide or
 * decoded from Base64 text. saveImages and saveImageByBase64 pick a MediaStore path on Android 10
 * (Q) and later, and a direct file path on earlier releases. Every path first posts a loading
 * dialog to the given Handler, then posts a toast and a dismissal of that dialog when it finishes
 * or fails. One static dialog field is shared by all calls: opening a new dialog replaces the old
 * one, and each dismissal reads the field at the moment it runs. The Q paths work on the calling
 * thread, while the older paths start a thread of their own.
 */
package com.m2m.health.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.m2m.health.utils.encrypt.Base64;
import com.m2m.health.widget.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

public class ImageUtils {

    /**
     * Folder under the external storage root used by the pre-Q paths, giving files such as
     * <root>/MTMHealth/MTM_<millis>.jpg.
     */
    public static final String Path_Image = "MTMHealth";
    /**
     * Prefix of every saved file name, and on Q and later also the folder under Pictures, as in
     * Pictures/MTM/MTM_<millis>.jpg.
     */
    public static final String Path_Image_name = "MTM";
    /**
     * The one dialog shared by every save; only showLoadingDialog sets it, so a second save that
     * starts while a first is running takes over the first one's dialog.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Dismisses and drops any dialog still held before making a new one, so at most one is
     * tracked; it touches UI, which is why every caller posts it through its Handler.
     */
    public static void showLoadingDialog(Context context) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
    }

    /**
     * Callers pass the static field from inside posted runnables, so the dialog dismissed is
     * whichever one is current when the runnable runs, not when it was posted.
     */
    public static void disLoadingDialog(LoadingDialog loadingDialog) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //下载图片
    public static void saveImages(final Context context, final Handler handler, String cacheKey, final String imgUrl) {
        // Q and later insert through MediaStore and need no storage path; earlier releases write a
        // file directly under the external storage root.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            ImageUtils.saveImages_30(context,handler,cacheKey,imgUrl);
        }else {
            ImageUtils.saveImages_29(context,handler,cacheKey,imgUrl);
        }
    }

    /**
     * Same version split as saveImages, for image data given as Base64 text instead of a URL.
     */
    public static void saveImageByBase64(final Context context, final Handler handler, String cacheKey, final String base64) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            ImageUtils.saveImageByBase64_30(context,handler,cacheKey,base64);
        }else {
            ImageUtils.saveImageByBase64_29(context,handler,cacheKey,base64);
        }
    }

    //下载网络图片保存，适配Android10
    public static void saveImages_30(final Context context, final Handler handler, String cacheKey, final String imgUrl) {

        // Posted rather than called, so the dialog is built on the Handler's thread even when this
        // method runs elsewhere; it can therefore appear after the work below has begun.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageUtils.showLoadingDialog(context);
            }
        });
        // Describes the new MediaStore row: a name such as MTM_<millis>.jpg, JPEG type, and the
        // relative folder Pictures/MTM/.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, Path_Image_name + "_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + Path_Image_name + "/");
        ContentResolver resolver = context.getContentResolver();
        // From here the row exists in the media store; the download-failure catch below deletes it
        // again through this uri.
        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream o = resolver.openOutputStream(uri)) {
            if (o != null) {
                try {
                    // Blocks this thread until Glide has the file in its cache; the returned
                    // file's bytes are copied as they are, with no decoding or re-encoding.
                    File f = Glide.with(context).load(imgUrl).downloadOnly(200, 200).get();
                    InputStream in = new FileInputStream(f);
                    // Copies 1 KB at a time; read returns -1 at the end of the stream, which ends
                    // the loop.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        o.write(buf, 0, len);
                    }
                    o.flush();
                    o.close();
                    handler.post(() -> { ToastUtil.show("保存成功"); disLoadingDialog(loadingDialog); }); // as the pre-29 path
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    if (uri != null) {
                        context.getContentResolver().delete(uri, null, null);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("保存失败:" + e.getMessage());
                            ImageUtils.disLoadingDialog(loadingDialog);
                        }
                    });
                }
            }
        } catch (IOException | RuntimeException e) { // also a refused insert (null uri)
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("保存失败:" + e.getMessage());
                    disLoadingDialog(loadingDialog);
                }
            });
        }
    }

    //base64字符串转二进制文件
    public static void saveImageByBase64_30(final Context context, final Handler handler, String cacheKey, final String imgBase) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageUtils.showLoadingDialog(context);
            }
        });
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, Path_Image_name + "_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + Path_Image_name + "/");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream o = resolver.openOutputStream(uri)) {
            if (o != null) {
                // Decodes the text to bytes and then to a Bitmap, which is re-encoded as JPEG at
                // quality 100, so any format BitmapFactory reads is stored as JPEG.
                byte[] b = Base64.decode(imgBase);
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, o);
                o.flush();
                o.close();
                // Recycled only after compress has written everything, since the pixels can't be
                // used once recycled.
                bitmap.recycle();
                handler.post(() -> { ToastUtil.show("保存成功"); disLoadingDialog(loadingDialog); }); // as the pre-29 path
            }
        } catch (IOException | RuntimeException e) { // also a refused insert (null uri) or undecodable data
            e.printStackTrace();
            // As a failed download does, a failed save removes the row inserted above.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("保存失败:" + e.getMessage());
                    ImageUtils.disLoadingDialog(loadingDialog);
                }
            });
        }
    }

    /**
     * Writes straight into a folder at the storage root on a new thread, so the caller's thread
     * isn't blocked; results come back through the Handler.
     */
    public static void saveImages_29(Context context, Handler handler, String cacheKey, final String imgUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageUtils.showLoadingDialog(context);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Builds <storage root>/MTMHealth and creates any missing folders along the
                    // way.
                    String base = Environment.getExternalStorageDirectory().getCanonicalPath();
                    String path = base + "/" + ImageUtils.Path_Image;
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The millisecond stamp makes a name clash possible only for two saves within
                    // the same millisecond.
                    path = path + "/" + ImageUtils.Path_Image_name + "_" + System.currentTimeMillis() + ".jpg";
                    final File file1 = new File(path);
                    // If that name already exists, the save is reported as done and the existing
                    // file is rescanned, with nothing written.
                    if (file1.exists()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The media scan broadcast makes the file appear in the gallery;
                                // it is sent together with the toast on the Handler's thread.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));
                                ToastUtil.show("保存成功");
                                disLoadingDialog(loadingDialog);
                            }
                        });
                    } else {
                        final File downloaded = Glide.with(context).load(imgUrl).downloadOnly(200, 200).get();
                        if (downloaded != null) {
                            // copy returns false instead of throwing, so a failed copy reaches the
                            // else branch of the posted runnable rather than the catch below.
                            final boolean isSuc=copy(downloaded, file1);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSuc){
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));
                                        ToastUtil.show("保存成功");
                                    }else {
                                        ToastUtil.show("保存失败");
                                    }
                                    disLoadingDialog(loadingDialog);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("保存失败:" + e.getMessage());
                            ImageUtils.disLoadingDialog(loadingDialog);
                        }
                    });
                }
            }
        }).start();
    }

    public static void saveImageByBase64_29(Context context, Handler handler, String cacheKey, final String imgBase) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageUtils.showLoadingDialog(context);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same folder and naming as saveImages_29, but the image is decoded and
                    // re-encoded as JPEG instead of copied.
                    byte[] b = Base64.decode(imgBase);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    String base = Environment.getExternalStorageDirectory().getCanonicalPath();
                    String path = base + "/" + ImageUtils.Path_Image;
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    path = path + "/" + ImageUtils.Path_Image_name + "_" + System.currentTimeMillis() + ".jpg";
                    final File file1 = new File(path);
                    if (file1.exists()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));
                                ToastUtil.show("保存成功");
                                disLoadingDialog(loadingDialog);
                            }
                        });
                    } else {
                        FileOutputStream fos = new FileOutputStream(file1);
                        // Quality 100 is the highest JPEG setting; the bitmap is recycled only
                        // after the stream is flushed and closed.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        bitmap.recycle();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));
                                ToastUtil.show("保存成功");
                                disLoadingDialog(loadingDialog);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("保存失败:" + e.getMessage());
                            ImageUtils.disLoadingDialog(loadingDialog);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Copies srcFile to destFile in 1 KB chunks and returns true only if every read and write
     * finished; any exception is printed and gives false. The input opens first, so a missing
     * source fails before destFile is created.
     */
    public static boolean copy(File srcFile, File destFile) {
        boolean isSuc = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            // Set only after the loop, so a failure partway returns false even though part of the
            // file may already be written.
            isSuc = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the copy succeeded or not.
            try {
                if (null != inputStream)
                    inputStream.close();
                if (null != outputStream)
                    outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return isSuc;
    }
}
