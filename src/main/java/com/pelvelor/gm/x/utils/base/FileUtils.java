package com.pelvelor.gm.x.utils.base;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Files and assets.
 */
public class FileUtils {

    /**
     * Loads an asset as Properties (ISO 8859-1, as Properties.load reads); null when it cannot be
     * read.
     */
    public static Properties readProperties(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes the folders that hold path, so a file can then be written at path.
     *
     * @return true when the folder holding path exists
     */
    public static boolean ensureDir(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent == null) {
            return false;
        }
        return parent.isDirectory() || parent.mkdirs();
    }
}
