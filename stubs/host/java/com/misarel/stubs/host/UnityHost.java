/*
 * Unity host stand-in: plays the part of the Unity engine that loads this SDK. It starts the
 * server stand-in on loopback, then the Robolectric sandbox, where UnityHostSession launches the
 * project's HeSDKActivity (HeSDKApplication first, from the project's manifest) and passes the
 * calls read from standard input to SdkUnityClient.
 *
 * Run: mvn -q exec:java -Dexec.mainClass=com.misarel.stubs.host.UnityHost -Dexec.classpathScope=test
 */
package com.misarel.stubs.host;

import com.misarel.stubs.server.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class UnityHost {

    public static void main(String[] args) throws Exception {
        // The android-all jar of the pom is instrumented here, not taken pre-instrumented.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        BackendServer server = BackendServer.startFromSettings();
        Result result;
        try {
            result = new JUnitCore().run(UnityHostSession.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("error: host stopped: " + failure.getException());
            System.err.println(failure.getTrace());
        }
        // Exits here: the sandbox and the SDK leave non-daemon threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
