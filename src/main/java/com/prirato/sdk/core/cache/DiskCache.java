package com.prirato.sdk.core.cache;

import android.graphics.Bitmap;

import com.prirato.base.manager.HashHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Images kept as files in a directory, by their key's MD5: bitmaps as PNG, other files as given. */
public class DiskCache {
    private final File dir;

    public DiskCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public void put(String key, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, HashHelper.hash(key)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Keeps a file's bytes as they are (an animated GIF, for example). */
    public void put(String key, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, HashHelper.hash(key)))) {
            out.write(data);
        }
    }

    /** The key's file, or null where it is not cached. */
    public File getFile(String key) {
        File file = new File(dir, HashHelper.hash(key));
        return file.exists() ? file : null;
    }
}
