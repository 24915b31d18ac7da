/*
 * Dispatches Cordova action names from execute to an echo, a cache-size report and a cache wipe,
 * each answering through the given CallbackContext. The size report walks the internal cache
 * directory recursively and, when external storage is mounted, the external cache directory too.
 * It then formats the byte total as MB, GB or TB. Clearing deletes those same directories
 * recursively. The context field is refreshed at the start of each execute call, and the private
 * helpers rely on it.
 */
package com.veldetra.xwjclearcache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that reports and clears the app's cache directories.
 */
public class xwjclearcache extends CordovaPlugin {

    /**
     * Set only inside execute, so helpers that read it work only after an execute call.
     */
    private Context context;

    private static String TAG="xwjclearcache";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        context = cordova.getContext();


        Log.e(TAG, "execute: "+action );

        // Action names are matched exactly and case-sensitively; an unmatched action makes execute
        // return false, which tells Cordova it was not handled.
        if (action.equals("coolMethod")) {
            // getString(0) throws JSONException when no argument is passed, and that exception
            // leaves execute.
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);

            return true;
        }
        if(action.equals("getAppCacheSize")){

            this.getAppCacheSize(callbackContext);
            return true;
        }

        if(action.equals("clearAllCache")){
            this.clearAllCache(callbackContext);
            return true;
        }
        return false;
    }

    private void coolMethod(String message, CallbackContext callbackContext) {
        // A null or empty message is answered through error instead of success.
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    private void getAppCacheSize(CallbackContext callbackContext){
        long cacheSize = 0;
        // A failure is caught here, so the size counts as 0 and a result is still sent.
        try {
            cacheSize = getFolderSize(context.getCacheDir());

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "cacheSize==" + cacheSize);
        // The external cache is added only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                cacheSize += getFolderSize(context.getExternalCacheDir());
                Log.v(TAG, "cacheSize2==" + getFolderSize(context.getExternalCacheDir()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For a total of 1234567 bytes, the reply is "1.18MB".
        callbackContext.success(getFormatSize(cacheSize));

    }

    private void clearAllCache(CallbackContext callbackContext) {
        // deleteDir removes the directory's contents and then the directory itself; its true or
        // false result is not checked.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
        // Runs on both paths: the external cache is cleared only while storage is mounted.
        callbackContext.success("0");
    }


    /**
     * Deletes depth first. It returns false at the first child that fails to delete, leaving later
     * children in place. A plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Adds file lengths recursively. Any exception, such as listFiles returning null for a
     * non-directory, is caught and the total counted so far is returned, so the declared throws
     * never fires from here.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getFormatSize(long size) {
       // Bytes are divided by 1024 twice to get MB, then by 1024 again to get GB. The result stays
       // in MB while the value is under 1 GB.
       double mb = (double) size/1024L/1024L;
       double gb = mb/1024.0;
        if (gb < 1.0) {
            // The value is first rounded half-up to two decimals, then formatted with at most two
            // decimals and no trailing zeros. For example, 1.177375 becomes 1.18, and 1.5 prints
            // as "1.5".
            Double m =   new BigDecimal(Double.toString(mb)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
            DecimalFormat decimalFormat=new DecimalFormat("0.##");
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);//设置舍入模式
          return decimalFormat.format(m)+"MB";
        }
        // At 1 GB or more, the same rounding applies in GB until the value reaches 1 TB.
        double tb = gb / 1024.0;
         if(tb < 1.0){
             Double m =   new BigDecimal(Double.toString(gb)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
             DecimalFormat decimalFormat=new DecimalFormat("0.##");
             decimalFormat.setRoundingMode(RoundingMode.FLOOR);//设置舍入模式
          return decimalFormat.format(m)+"GB";

         }else{
             // The TB branch keeps exactly two decimals, so 1.5 TB prints as "1.50TB", unlike the
             // MB and GB branches.
             BigDecimal mGB = new BigDecimal(tb);

          return mGB.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString()+"TB";
         }

    }

    public File getDiskCacheDir(Context context, String name) {
        String cachePath;
        // The external cache is chosen when storage is mounted or is not removable; otherwise the
        // internal cache is used. The name is appended as a child path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + name);
    }

    /**
     * Rounds down to at most two decimals: 1.239 gives "1.23" and 2.0 gives "2".
     */
    public String getNoMoreThanTwoDigits(double input){
        DecimalFormat decimalFormat=new DecimalFormat("0.##");
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);//设置舍入模式
        return decimalFormat.format(input);//format 返回的是字符串
    }

}
