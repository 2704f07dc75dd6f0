/*
 * Reads cached bitmaps from an ImgCach folder on external storage, one file per URL, named from
 * its last path segment plus .cach. Building an instance trims that folder, deleting old files
 * when the .cach files total over 10 MB or free space drops under 10 MB. A hit in loadCached
 * refreshes the file's modified time, so the age order used by the trim favours recently read
 * images.
 */
package com.calmeto.smartclient.ems.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Arrays;

public class ImageDiskCache
{

    public ImageDiskCache()
    {
        trimCache(cacheDirPath());
    }

    private int freeSpaceMb()
    {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Available blocks times block size, in MB and truncated: 2,500,000 blocks of 4096 bytes
        // gives 9765.
        double sdFreeMB = ((double) stats.getAvailableBlocks() * (double) stats.getBlockSize()) / 1048576;
        return (int) sdFreeMB;
    }

    private String cacheDirPath()
    {
        return externalStorageDirPath() + "/" + "ImgCach";
    }

    private String externalStorageDirPath()
    {
        File newdir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            newdir = Environment.getExternalStorageDirectory();
        }

        // When storage is not mounted this is empty, so the cache path becomes /ImgCach.
        return newdir != null ? newdir.toString() : "";
    }

    private boolean trimCache(String sdCardDir)
    {
        File dir = new File(sdCardDir);
        File[] files = dir.listFiles();
        // listFiles gives null for a missing folder, which counts as nothing to trim.
        if (files == null)
        {
            return true;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return false;
        }

        // 清理缓存
        int size = 0;
        int CACHE_SIZE = 10;// 10MB
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].getName().contains(".cach"))
                size = (int) (size + files[i].length());
        }

        if (size > CACHE_SIZE * 1024 * 1024 || CACHE_SIZE > freeSpaceMb())
        {
            // Takes 40 percent of all entries plus one, counting non-.cach files too: 20 files
            // gives 9. Only the .cach files among those 9 oldest are deleted.
            int removeFactor = (int) ((0.4 * files.length) + 1);
            Arrays.sort(files, new FileModifiedComparator(this));
            for (int i = 0; i < removeFactor && i < files.length; i++)
            {
                if (files[i].getName().contains(".cach"))
                    files[i].delete();
            }
        }
        // The result only reports whether free space exceeds 10 MB; the constructor ignores it.
        if (freeSpaceMb() > CACHE_SIZE)
        {
            return true;
        }
        return false;
    }

    private String fileNameOf(String url)
    {
        String[] strings = url.split("/");
        String string = strings[strings.length - 1];
        return string + ".cach";
    }

    public Bitmap loadCached(String url)
    {
        String path = cacheDirPath() + "/" + fileNameOf(url);

        File file = new File(path);

        if (file.exists())
        {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp == null)
            {
                file.delete();  
            }
            else
            {
                touch(path);
                return bmp;
            }
        }
        return null;
    }

    public void touch(String path)
    {
        File file = new File(path);
        file.setLastModified(System.currentTimeMillis());
    }
}
