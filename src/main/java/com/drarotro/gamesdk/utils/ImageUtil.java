/*
 * Saves, fetches, creates and downscales image files. Saving to the album depends on the API
 * level. Below Android Q it writes a file under DCIM through the File-based saveBitmap, which
 * prepares the path with createFile and ensureDirectory, and then asks the media scanner to index
 * the file. From Q on it inserts a MediaStore row and streams into it through the
 * OutputStream-based saveBitmap. scal runs on its own thread: it polls for a file, recompresses
 * large ones into a temp file from createImageFile, and reports back through a Handler message.
 * Errors are logged or printed and become false or null rather than being thrown.
 */
package com.drarotro.gamesdk.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.drarotro.gamesdk.AppInfoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片处理
 */
public class ImageUtil {
    /**
     * 是否有存储权限
     */
    private static boolean hasStoragePermission(Context context) {
        // Before Android M storage permission is granted at install time, so only M and later
        // consult the runtime check.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * 判断bitmap对象是否为空
     */
    private static boolean isBitmapEmpty(Bitmap src) {
        // A recycled or zero-sized bitmap counts as empty, so callers never try to compress one.
        return src == null || src.isRecycled() || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * 保存图片
     */
    private static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality, boolean isRecycled) {
        // Returns false before touching the file system when there is nothing to write.
        if (isBitmapEmpty(bitmap)) {
            LogUtils.e("ImageUtils: bitmap is empty.");
            return false;
        }
        if (bitmap.isRecycled()) {
            LogUtils.e("ImageUtils: bitmap is recycled.");
            return false;
        }
        // createFile with replace set deletes any existing file at this path first, so an old
        // image of the same name is overwritten rather than appended to.
        if (!createFile(file, true)) {
            LogUtils.e("ImageUtils: create or delete file <$file> failed.");
            return false;
        }
        try {
            // The stream is handed to the overload below, which closes it. A FileOutputStream that
            // can't be opened throws FileNotFoundException, which is an IOException and so returns
            // false here.
            return saveBitmap(bitmap, new BufferedOutputStream(new FileOutputStream(file)), format, quality, isRecycled);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compresses the bitmap into os and closes it.
     */
    private static boolean saveBitmap(Bitmap bitmap, OutputStream os, Bitmap.CompressFormat format, int quality, boolean isRecycled) {
        boolean flag = false;
        try {
            // compress returns false when encoding fails. That value is what the caller sees, even
            // if closing the stream fails afterwards.
            flag = bitmap.compress(format, quality, os);
            // Recycling happens only after compress has finished with the pixels, and only when
            // the caller asks for it; the caller must not use the bitmap after that.
            if (isRecycled && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } finally {
            // Closing in finally releases the file or content stream even if compress throws. A
            // failed close is swallowed and does not change the result.
            try {
                os.close();
            } catch (IOException ignored) {
            }
        }
        // This is compress's own result.
        return flag;
    }

    /**
     * 创建目录
     */
    private static boolean ensureDirectory(File file) {
        if (file == null) return false;
        // An existing path counts only if it is a directory; a regular file in its place gives
        // false and is not removed. mkdirs also creates any missing parents.
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    /**
     * 创建文件
     */
    private static boolean createFile(File file, boolean isReplace) {
        if (file == null) return false;
        if (file.exists()) {
            if (isReplace) {
                if (!file.delete()) return false;
            } else {
                // Without replace, an existing regular file is reused as is, and an existing
                // directory at the path gives false.
                return file.isFile();
            }
        }
        // A file with no parent gets null here and fails.
        if (!ensureDirectory(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * copy单个文件
     *
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     */
    public static void copyFileUsingFileChannels(File sourceFile,
                                                 File targetFile) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            // Open and transfer errors are printed, not thrown, and the method returns normally
            // either way.
            inputChannel = new FileInputStream(sourceFile).getChannel();
            outputChannel = new FileOutputStream(targetFile).getChannel();
            // transferFrom copies in a single call, from position 0 up to the source's size at
            // this moment.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Each channel is closed only if it was opened.
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成图片文件
     */
    public static Uri createImageFile() {
        // The second-resolution timestamp is only a prefix. createTempFile adds a unique part, so
        // two calls in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File cacheFile = new File(AppInfoUtil.cacheDir);
        // If the directory can't be made, createTempFile throws below and the error is printed.
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        File imageFile = null;
        try {
            imageFile = File.createTempFile(
                    timeStamp,
                    ".jpg",
                    cacheFile
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(imageFile);
    }

    /**
     * 根据图片URL获取图片
     */
    public static Bitmap getBitmapByUrl(String url) {
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            //获得连接
            URLConnection conn = myFileUrl.openConnection();
            // The cast requires an HTTP or HTTPS URL; any other scheme throws ClassCastException,
            // which the catch turns into a null result. getContentLength connects implicitly and
            // gives -1 when the server sends no length.
            int fileLength = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            // 取得inputstream，并将流中的信息写入buffer
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = fileLength > 0
                    ? new BufferedInputStream(is, fileLength)
                    : new BufferedInputStream(is);
            //  解析得到图片
            bitmap = BitmapFactory.decodeStream(bis);
            //  关闭数据流
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means a network or I/O failure or data that decodeStream could not decode.
        // Exceptions are only printed.
        return bitmap;
    }

    /**
     * 保存图片到相册
     *
     * @return 图片的Uri
     */
    public static Uri saveAlbum(Context context, Bitmap image, Bitmap.CompressFormat format, int quality, boolean isRecycle) {
        // JPEG maps to the JPG extension, and other formats use their enum name, such as PNG or
        // WEBP. The name is the current time in milliseconds, an underscore, the quality and the
        // extension; quality 90 with JPEG gives a name ending in _90.JPG.
        String extension = (Bitmap.CompressFormat.JPEG == format ? "JPG" : format.name());
        String name = System.currentTimeMillis() + "_" + quality + "." + extension;
        Uri result = null;
        // Below Android Q the file goes to DCIM directly; from Q on it is inserted into the media store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // On these versions nothing is written without storage permission, and null is
            // returned.
            if (hasStoragePermission(context)) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File file = new File(dir, name);
                if (saveBitmap(image, file, format, quality, isRecycle)) {
                    if (file.exists()) {
                        result = Uri.parse("file://" + file.getAbsolutePath());
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(result);
                        context.sendBroadcast(scanIntent);
                    }
                } else {
                    return null;
                }
            } else {
                LogUtils.d("ImageUtils\uff1asave to album need storage permission");
                return null;
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // Any format other than JPEG or PNG is labelled image/webp.
            values.put(MediaStore.Images.Media.MIME_TYPE, Bitmap.CompressFormat.JPEG == format ? "image/jpeg"
                    : Bitmap.CompressFormat.PNG == format ? "image/png" : "image/webp");
            // RELATIVE_PATH places the entry under DCIM in shared storage, which needs no storage
            // permission on Q and later.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            // insert returns null when the provider refuses the row, and then nothing is written.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try {
                OutputStream os = context.getContentResolver().openOutputStream(uri);
                // result stays null if the stream can't be opened or compress fails.
                if (os != null && saveBitmap(image, os, format, quality, isRecycle)) {
                    result = uri;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 等待图片文件生成后，将不小于400KB的图片压缩为JPEG文件，并通过handler发送结果文件，小于400KB的
     * 原文件直接发送；文件不存在、为空或无法解码时发送不带文件的消息。
     */
    public static void scal(final Uri uri, final Handler handler) {
        // Null arguments return without starting a thread or sending any message.
        if (uri == null || handler == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The URI's path is used directly as a filesystem path, so a file URI such as the
                // one createImageFile returns is expected.
                String imagePath = uri.getPath();
                File file = new File(imagePath);
                // 等待图片文件生成
                int i = 0;
                // Polls once per second, for up to 15 tries (about 15 seconds), until the file
                // exists and is non-empty. An interrupt cuts that sleep short and still counts as
                // a try.
                while (true) {
                    if (i >= 15) {
                        break;
                    } else if (file.exists() && file.length() > 0) {
                        break;
                    } else {
                        try {
                            ShowMessageUtils.showInLogCat("scal---sleep--" + i);
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        i++;
                    }
                }
                // A message with no obj tells the handler that no usable file appeared.
                if (!file.exists() || file.length() <= 0) {
                    //发送消息
                    Message message = handler.obtainMessage();
                    handler.sendMessage(message);
                } else {
                    long originLength = file.length();
                    long size = 400 * 1024;
                    // Files below 400 KB (409,600 bytes) are sent unchanged.
                    if (originLength >= size) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // This first decode reads only the dimensions and allocates no pixels.
                        BitmapFactory.decodeFile(imagePath, options);
                        final int height = options.outHeight;
                        final int width = options.outWidth;
                        // scale is the square root of the size ratio, because pixel count grows
                        // with both sides. For a 1,638,400-byte file the ratio is 4 and scale is
                        // 2, so inSampleSize becomes (int)(2.5) = 2, halving width and height.
                        double scale = Math.sqrt((float) originLength / size);
                        options.outHeight = (int) (height / scale);
                        options.outWidth = (int) (width / scale);
                        // Adding 0.5 before truncating rounds scale to the nearest whole number.
                        options.inSampleSize = (int) (scale + 0.5);
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                        // A failed decode ends with an empty message, just as when no file
                        // appeared.
                        if (bitmap == null) {
                            handler.sendMessage(handler.obtainMessage());
                            return;
                        }
                        // The JPEG at quality 60 goes to a new temp file in the cache directory,
                        // and the source file is left untouched.
                        File outFile = new File(createImageFile().getPath());
                        FileOutputStream os = null;
                        try {
                            os = new FileOutputStream(outFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ShowMessageUtils.showInLogCat("sss ok " + outFile.length());
                        // The decoded bitmap is recycled once written. Only if it was already
                        // recycled is the output copied to another temp file, and that copy is
                        // sent instead.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        } else {
                            File copyFile = new File(createImageFile().getPath());
                            copyFileUsingFileChannels(outFile, copyFile);
                            outFile = copyFile;
                        }
                        //发送消息
                        Message message = handler.obtainMessage();
                        // obj carries a File, so the handler must cast it back.
                        message.obj = outFile;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        message.obj = file;
                        handler.sendMessage(message);
                    }
                }
            }
        }.start();
    }
}
