/*
 * Stands in for what Android does for the app's manifest and its libraries' manifests (merged at
 * build time there, not here) and Robolectric does not: it starts the content providers with the
 * app and binds services to whoever asks. Used by the Unity host and the tests before the game's
 * activity starts.
 */
package com.misarel.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public final class AndroidParts {

    private AndroidParts() {
    }

    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        // a device with free storage (Robolectric reports none): 200 MB in the app's cache
        ShadowStatFs.registerStats(app.getCacheDir(), 100_000, 50_000, 50_000);
        // androidx.startup starts WorkManager (work-runtime's manifest declares this provider)
        Robolectric.setupContentProvider(InitializationProvider.class);
        // FileDownloader binds its download service (declared in its library's manifest)
        Class<?> service = FileDownloadService.SeparateProcessService.class;
        FileDownloadService downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                downloads.onBind(new Intent(app, service)));
    }
}
