/*
 * Outcomes of a bitmap save: the written file, an I/O error, or a failed directory creation.
 */
package com.misarel.hei.android.utils.callback;

import java.io.File;
import java.io.IOException;

/**
 * Result of BitmapUtils.saveBitmapToDir.
 */
public interface SaveBitmapCallBack {

    void onSuccess(File file);

    void onIOFailed(IOException ex);

    void onCreateDirFailed();
}
