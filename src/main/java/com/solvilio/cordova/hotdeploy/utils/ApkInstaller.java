/*
 * Launches the system package installer for an APK file kept in the public "download" directory.
 * Up to API level M it passes a plain file URI; on newer levels it passes a FileProvider content
 * URI with read and write grants.
 */
package com.solvilio.cordova.hotdeploy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkInstaller {

    private static final String MYME_TYPE_APK = "application/vnd.android.package-archive";

    public static void Install(String fileName, Context mContext) {

        String filePath = Environment.getExternalStoragePublicDirectory(
                "download") + File.separator + fileName;
        Logger.Log("INSTALL", filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        File file = new File(filePath);
        // If the file is missing, the method only logs it: no intent is started and the caller is
        // not told.
        if (!file.exists()) {
            Logger.Log("INSTALL", "APK FILE NOTE EXISTS!");
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                intent.setDataAndType(Uri.fromFile(file), MYME_TYPE_APK);
                intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setDataAndType(getUri(filePath, mContext), MYME_TYPE_APK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without the read grant, the installer could not open the content URI that
                // FileProvider returns.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            }
            mContext.startActivity(intent);
        }

    }

    /**
     * 获取 uri
     */
    private static Uri getUri(String targetFile, Context mContext) {
        File file = new File(targetFile);
        // getUriForFile throws IllegalArgumentException unless this authority matches a provider
        // declared in the manifest whose paths cover the file.
        return FileProvider.getUriForFile(mContext, "cordova.plugin.solvilio.deploy.fileprovider", file);
    }

}
