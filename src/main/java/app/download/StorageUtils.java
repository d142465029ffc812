/*
 * Reports whether primary external storage is mounted read-write; any other state, read-only
 * included, yields false.
 */
package app.download;

import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))  {
            return true;
        }
        return false;
    }
}
