package com.misarel.hei.android.update;

import androidx.core.content.FileProvider;

/**
 * FileProvider for installing the downloaded update APK (authority: package name +
 * ".fileprovider"). A distinct subclass lets it be declared separately from other FileProviders in
 * the manifest.
 */
public class HeFileProvider extends FileProvider {}
