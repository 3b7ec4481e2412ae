/*
 * Checks ApkInstaller.Install against Robolectric's file system. With no file in the public
 * download directory, nothing is started. Once the file exists, an ACTION_VIEW intent is started
 * with the APK MIME type, a content URI from the file provider and read permission granted.
 */
package com.solvilio.cordova.hotdeploy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerTest {

    @Test
    public void theDownloadedApkGoesToTheInstallerThroughTheFileProvider() throws Exception {
        // on a device the public directories lie in external storage; Robolectric keeps them apart
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Application app = RuntimeEnvironment.getApplication();
        ApkInstaller.Install("haigou-2.apk", app);
        // Without the file, Install starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The directory name download reappears as the path segment of the expected content URI
        // below.
        File apk = new File(Environment.getExternalStoragePublicDirectory("download"), "haigou-2.apk");
        apk.getParentFile().mkdirs();
        // createNewFile gives true only when the file did not exist yet, so the second Install is
        // known to find a freshly made file.
        assertTrue(apk.createNewFile());
        ApkInstaller.Install("haigou-2.apk", app);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cordova.plugin.solvilio.deploy.fileprovider/download/haigou-2.apk", install.getData().toString());
        // The installer reads the APK through the content URI, which needs this grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
