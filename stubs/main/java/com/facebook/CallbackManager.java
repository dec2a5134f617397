/*
 * Stand-in for com.facebook.CallbackManager (Facebook SDK; the Facebook service is not reached here).
 * The stand-in login and share dialogs answer their callbacks directly, so no activity result is theirs.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
