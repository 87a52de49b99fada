@file:JvmName("FileUriEKt")

package com.tortarel.jht.basemodule.utils.kotlin

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import com.tortarel.jht.smallmodule.BaseApplication
import java.io.File

/**
 * The file behind a file:// Uri, or behind a content:// Uri that the media store knows by path;
 * null otherwise.
 */
fun Uri?.uri2File(): File? {
    val uri = this ?: return null
    return when (uri.scheme) {
        ContentResolver.SCHEME_FILE, null -> uri.path?.let { File(it) }
        ContentResolver.SCHEME_CONTENT -> {
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            BaseApplication.getAppContext().contentResolver.query(uri, projection, null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                        if (index >= 0) cursor.getString(index)?.let { File(it) } else null
                    } else null
                }
        }
        else -> null
    }
}
