/*
 * with() starts a one-shot request that holds the activity and the permission names. request
 * either answers at once or hands the names and the callback to a new PermissionFragment before
 * adding it. That fragment asks once, splits the answer into granted and denied lists, removes
 * itself and calls one callback method.
 */
package com.misarel.hei.android.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.HeLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests: HePermissions.with(activity).permission(...).request(callback).
 * Permissions already granted are answered at once; the others are asked for through a headless
 * fragment added to the activity, which removes itself when the answer comes. While the system
 * dialog is open the builder's requestPermission flag is set, so the pause it causes shows the
 * PromptView explanation.
 */
public class HePermissions {

    private static final String TAG = "[HePermissions] ";
    private static final String FRAGMENT_TAG = "HePermissionsFragment";
    /**
     * The fragment acts only on results that carry this code and ignores any other.
     */
    private static final int REQUEST_CODE = 0x4850;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private HePermissions(Activity activity) {
        this.activity = activity;
    }

    public static HePermissions with(Activity activity) {
        return new HePermissions(activity);
    }

    public HePermissions permission(String... permissions) {
        // Names are appended, so several calls add up, and duplicates are kept.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        // An empty list passes this check, so the callback gets hasPermission with an empty list
        // and isAll true.
        if (isHasPermission(activity, permissions.toArray(new String[0]))) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        HeLog.d(TAG + "request " + permissions);
        HeSDKBuilder.getInstance().setRequestPermission(true);
        PermissionFragment fragment = new PermissionFragment();
        // The fields are set directly and not through an arguments Bundle, so a recreated fragment
        // comes back without them. onCreate checks for exactly that.
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        // Before Android 6 permissions are granted at install time, so everything counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void gotoPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Headless fragment that asks once for its permissions and reports the answer.
     */
    public static class PermissionFragment extends Fragment {
        String[] permissions;
        OnPermission callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated without its fields (e.g. after process death): nothing left to ask for.
            if (permissions == null || callback == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                // grantResults may be shorter than permissions; for example, an interrupted
                // request returns empty arrays. Any name without a result counts as denied.
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // After a denial, a false rationale answer means the system will no longer
                    // show the dialog for that name. One such name is enough to make never true
                    // for the whole result.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        never = true;
                    }
                }
            }
            // The fragment is removed whatever the answer, before the callback runs.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Asking for CAMERA and RECORD_AUDIO with only CAMERA granted gives
            // hasPermission([CAMERA], false). With neither granted it gives noPermission with both
            // names.
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, denied.isEmpty());
            } else {
                callback.noPermission(denied, never);
            }
        }
    }
}
