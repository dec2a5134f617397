package com.misarel.hei.android.permissions;

import java.util.List;

/**
 * Result of HePermissions.request. hasPermission comes when at least one permission is granted
 * (isAll tells whether all were); noPermission when none is. never is true when a denied
 * permission can no longer be asked for, so only the settings page can grant it.
 */
public interface OnPermission {

    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean never);
}
