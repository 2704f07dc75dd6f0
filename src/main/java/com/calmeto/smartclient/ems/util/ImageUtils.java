/*
 * Holds two image helpers. One builds an Intent for the system crop action that asks for a square
 * 150 by 150 bitmap returned inside the result Intent. The other writes a Bitmap to a file as
 * JPEG.
 */
package com.calmeto.smartclient.ems.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {

    /**
     * 裁剪图片，结果以 Bitmap 放在返回 Intent 的 "data" 中
     */
    public static Intent buildCropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * 将图片以 JPEG 保存到文件
     */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        File dir = file.getParentFile();
        // Missing parent directories are created first, because FileOutputStream throws
        // FileNotFoundException when the directory does not exist.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        // A quality of 100 is the highest JPEG setting, though JPEG still loses some detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
    }
}
