/*
 * Subclasses the AndroidX FileProvider unchanged, giving a separate provider class name to
 * register.
 */
package com.misarel.hei.share;

import androidx.core.content.FileProvider;

public class HeTwitterFileProvider extends FileProvider {}
