/*
 * Gives a picked media item one working path: reads the compressed or real path, and writes both
 * at once.
 */
@file:JvmName("LocalMediaEKt")

package com.tortarel.jht.midappfeaturesmodule.utils.kotlin

import com.luck.picture.lib.entity.LocalMedia

fun LocalMedia.getNewPath(): String =
    if (isCompressed()) compressPath!! else realPath!!

fun LocalMedia.setNewPath(newPath: String) {
    compressPath = newPath
    realPath = newPath
}
