/*
 * Drives the game-facing crash and log calls after consent, then checks what is written to disk
 * and what the test server receives. Error logs go into .log files with NUL-separated records,
 * each distinct C# crash gets its own ANDROID_CSHARP_ file, and an uncaught exception on a worker
 * thread should yield a Java report. Uploads are then forced by advancing the main looper one
 * minute at a time.
 */
package com.misarel.hei.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.unity.SdkUnityClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CrashReportTest extends SdkTestBase {

    /**
     * True if any recorded upload line starts with the prefix; lines read as endpoint, space,
     * report name.
     */
    private static boolean has(List<String> uploads, String prefix) {
        for (String u : uploads) {
            if (u.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameCrashesErrorLogsAndJavaCrashesAreUploaded() throws Exception {
        // Consent is given and left to settle before anything is logged.
        SdkUnityClient.setConsent(true);
        settle(300);
        SdkUnityClient.saveLogInfo("LoadError", "asset missing", "Error");
        // twenty more errors at once: the flushes, though in the same second, keep every record
        for (int i = 0; i < 20; i++) {
            SdkUnityClient.saveLogInfo("Burst" + i, "x", "Error");
        }
        SdkUnityClient.saveCrashInfo("NullReferenceException", "at Game.Update()", "lua");
        // ten distinct C# stacks at once fill the cache: each keeps its own report
        for (int i = 0; i < 10; i++) {
            SdkUnityClient.saveCrashInfo("NullReferenceException", "at Level" + i + ".Load()", "csharp");
        }
        // Ten distinct stacks give ten files, so none was merged or dropped by the cache.
        assertEquals(10, new File(CrashConfig.getReportPath()).list((dir, name) -> name.startsWith("ANDROID_CSHARP_")).length);
        int bursts = 0;
        for (File log : new File(CrashConfig.getReportPath()).listFiles((dir, name) -> name.endsWith(".log"))) {
            // Records are split on the NUL character, and only Burst contents are counted, so the
            // earlier LoadError record doesn't change the total.
            for (String record : new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\0")) {
                bursts += record.contains("\"content\":\"Burst") ? 1 : 0;
            }
        }
        assertEquals(20, bursts);
        // An uncaught exception on a plain thread is the path that should yield the ANDROID_JAVA_
        // report.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "game-worker");
        worker.start();
        worker.join();
        // the native crash handler can't load on this host: the call returns
        SdkUnityClient.forceNativeCrash();

        List<String> uploads = server.crashUploads();
        // the upload timer ticks each minute and uploads on every fourth tick
        for (int minute = 0; minute < 8 && !(has(uploads, "logservice.php ") && has(uploads, "crashreport.php ANDROID_LUA_")
                && has(uploads, "crashreport.php ANDROID_JAVA_")); minute++) {
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            settle(300);
        }
        assertTrue(uploads.toString(), has(uploads, "logservice.php "));
        assertTrue(uploads.toString(), has(uploads, "crashreport.php ANDROID_LUA_"));
        assertTrue(uploads.toString(), has(uploads, "crashreport.php ANDROID_JAVA_"));
        // A double space after the endpoint would mean a crash report uploaded with an empty name.
        for (String u : uploads) {
            assertTrue(uploads.toString(), !u.startsWith("crashreport.php  "));
        }
    }
}
