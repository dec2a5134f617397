/*
 * Checks that the channel adapters the factory builds match the comma-separated gsp_class_names
 * setting, and that each one can be found both under its own name and under the login, pay,
 * analytics and share names used elsewhere. A second test checks that a game activity's lifecycle
 * reaches every channel's basic adapter exactly once and in order. To do this it swaps each
 * channel's private basicAdapter field for a Recorder by reflection and drives a Robolectric
 * activity. It then restores the kept adapters, so later tests see the real ones.
 */
package com.misarel.hei.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.HeSDKActivity;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.pay.PayAdapterCatappult;
import com.misarel.hei.pay.PayAdapterGooglePlay;
import com.misarel.hei.share.ShareAdapterAndroidSystem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The channel frame as the SDK starts it from the settings: the factory's names and the lifecycle fan-out. */
public class ChannelAdapterFactoryTest extends SdkTestBase {

    /**
     * Collects the factory's adapters into an identity set, so an adapter registered under several
     * names is counted once, and two distinct adapters are never merged by an equals override.
     */
    private static Set<ChannelAdapterBase> channels() {
        Set<ChannelAdapterBase> channels = Collections.newSetFromMap(new IdentityHashMap<>());
        channels.addAll(ChannelAdapterFactory.getInstance().getAllChannelAdapter().values());
        return channels;
    }

    @Test
    public void eachConfiguredChannelIsFoundUnderItsNameAndItsLoginPayAndShareTypes() {
        ChannelAdapterFactory factory = ChannelAdapterFactory.getInstance();
        String[] codes = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_class_names").split(",");
        List<String> loaded = new ArrayList<>();
        for (ChannelAdapterBase channel : channels()) {
            // Configured codes are class names without the ChannelAdapter prefix, so stripping it
            // gives comparable strings: ChannelAdapterTwitter becomes Twitter.
            loaded.add(channel.getClass().getSimpleName().substring("ChannelAdapter".length()));
            // Each adapter must be registered under its own channel name as the very same
            // instance.
            assertSame(channel, factory.getChannelAdapter(channel.getChannelName()));
        }
        // Sorting both lists makes the comparison order-free while still catching a missing or an
        // extra adapter.
        Collections.sort(loaded);
        List<String> configured = new ArrayList<>(Arrays.asList(codes));
        Collections.sort(configured);
        assertEquals(configured, loaded);

        // the names the helpers look channels up by: login and pay types, analytics networks, ShareType names
        String[][] lookups = {{"googleplay", "GooglePlay"}, {"facebook", "FaceBook"}, {"twitter", "Twitter"},
                {"firebase", "Firebase"}, {"adjust", "Adjust"}, {"catappult", "Catappult"}, {"bluetooth", "Bluetooth"},
                {"Facebook", "FaceBook"}, {"Twitter", "Twitter"}, {"SystemShare", "SystemShare"}};
        // Each pair is a lookup key and the expected class suffix; both the lowercase and the
        // capitalised key forms are listed, and each must resolve.
        for (String[] lookup : lookups) {
            ChannelAdapterBase channel = factory.getChannelAdapter(lookup[0]);
            assertNotNull(lookup[0], channel);
            assertEquals(lookup[0], "ChannelAdapter" + lookup[1], channel.getClass().getSimpleName());
        }
        // Beyond the lookup, the pay and share channels must carry an adapter of the matching
        // type.
        assertTrue(factory.getChannelAdapter("googleplay").getPayAdapter() instanceof PayAdapterGooglePlay);
        assertTrue(factory.getChannelAdapter("catappult").getPayAdapter() instanceof PayAdapterCatappult);
        assertTrue(factory.getChannelAdapter("SystemShare").getShareAdapter() instanceof ShareAdapterAndroidSystem);
    }

    @Test
    public void gameActivityLifecycleReachesEachChannelOnce() throws Exception {
        // basicAdapter is private, so the test reaches it by reflection.
        Field basic = ChannelAdapterBase.class.getDeclaredField("basicAdapter");
        basic.setAccessible(true);
        Map<ChannelAdapterBase, Object> kept = new IdentityHashMap<>();
        // Synchronised, so appends are not lost whichever thread delivers a callback.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        for (ChannelAdapterBase channel : channels()) {
            // The real adapter is kept per channel, by identity, so the finally block can put it
            // back.
            kept.put(channel, channel.getBasicAdapter());
            basic.set(channel, new Recorder(channel.getChannelName(), calls));
        }
        try {
            // setup() runs create, start, post-create, resume and visible; newIntent and then
            // pause, stop and destroy complete the sequence asserted below.
            ActivityController<HeSDKActivity> game = Robolectric.buildActivity(HeSDKActivity.class).setup();
            game.newIntent(new Intent());
            game.pause().stop().destroy();
        } finally {
            for (Map.Entry<ChannelAdapterBase, Object> e : kept.entrySet()) {
                basic.set(e.getKey(), e.getValue());
            }
        }
        for (ChannelAdapterBase channel : kept.keySet()) {
            List<String> seen = new ArrayList<>();
            for (String call : calls) {
                // Calls are stored as channel name, dot, callback, so this keeps only this
                // channel's calls and takes the part after the first dot.
                if (call.startsWith(channel.getChannelName() + ".")) {
                    seen.add(call.substring(call.indexOf('.') + 1));
                }
            }
            // The exact list proves each callback came once and in order; application-level
            // callbacks are not expected, as the recorders go in after the application has
            // started.
            assertEquals(channel.getChannelName(), Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent",
                    "onPause", "onStop", "onDestroy"), seen);
        }
    }

    /** Stands in for a channel's basic part and notes each lifecycle call it gets. */
    private static final class Recorder extends BasicAdapterBase {
        /**
         * Prefix of every call this recorder notes.
         */
        private final String channel;
        /**
         * One list shared by all recorders, so the order across channels is kept as well.
         */
        private final List<String> calls;

        Recorder(String channel, List<String> calls) {
            this.channel = channel;
            this.calls = calls;
        }

        /**
         * Records the call in the channel.callback form the test filters on.
         */
        private void note(String call) {
            calls.add(channel + "." + call);
        }

        @Override public void onCreateApplication(Application application) { note("onCreateApplication"); }
        @Override public void attachBaseContextApplication(Application application, Context base) { note("attachBaseContextApplication"); }
        @Override public void onCreate(Activity activity) { note("onCreate"); }
        @Override public void onStart(Activity activity) { note("onStart"); }
        @Override public void onRestart(Activity activity) { note("onRestart"); }
        @Override public void onResume(Activity activity) { note("onResume"); }
        @Override public void onPause(Activity activity) { note("onPause"); }
        @Override public void onStop(Activity activity) { note("onStop"); }
        @Override public void onDestroy(Activity activity) { note("onDestroy"); }
        @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { note("onActivityResult"); }
        @Override public void onNewIntent(Activity activity, Intent intent) { note("onNewIntent"); }
        @Override public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { note("onRequestPermissionsResult"); }
    }
}
