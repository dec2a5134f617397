/*
 * Stands in for what Android does for the app's manifest and its libraries' manifests (merged at
 * build time there, not here) and Robolectric does not: it installs the manifest's content
 * providers once per process (androidx.startup with WorkManager, the process lifecycle, the file
 * provider), binds the services the manifest declares (FileDownloader's) to whoever asks, and
 * reports free storage. Used by the Unity host and the tests before the game's activity starts.
 */
package com.misarel.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public final class AndroidParts {

    private static boolean providersInstalled;

    private AndroidParts() {
    }

    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device with free storage (Robolectric reports none): 200 MB in the app's cache
        ShadowStatFs.registerStats(app.getCacheDir(), 100_000, 50_000, 50_000);
        if (!providersInstalled) {
            providersInstalled = true;
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        }
        Intent download = new Intent(app, FileDownloadService.SeparateProcessService.class);
        if (app.getPackageManager().resolveService(download, 0) != null) {
            Context held = FileDownloadHelper.getAppContext();
            IBinder service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(download);
            FileDownloadHelper.holdContext(held); // on Android the service has a process of its own
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(), service);
        }
    }
}
