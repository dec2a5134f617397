package com.misarel.hei.share;

import androidx.core.content.FileProvider;

/**
 * FileProvider for the images the system share sends; it serves the app's ".fileprovider"
 * authority.
 */
public class HeSysShareFileProvider extends FileProvider {}
