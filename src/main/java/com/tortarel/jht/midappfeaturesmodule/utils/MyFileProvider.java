/*
 * Subclasses the AndroidX FileProvider with no changes, giving the app its own provider class.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
