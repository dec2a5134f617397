/*
 * Unity host stand-in, the part inside the Robolectric sandbox (started by UnityHost, not a test:
 * it reads standard input). It launches HeSDKActivity, sets UnityPlayer.currentActivity, adds a
 * plain view standing for Unity's player view and hands it to UnityPlayerUtils.updateGestureExclusion
 * as the game's activity does, creates SdkUnityClient as the game's script does, then reads one
 * call a line, a JSON array ["methodName", arg1, arg2, ...], and calls the public static method
 * with that name and number of arguments, as Unity's AndroidJavaClass.CallStatic does: of
 * SdkUnityClient for a bare name, of the named class for "<fully.qualified.Class>.<method>"; a
 * method that is not static is called on the class's getInstance(), as the game's
 * CallStatic<AndroidJavaObject>("getInstance").Call(...) does.
 * "@activity" passes the game's activity; "@proxy" for an interface parameter (a listener) passes
 * a proxy, as Unity's AndroidJavaProxy gives, that prints each callback as
 * "callback <Interface>.<method> [args]"; a JSON object for a Map parameter passes a HashMap of its
 * values as strings. After each call it runs the main looper until the work has settled and, as
 * the player in Android's dialog, allows a permission the call asked for ("permission <names>
 * allowed"); as Android does, it opens a screen the SDK started ("screen <name> opened"), where
 * ["@tap", "viewIdName"], ["@type", "viewIdName", "text"] and ["@back"] act as the player;
 * ["@pause"] covers the game for a moment (its activity pauses, then resumes). It
 * prints "return <value>" for a method that returns one, each new toast, and UnityPlayer prints
 * every event; a line it can't call gets "error: <why>".
 */
package com.misarel.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.misarel.hei.android.HeSDKActivity;
import com.misarel.hei.unity.SdkUnityClient;
import com.misarel.hei.unity.UnityPlayerUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

    /** The game's activity, passed for "@activity". */
    private static Activity activity;
    /** Drives the game's activity through ["@pause"]. */
    private static ActivityController<HeSDKActivity> game;
    /** The screens the SDK opened over the game, the last in front. */
    private static final List<Activity> screens = new ArrayList<>();
    /** The last toast printed. */
    private static Toast shownToast;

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
        game = Robolectric.buildActivity(HeSDKActivity.class).setup();
        activity = game.get();
        UnityPlayer.currentActivity = activity;
        View player = new View(activity);
        activity.addContentView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        UnityPlayerUtils.updateGestureExclusion(activity, player);
        new SdkUnityClient(activity);
        settle();
        openStartedScreens();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            call(line);
            settle();
            openStartedScreens();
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
        if ("@pause".equals(name)) {
            game.pause().resume();
            return;
        }
        if (name.startsWith("@")) {
            onScreen(name, call.optString(1), call.optString(2));
            return;
        }
        Class<?> owner = SdkUnityClient.class;
        String simple = name;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            simple = name.substring(dot + 1);
            try {
                owner = Class.forName(name.substring(0, dot));
            } catch (ClassNotFoundException e) {
                System.out.println("error: no class " + name.substring(0, dot));
                return;
            }
        }
        int arity = call.length() - 1;
        Method method = null;
        Object[] args = null;
        String why = owner.getSimpleName() + " has no method " + simple + " with " + arity + " argument(s), static or on getInstance()";
        for (Method m : owner.getMethods()) {
            if (!m.getName().equals(simple) || m.getParameterCount() != arity
                    || !Modifier.isStatic(m.getModifiers()) && !hasInstance(owner)) {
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
            Object target = Modifier.isStatic(method.getModifiers()) ? null : owner.getMethod("getInstance").invoke(null);
            Object value = method.invoke(target, args);
            if (method.getReturnType() != void.class) {
                System.out.println("return " + value);
            }
        } catch (InvocationTargetException e) {
            System.out.println("error: " + name + " threw " + e.getCause());
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            System.out.println("error: " + name + ": " + e);
        }
    }

    /** Whether the class has a public static getInstance(), the one object the game calls. */
    private static boolean hasInstance(Class<?> owner) {
        try {
            return Modifier.isStatic(owner.getMethod("getInstance").getModifiers());
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * JSON values to the parameter types of the method. A JSON object or array given for a String
     * parameter is passed as its text.
     */
    private static Object[] convert(JSONArray call, Class<?>[] types) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object v = call.opt(i + 1);
            Class<?> t = types[i];
            if (v == JSONObject.NULL && !t.isPrimitive()) {
                args[i] = null;
            } else if ("@activity".equals(v) && t.isInstance(activity)) {
                args[i] = activity;
            } else if ("@proxy".equals(v) && t.isInterface()) {
                args[i] = proxy(t);
            } else if (v instanceof JSONObject && t.isAssignableFrom(HashMap.class)) {
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, ((JSONObject) v).optString(key));
                }
                args[i] = map;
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
     * Opens the screens the SDK started, as Android does, and forgets the closed ones; an intent
     * for another app (a store, a browser) and a new toast are only printed.
     */
    private static void openStartedScreens() {
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // Android's permission dialog: the player allows (each result 0, PERMISSION_GRANTED)
                String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println("permission " + String.join(", ", names) + " allowed");
                shadowOf(activity.getApplication()).grantPermissions(names);
                shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
            } else {
                try {
                    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.add(Robolectric.buildActivity(cls, intent).setup().get());
                    System.out.println("screen " + cls.getSimpleName() + " opened");
                } catch (RuntimeException | ClassNotFoundException e) {
                    // no component (a store, a browser) or not one of this app's screens
                    System.out.println("started " + intent);
                }
            }
            settle();
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (Iterator<Activity> it = screens.iterator(); it.hasNext(); ) {
            Activity screen = it.next();
            if (screen.isFinishing()) {
                it.remove();
                System.out.println("screen " + screen.getClass().getSimpleName() + " closed");
            }
        }
    }

    /**
     * The player on the screen in front (a dialog, else the last screen the SDK opened, else the
     * game): ["@tap", "viewIdName"], ["@type", "viewIdName", "text"] or ["@back"].
     */
    private static void onScreen(String action, String idName, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity top = screens.isEmpty() ? activity : screens.get(screens.size() - 1);
        if ("@back".equals(action)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                top.onBackPressed();
            }
            return;
        }
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top.findViewById(id);
        }
        if (view == null || !("@tap".equals(action) || "@type".equals(action))) {
            System.out.println("error: no view " + idName + " on the screen, or no action " + action);
        } else if ("@tap".equals(action)) {
            view.performClick();
        } else if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else {
            // a code input: the EditText inside it
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i) instanceof EditText) {
                    ((EditText) ((ViewGroup) view).getChildAt(i)).setText(text);
                }
            }
        }
    }

    /** A listener of that interface that prints each callback on one line. */
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals":
                        return proxy == a[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type.getSimpleName() + " proxy";
                }
            }
            System.out.println("callback " + type.getSimpleName() + "." + m.getName() + " " + Arrays.toString(a == null ? new Object[0] : a));
            return null;
        });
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
