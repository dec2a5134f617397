package com.misarel.hei.utils;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.helper.HeSDKHardwareHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.core.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Shows the game's title and message (extras he_nfc_title, he_nfc_message) and reads the NDEF text
 * of the tag held to the phone while it is in front (foreground dispatch). The game gets
 * {"NfcInfo":text,"Message":...} through HeSDKHardwareHelper.processNfcTag: 1 with the text, 0 when
 * there is no NFC, the tag holds no text or the player closes the screen.
 */
public class HeNfcActivity extends AppCompatActivity {

    private static final String TAG = "[HeNfcActivity] ";
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.he_nfc);
        String title = getIntent().getStringExtra("he_nfc_title");
        String message = getIntent().getStringExtra("he_nfc_message");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.he_nfc_tv_title)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) findViewById(R.id.he_nfc_tv_msg)).setText(message);
        }
        findViewById(R.id.he_nfc_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(0, "", "用户取消");
            }
        });

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            answer(0, "", "当前设备不支持NFC");
            return;
        }
        // The system fills in the tag's extras, so the PendingIntent must be mutable.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String text = readText(intent);
        if (text != null) {
            answer(1, text, "");
        } else {
            answer(0, "", "未读取到NFC文本");
        }
    }

    @Override
    public void onBackPressed() {
        answer(0, "", "用户取消");
    }

    /** The first NDEF text record (RTD_TEXT: status byte, language code, text), or null. */
    private static String readText(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return null;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    byte[] payload = record.getPayload();
                    // bit 7: UTF-16, bits 0-5: length of the language code
                    int start = 1 + (payload[0] & 0x3F);
                    return new String(payload, start, payload.length - start,
                            (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private void answer(int result, String nfcInfo, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("NfcInfo", nfcInfo);
            json.put("Message", message);
        } catch (Exception e) {
            HeLog.e(TAG, "nfc result", e);
        }
        HeSDKHardwareHelper.getInstance().processNfcTag(result, json.toString());
        finish();
    }
}
