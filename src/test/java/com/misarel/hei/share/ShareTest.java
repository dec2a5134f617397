/*
 * Exercises SdkUnityClient.share for the photo album, Facebook, a system share to WhatsApp with
 * and without the package installed, and Twitter through an activity result. Each answer is read
 * from OnShareResult, where States 1 means success and 0 failure. picture writes a real 8x8 PNG
 * into the cache dir, and share builds the request JSON by concatenation. The settle(2600) calls
 * between shares are needed because a second share within 2.5 s is ignored, as the last block
 * shows.
 */
package com.misarel.hei.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ShareTest extends SdkTestBase {

    private String picture() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Compressing a real bitmap makes a decodable PNG, unlike note.png further down.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsolutePath();
    }

    private JSONObject share(String type, String img, boolean sys) {
        // Values are pasted in unescaped, so type and img must not hold quotes or backslashes.
        String json = "{\"shareType\":\"" + type + "\",\"imgPath\":\"" + img + "\",\"shareContent\":\"Play!\",\"shareTitle\":\"#game\",\"isSysSocial\":" + sys + "}";
        return call("OnShareResult", () -> SdkUnityClient.share(json));
    }

    @Test
    public void sharesToFacebookTwitterSystemTargetsAndTheAlbumOnce() throws Exception {
        String img = picture();
        assertEquals(1, share("PhotoAlbum", img, false).optInt("States"));
        // The album is a DCIM folder named after the app, and one album share must leave exactly
        // one file in it.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), SysUtils.getAppName(activity));
        assertEquals(1, album.listFiles().length);

        assertEquals(1, share("Facebook", img, false).optInt("States"));

        settle(2600);
        // With isSysSocial true and no com.whatsapp package, the answer is States 0 with that
        // message.
        JSONObject missing = share("WhatsAPP", img, true);
        assertEquals(0, missing.optInt("States"));
        assertEquals("WhatsApp is not installed", missing.optString("Message"));

        settle(2600);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a PackageInfo with the package name is enough for the next WhatsApp share to
        // succeed.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertEquals(1, share("WhatsAPP", img, true).optInt("States"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The started intent may target WhatsApp directly or be a chooser wrapping it in
        // EXTRA_INTENT, so both forms are accepted.
        assertEquals("com.whatsapp", sent.getComponent() != null ? sent.getComponent().getPackageName()
                : ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());

        settle(2600);
        JSONObject tweet = call("OnShareResult", () -> {
            SdkUnityClient.share("{\"shareType\":\"Twitter\",\"imgPath\":\"" + img + "\",\"shareContent\":\"Play!\"}");
            // The composer is started for a result, and answering RESULT_OK inside the lambda lets
            // the share report before call returns.
            ShadowActivity.IntentForResult composer = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(composer.intent, Activity.RESULT_OK, null);
        });
        assertEquals(1, tweet.optInt("States"));

        // bad requests, and repeated taps
        assertEquals(0, call("OnShareResult", () -> SdkUnityClient.share("")).optInt("States"));
        assertEquals("参数异常", call("OnShareResult", () -> SdkUnityClient.share("{shareType")).optString("Message"));
        assertEquals(0, share("PhotoAlbum", "/no/such.png", false).optInt("States"));
        File text = new File(activity.getCacheDir(), "note.png");
        Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.US_ASCII));
        // With invalid image data disallowed, the text file cannot be decoded, so this album share
        // must fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        settle(2600);
        assertEquals(0, share("PhotoAlbum", text.getAbsolutePath(), false).optInt("States"));
        settle(2600);
        // Counting from here, MySpace adds no event and the duplicate Facebook tap adds none,
        // leaving exactly one new event with States 1.
        int before = events.size();
        // an unknown type gets no answer; a second tap within 2.5 s is ignored
        SdkUnityClient.share("{\"shareType\":\"MySpace\"}");
        SdkUnityClient.share("{\"shareType\":\"Facebook\",\"targetUrl\":\"https://example.com\"}");
        SdkUnityClient.share("{\"shareType\":\"Facebook\",\"targetUrl\":\"https://example.com\"}");
        settle(500);
        assertEquals(before + 1, events.size());
        assertEquals(1, events.get(before).optInt("States"));
    }
}
