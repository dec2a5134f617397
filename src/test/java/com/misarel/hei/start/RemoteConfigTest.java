/*
 * Checks that the DC, front and payment configs start from the assets copies and are replaced by
 * what the backend serves. Before any change, the cached dc_dynamic_config equals the asset and
 * googleplay gold_100 is known. Re-creating HeSDKActivity then syncs the DC and front configs, and
 * a connectivity broadcast syncs the payment config. The order matters, since payment info is only
 * checked after the broadcast.
 */
package com.misarel.hei.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.HeSDKActivity;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.unity.SdkUnityClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** DC, front and payment config: the assets copies first, then what the backend sends. */
public class RemoteConfigTest extends SdkTestBase {

    @Test
    public void backendConfigReplacesTheAssetsCopies() throws Exception {
        // nothing newer on the backend: the assets copies are used
        assertEquals(asset("he_gp_dc_config.json"), read(new File(activity.getCacheDir(), "dc_dynamic_config")));
        SdkUnityClient.initDc("");
        settle(300);
        assertNotNull(PaymentConfigManager.getInstance().getPaymentInfo("googleplay", "gold_100"));

        // The rule maps level_pass with level 3 to the Firebase event fb_level_3, so the one
        // matching dc call after the sync must log it exactly once.
        server.setDcConfig(json("{configVersion:'5',config:[{event_name:'lvl3',network:{firebase:'fb_level_3'},"
                + "schema:[{event_value:'level_pass'},{event_type:'level',event_value:'3'}]}]}"));
        server.setFrontConfig(json("{notice:'maintenance'}"));
        // The new product list replaces the old one, so gem_5 appears and gold_100 is gone.
        server.setPaymentConfig(json("{version:'2',products:{googleplay:{gem_5:{goodsId:'gem_5',sku:'gem_5',skuType:'comsubables'}}}}"));
        // the game's activity starts again: DC and front config are synced
        Robolectric.buildActivity(HeSDKActivity.class).setup();
        settle(1500);
        SdkUnityClient.dc("level_pass", "{\"level\":\"3\"}");
        assertEquals(1, StartChecks.logCount("FirebaseAnalytics", "logEvent fb_level_3 "));
        assertTrue(read(new File(activity.getCacheDir(), "HotConfig/front_config.json")).contains("maintenance"));
        // the network comes back: the payment config is synced
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(1500);
        assertNotNull(PaymentConfigManager.getInstance().getPaymentInfo("googleplay", "gem_5"));
        assertNull(PaymentConfigManager.getInstance().getPaymentInfo("googleplay", "gold_100"));
    }

    /**
     * Gson's parseString reads leniently, which accepts the single-quoted, unquoted-key text used
     * above.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private String asset(String name) throws Exception {
        // The whole asset is read as UTF-8 so it can be compared exactly with the cached file.
        try (InputStream in = activity.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
