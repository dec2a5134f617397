/*
 * Checks runtime permissions, requests the missing ones and reports denials once the system
 * answers. checkPremission returns a Constants status code. When it asks the system, it uses
 * REQ_PREMISSION_CODE, and the answer arrives later in the activity's permission callback. The
 * activity must forward that callback's arguments to onRequestPremissionResult, which gathers
 * denied permissions and notifies the listener.
 */
package com.misarel.webview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PremissionHelper {
    public static final int REQ_PREMISSION_CODE = 102;

    /**
     * Returns false for a null context or permission. Returns true below API 23, where permissions
     * are granted at install time. Apps targeting below 23 go through PermissionChecker instead.
     */
    public static boolean justCheckPermission(Context context, String permission) {
        boolean isAllow = false;

        if( (context != null) && (permission != null) ) {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                return  true;
            }

            if(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                isAllow = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                isAllow = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            }

            return isAllow;
        }

        return false;
    }

    public static int checkPremission(Activity content, String[] premissions) {
        // A null or empty array needs nothing and returns PERMISSION_OK.
        if((premissions == null ) || (premissions.length <= 0)) {
            return Constants.PERMISSION_OK;
        }

        List needRequestPermissions = new ArrayList();
        for(String premission : premissions) {
            // Below API 23 nothing is checked, so the method ends with PERMISSION_OK.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                if(content.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(content.getApplicationContext(), premission) != PackageManager.PERMISSION_GRANTED ) {
                        // When the system suggests showing a rationale, it shows a toast and
                        // returns at once. Nothing is requested, even for permissions collected
                        // earlier in the loop.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(content, premission)) {
                            Toast.makeText(content.getApplicationContext(), Constants.PREMISSION_MISS_TIPS, Toast.LENGTH_LONG).show();
                            return Constants.SHOULD_REQUEST_PERMISSION;
                        } else {
                            needRequestPermissions.add(premission);
                        }
                    }
                } else {
                    // For apps targeting below API 23, a missing permission shows a toast and
                    // returns USER_DENIED without requesting anything.
                    if(PermissionChecker.checkSelfPermission(content.getApplicationContext(), premission) != PackageManager.PERMISSION_GRANTED ) {
                        Toast.makeText(content.getApplicationContext(), Constants.PREMISSION_MISS_TIPS, Toast.LENGTH_LONG).show();
                        return Constants.USER_DENIED;
                    }
                }
            }

        }

        if( needRequestPermissions.size() > 0 ) {
            // Requests all collected permissions in one call. The outcome arrives later, so the
            // caller gets SHOULD_REQUEST_PERMISSION.
            ActivityCompat.requestPermissions(content, ((String[])needRequestPermissions.toArray(new String[needRequestPermissions.size()])), REQ_PREMISSION_CODE);
            return Constants.SHOULD_REQUEST_PERMISSION;
        }

        return Constants.PERMISSION_OK;
    }

    public static void onRequestPremissionResult(int requestCode, String[] permissions, int[] grantResults, final  OnPermissionHandleOverListener listener) {
        // Other request codes are ignored, and the listener is not called for them.
        switch (requestCode) {
            case REQ_PREMISSION_CODE: {
                Map<String, Integer> premissions = new HashMap<>();
                boolean hasDenied = false;

                // Looping to the shorter length keeps mismatched arrays from overflowing. An empty
                // result leaves hasDenied false with an empty map.
                for(int i = 0; i < Math.min(permissions.length, grantResults.length); i++) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // The map holds only denied entries, each keyed by permission name with
                        // its grant result.
                        premissions.put(permissions[i], grantResults[i]);
                        hasDenied = true;
                    }
                }

                if(listener != null) listener.onHandleOver(hasDenied, premissions);
                break;
            }
        }
    }

    public interface OnPermissionHandleOverListener {
        public void onHandleOver(boolean hasDenied, Map<String, Integer> data);
    }
}
