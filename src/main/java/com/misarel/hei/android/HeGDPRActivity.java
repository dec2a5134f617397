package com.misarel.hei.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.common.SdkClient;
import com.misarel.hei.core.R;

/**
 * GDPR settings (SdkClient.gdprSetting, googleplay only): tells the player what the SDK collects and
 * passes the choice to SdkClient.setConsent(allow, true), so the game hears OnAuthResult. Back closes
 * it without a choice.
 */
public class HeGDPRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.he_gdpr);
        findViewById(R.id.he_gdpr_btn_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(true);
            }
        });
        findViewById(R.id.he_gdpr_btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(false);
            }
        });
    }

    private void choose(boolean allow) {
        SdkClient.setConsent(allow, true);
        finish();
    }
}
