/*
 * Unity host stand-in, the part inside the Robolectric sandbox (started by UnityHost, not a test:
 * it reads standard input). It launches HeSDKActivity, sets UnityPlayer.currentActivity, creates
 * SdkUnityClient as the game's script does, then reads one call a line, a JSON array
 * ["methodName", arg1, arg2, ...], and calls the static method of SdkUnityClient with that name
 * and number of arguments, as Unity's AndroidJavaClass.CallStatic does. After each call it runs
 * the main looper until the work has settled. It prints "return <value>" for a method that
 * returns one, and UnityPlayer prints every event; a line it can't call gets "error: <why>".
 */
package com.misarel.stubs.host;

import android.os.SystemClock;

import com.misarel.hei.android.HeSDKActivity;
import com.misarel.hei.unity.SdkUnityClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityHostSession {

    /** Settled: nothing ran on the main looper and nothing was printed for this long. */
    private static final long QUIET_MS = 300;
    /** A main looper task due within this much is work still to come (e.g. a 1 s postDelayed). */
    private static final long PENDING_MS = 1000;
    /** Longest wait for one call to settle. */
    private static final long MAX_SETTLE_MS = 5000;

    /** Time of the last output (events included), in System.currentTimeMillis. */
    private static volatile long lastOutput;

    @Test
    public void run() throws Exception {
        final OutputStream stdout = System.out;
        System.setOut(new PrintStream(new FilterOutputStream(stdout) {
            @Override
            public void write(int b) throws IOException {
                lastOutput = System.currentTimeMillis();
                out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                lastOutput = System.currentTimeMillis();
                out.write(b, off, len);
            }
        }, true, "UTF-8"));

        // the providers and services Android would start from the merged manifest
        AndroidParts.start();
        HeSDKActivity activity = Robolectric.buildActivity(HeSDKActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        new SdkUnityClient(activity);
        settle();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            call(line);
            settle();
        }
    }

    private static void call(String line) {
        JSONArray call;
        String name;
        try {
            call = new JSONArray(line);
            name = call.getString(0);
        } catch (JSONException e) {
            System.out.println("error: not a call [\"methodName\", args...]: " + e.getMessage());
            return;
        }
        int arity = call.length() - 1;
        Method method = null;
        Object[] args = null;
        String why = "SdkUnityClient has no static method " + name + " with " + arity + " argument(s)";
        for (Method m : SdkUnityClient.class.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterCount() != arity) {
                continue;
            }
            try {
                args = convert(call, m.getParameterTypes());
                method = m;
                break;
            } catch (IllegalArgumentException e) {
                why = e.getMessage();
            }
        }
        if (method == null) {
            System.out.println("error: " + why);
            return;
        }
        try {
            Object value = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("return " + value);
            }
        } catch (InvocationTargetException e) {
            System.out.println("error: " + name + " threw " + e.getCause());
            e.getCause().printStackTrace();
        } catch (IllegalAccessException e) {
            System.out.println("error: " + name + ": " + e);
        }
    }

    /**
     * JSON values to the parameter types the SdkUnityClient methods take. A JSON object or array
     * given for a String parameter is passed as its text.
     */
    private static Object[] convert(JSONArray call, Class<?>[] types) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object v = call.opt(i + 1);
            Class<?> t = types[i];
            if (v == JSONObject.NULL && !t.isPrimitive()) {
                args[i] = null;
            } else if (t == String.class && (v instanceof String || v instanceof JSONObject || v instanceof JSONArray)) {
                args[i] = v.toString();
            } else if (t == boolean.class && v instanceof Boolean) {
                args[i] = v;
            } else if (t == int.class && v instanceof Number) {
                args[i] = ((Number) v).intValue();
            } else if (t == long.class && v instanceof Number) {
                args[i] = ((Number) v).longValue();
            } else if (t == float.class && v instanceof Number) {
                args[i] = ((Number) v).floatValue();
            } else if (t == double.class && v instanceof Number) {
                args[i] = ((Number) v).doubleValue();
            } else if (t == String[].class && v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                String[] s = new String[a.length()];
                for (int j = 0; j < s.length; j++) {
                    s[j] = a.isNull(j) ? null : a.opt(j).toString();
                }
                args[i] = s;
            } else {
                throw new IllegalArgumentException("argument " + (i + 1) + " of " + call.optString(0)
                        + ": " + t.getSimpleName() + " expected, got " + v);
            }
        }
        return args;
    }

    /**
     * Runs the main looper, its clock following real time, until for QUIET_MS nothing ran or was
     * due soon on it and nothing was printed (background work posts back to it or prints events),
     * or MAX_SETTLE_MS.
     */
    private static void settle() {
        ShadowLooper main = ShadowLooper.shadowMainLooper();
        long start = System.currentTimeMillis();
        long last = start;
        long quietSince = start;
        while (true) {
            long now = System.currentTimeMillis();
            long elapsed = now - last;
            last = now;
            Duration next = main.getNextScheduledTaskTime();
            boolean busy = !main.isIdle()
                    || (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + elapsed + PENDING_MS);
            try {
                main.idleFor(elapsed, TimeUnit.MILLISECONDS);
            } catch (RuntimeException e) {
                System.out.println("error: main looper task threw " + e);
                e.printStackTrace();
            }
            if (busy || lastOutput > quietSince) {
                quietSince = now;
            }
            if (now - quietSince >= QUIET_MS || now - start >= MAX_SETTLE_MS) {
                return;
            }
            try {
                // A real sleep: SystemClock.sleep only moves the sandbox clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
