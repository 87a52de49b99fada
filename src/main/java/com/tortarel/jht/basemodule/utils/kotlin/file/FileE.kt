/*
 * Copies bitmaps, files, streams and Base64 text into shared public storage through MediaStore:
 * images go to the Pictures collection and everything else to Downloads. Each save first calls
 * insertMediaFile to create the row, then opens it with outputStream, writes the data, and calls
 * finishPending. On Android Q and later the row is created with a relative path and marked pending
 * until the write ends. On older versions the code builds a real path, picks a free name and asks
 * the media scanner to index it. Every failure is logged, reported through setEvent and returned
 * as null.
 */
package com.tortarel.jht.basemodule.utils.kotlin.file

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.StatUtils
import com.tortarel.jht.basemodule.utils.kotlin.uri2File

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

import okio.Source
import okio.buffer
import okio.sink
import okio.source

import timber.log.Timber

/**
 * 基于android Q 适配
 * 保存文件到相册中
 * @param relativePath 文件相对于相册文件夹的相对路径，如Environment.DIRECTORY_PICTURES的相对下，需要拼上相对路径 如"jht/test"
 *
 * 【注意】最后通过context将文件放入MediaStore中
 */
@JvmOverloads
fun Bitmap?.save2Pic(
    context: Context,
    fileName: String,
    relativePath: String? = "jht/",
    quality: Int = 100
): Uri? {
    // A null bitmap is reported and ends the save before any MediaStore row is created.
    if (this == null) {
        setEvent(fileName, "save2Pic 获取到bitMap为null")
        return null
    }
    val contentResolver = context.contentResolver
    // The row's display name is not fileName itself: insertMediaFile puts a millisecond timestamp
    // before the extension.
    val uri = contentResolver.insertMediaFile(fileName, relativePath)
    if (uri == null) {
        Timber.tag("123===").w("插入到相册中失败，获取uri为null")
        setEvent(fileName, "save2Pic 插入到相册中失败，获取uri为null")
        return null
    }
    //保存
    return uri.outputStream(contentResolver)?.use {
        // The format comes from the suffix of fileName. The use block returns Unit, so the
        // following let runs whenever the stream opened, whatever compress returned.
        compress(getBitmapFormat(fileName), quality, it)
        uri.finishPending(context, contentResolver, fileName)
    }?.let {
        // This recycles the receiver bitmap, so callers must not draw it after a save. base64ToUri
        // checks isRecycled for this reason.
        if (!isRecycled) recycle()//释放bitmap内存
        uri
    }
}

/**
 * 基于android Q 适配
 * 保存文件到公有目录，图片保存到相册，其他文件保存到Download文件夹中
 */
@JvmOverloads
fun File?.save2File(
    context: Context,
    fileName: String,
    relativePath: String? = "jht/",
    progressCallback: FileInProgress? = null
): Uri? {
    // Only an existing, readable file is opened. The stream is closed later by the Source
    // overload's use block.
    if (this != null && this.exists() && this.canRead()) {
        return this.inputStream().save2File(context, fileName, relativePath, progressCallback)
    } else {
        Timber.tag("123===").w("复制文件到下载：文件不存在或不可读")
        setEvent(fileName, "save2File 复制文件到下载：文件不存在或不可读")
    }
    return null
}

@JvmOverloads
fun InputStream?.save2File(
    context: Context,
    fileName: String,
    relativePath: String? = "jht/",
    progressCallback: FileInProgress? = null
): Uri? {
    if (this == null) {
        setEvent(fileName, "save2File 获取到InputStream为null")
        return null
    }
    // Wraps the stream as an okio Source. Reading and closing both happen in the Source overload.
    return this.source().save2File(context, fileName, relativePath, progressCallback)
}

@JvmOverloads
fun Source?.save2File(
    context: Context,
    fileName: String,
    relativePath: String? = "jht/",
    progressCallback: FileInProgress? = null
): Uri? {
    // Unlike the other overloads, a null source returns without reporting an event.
    if (this == null) {
        return null
    }
    val contentResolver = context.contentResolver
    val uri: Uri? = contentResolver.insertMediaFile(fileName, relativePath)
    if (uri == null) {
        Timber.tag("123===").w("插入到downloads中失败，获取uri为null")
        setEvent(fileName, "save2File contentResolver.insertMediaFile获取到uri为null")
        return null
    }
    //保存
    uri.outputStream(contentResolver)?.use { outputStream ->
        this.use { source ->
            //outputStream 转sink
            outputStream.sink().buffer().let { sink ->
                val sinkBuffer = sink.buffer
                // Each read moves at most 8 KiB straight into the sink's own buffer, so no
                // intermediate byte array is needed.
                val bufferSize = 8 * 1024L
                var totalReadBytes: Long = 0
                while (true) {
                    val readBytes = source.read(sinkBuffer, bufferSize)
                    // okio signals end of input with -1. Zero-byte sources leave the loop at once
                    // and report no progress.
                    if (readBytes == -1L) {
                        break
                    }
                    totalReadBytes += readBytes
                    //写入文件
                    sink.emitCompleteSegments()
                    // emitCompleteSegments plus flush pushes every byte read so far to the output
                    // stream, so the progress figure matches the bytes actually written. For
                    // example, a 20 KiB source with full reads reports 8192, 16384 and then 20480.
                    sink.flush()
                    // The loop never learns the total length; it passes through whatever totalSize
                    // the callback itself holds.
                    progressCallback?.inProgress(totalReadBytes, progressCallback.totalSize)
                }
            }

        }
        // Runs inside the outer use block, after the source is fully copied but before the output
        // stream closes.
        uri.finishPending(context, contentResolver, fileName)
        return uri
    }
    // Reached only when outputStream returned null for the inserted uri.
    return null
}

/**
 * 文件保存完成
 * @param context
 * @param contentResolver contentResolver
 */
private fun Uri?.finishPending(
    context: Context,
    contentResolver: ContentResolver,
    fileName: String
) {
    // Does nothing for a null uri. SIZE is set only when uri2File yields a file, using that file's
    // length.
    var uri = this ?: return
    val values = ContentValues().apply {
        uri.uri2File()?.let {
            put(MediaStore.MediaColumns.SIZE, it.length())
        }

    }
    //更新状态
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Clearing IS_PENDING releases the item that insertMediaFile created with IS_PENDING 1,
        // making it visible to other apps.
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        contentResolver.update(uri, values, null, null)
    } else {
        contentResolver.update(uri, values, null, null)
        // Before Q there is no pending flag, so the scan broadcast is what gets the new file
        // indexed.
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                uri
            )
        )
    }
}

private fun Uri?.outputStream(contentResolver: ContentResolver): OutputStream? {
    val uri = this ?: return null
    try {
        // Exceptions from opening the uri (for example a missing row or denied permission) are
        // caught, logged and reported, and null is returned.
        return contentResolver.openOutputStream(uri)
    } catch (e: Exception) {
        Timber.tag("123===").w(e, "uri 转outputStream 异常")
        setEvent(uri.toString(), "uri 转outputStream 异常${e}")
    }
    return null
}

private fun getBitmapFormat(fileName: String): Bitmap.CompressFormat {
    return when {
        // Suffixes are compared in lowercase. Unknown suffixes fall back to PNG.
        fileName.lowercase(Locale.ROOT).endsWith(".png") -> Bitmap.CompressFormat.PNG
        fileName.lowercase(Locale.ROOT).endsWith(".jpg") ||
                fileName.lowercase(Locale.ROOT).endsWith(".jpeg") -> Bitmap.CompressFormat.JPEG
        // On API 30 and later, ".webp" is saved losslessly; earlier versions use the plain WEBP
        // format.
        fileName.lowercase(Locale.ROOT).endsWith(".webp") -> if (Build.VERSION.SDK_INT >= 30) Bitmap.CompressFormat.WEBP_LOSSLESS else Bitmap.CompressFormat.WEBP

        else -> Bitmap.CompressFormat.PNG
    }
}

/**
 * 获取文件后缀名
 */
fun getExtension(pathOrName: String): String {
    // Returns the lowercase extension without the dot, e.g. "a/Photo.JPG" gives "jpg".
    return getExtension(pathOrName, '.', false)
}

fun getExtensionFull(pathOrName: String): String {
    // Keeps the dot: "a/Photo.JPG" gives ".jpg".
    return getExtension(pathOrName, '.', true)
}

fun getExtension(pathOrName: String?, split: Char, fullExtension: Boolean = false): String {
    var ext = ""
    if (!pathOrName.isNullOrBlank()) {
        // Uses the last split character in the whole string. A null or blank input, or one with no
        // split character, gives "".
        val dotPos = pathOrName.lastIndexOf(split)
        if (dotPos != -1) {
            val pos = if (fullExtension) dotPos else dotPos + 1
            ext = pathOrName.substring(pos).lowercase(Locale.getDefault())
        }
    }
    return ext

}

private fun ContentResolver.insertMediaFile(
    fileName: String,
    relativePath: String?
): Uri? {
    //文件名后缀
    val extensionFull = getExtensionFull(fileName)
    var newFName = fileName
    if (extensionFull.isNotEmpty()) {
        // Every case-insensitive match of the extension gets the timestamp put in front of it,
        // e.g. "report.pdf" becomes "report<millis>.pdf". A name without an extension is kept as
        // is.
        newFName = fileName.replace(extensionFull, "${System.currentTimeMillis()}$extensionFull", ignoreCase = true)
    }
    //文件类型
    val mMineType = getMineType(fileName)
    val isImage = mMineType.startsWith("image")
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.MIME_TYPE, mMineType)
        // MediaStore dates are in seconds, hence the division of milliseconds by 1000.
        val currentTime = System.currentTimeMillis() / 1000
        put(MediaStore.MediaColumns.DATE_ADDED, currentTime)
        put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime)
    }
    val relativeDirName = if (isImage) PIC_DIR else DOWNLOADS_DIR
    var externalContentUri: Uri
    //android q 开始通过contentResolver保存文件
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // With the default relativePath, an image lands under "Pictures/jht/".
        val dirName = if (relativePath.isNullOrEmpty()) relativeDirName else "$relativeDirName/$relativePath"
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFName)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName)
        //写入完成前标记为待处理
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        externalContentUri = if (isImage) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
    } else {//android q 以下通过文件保存
        // Before Q the code writes to a real public directory path, creating the relativePath
        // subfolder if needed.
        val downloadsDir = Environment.getExternalStoragePublicDirectory(relativeDirName)
        // 判断文件夹是否存在
        val dir = if (relativePath.isNullOrEmpty()) {
            downloadsDir
        } else {
            File(downloadsDir, relativePath)
        }
        // If mkdirs fails and the folder does not already exist, the insert is abandoned and null
        // is returned.
        val exits = dir.exists() || dir.mkdirs()
        if (!exits) {
            Timber.tag("123===").w("不能创建downloads 文件夹")
            setEvent(fileName, "ContentResolver.insertMediaFile 不能创建文件夹")
            return null
        }
        var destFileName = File(dir, newFName)
        //查询文件名
        val fileNameBefore = destFileName.nameWithoutExtension
        val externalName = destFileName.extension
        var queryUri =
            queryMediaFile28(
                this,
                isImage,
                destFileName.absolutePath
            )
        var count = 1
        // Adds "(1)", "(2)", and so on until neither a file nor a MediaStore row has that path,
        // e.g. "a123.png" then "a123(1).png". Each round re-queries with the new path.
        while (queryUri != null) {
            destFileName = File(dir, "$fileNameBefore(${count}).$externalName")
            queryUri = queryMediaFile28(this, isImage, destFileName.absolutePath)
            count++
        }
        //文件名
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, destFileName.name)
        //文件保存路径
        values.put(MediaStore.MediaColumns.DATA, destFileName.absolutePath)
        externalContentUri = if (isImage) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Files.getContentUri("external")
        }
    }

    // The insert may return null; every caller handles that as a failed save.
    return insert(externalContentUri, values)
}

/**
 * android q 之前，根据文件名和路径查询，判断文件是否存在，返回查询结果 uri，存在的情况下查询到的uri
 */
@Suppress("SameParameterValue")
private fun queryMediaFile28(
    contentResolver: ContentResolver,
    isImage: Boolean,
    path: String
): Uri? {
    //androidQ 之后才有相对路径
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return null
    // From Q onward the function returns null at once, so only older versions check for
    // duplicates.
    val fileName = path
    val file = File(fileName)
    //文件存在
    if (file.canRead() && file.exists()) {
        Timber.tag("123===").w("查询到文件：${path}存在")
        setEvent(path, "ContentResolver.queryMediaFile28 查询到文件：${path}存在")
        return Uri.fromFile(file)
    }
    val contentUri = if (isImage) {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    } else MediaStore.Files.getContentUri("external")

    val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)

    // Looks for an exact match on the absolute path, and only the first matching row's id is used.
    val selection = "${MediaStore.MediaColumns.DATA} == ?"
    val selectionArgs = arrayOf(path)
    val cursor = contentResolver.query(
        contentUri,
        projection,
        selection,
        selectionArgs,
        null
    ) ?: return null
    cursor.use {
        if (it.moveToNext()) {
            val indexId = it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val id = cursor.getLong(indexId)
            val contentUriID = ContentUris.withAppendedId(contentUri, id)
            Timber.tag("123===").w("查询到文件路径=$path 存在相同的uri=$contentUriID")
            setEvent(path, "查询到文件路径=$path 存在相同的uri=$contentUriID")
            return contentUriID
        }
    }
    return null
}

/**
 *
 * 安装apk
 */
fun Context?.installApk(uri: Uri?) {
    // Returns silently when the context or the uri is null.
    if (this == null || uri == null) return
    val intent = Intent(Intent.ACTION_VIEW).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    // On N and later, the given uri is passed through with a read grant. Older versions rebuild a
    // file: uri from uri2File's result.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0 以上
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
    } else {//Android 7.0 以下
        val file = uri.uri2File()
        intent.setDataAndType(
            Uri.fromFile(file),
            "application/vnd.android.package-archive"
        )
    }
    this.startActivity(intent)
}

/**
 * These are the top-level folders that insertMediaFile picks between, using the MIME type.
 */
val PIC_DIR: String = Environment.DIRECTORY_PICTURES
val DOWNLOADS_DIR: String = Environment.DIRECTORY_DOWNLOADS

/**
 * 通过后缀名设置文件类型mineType
 */
private fun getMineType(fileName: String): String {
    return when {
        fileName.lowercase(Locale.ROOT).endsWith(".png") -> "image/png"
        fileName.lowercase(Locale.ROOT).endsWith(".jpg") || fileName.lowercase(Locale.ROOT)
            .endsWith(".jpeg") -> "image/jpeg"
        fileName.lowercase(Locale.ROOT).endsWith(".webp") -> "image/webp"
        fileName.lowercase(Locale.ROOT).endsWith(".gif") -> "image/gif"
        fileName.lowercase(Locale.ROOT).endsWith(".pdf") -> "application/pdf"
        fileName.lowercase(Locale.ROOT).endsWith(".xlsx") -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        fileName.lowercase(Locale.ROOT)
            .endsWith(".docx") -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        fileName.lowercase(Locale.ROOT).endsWith(".apk") -> "application/vnd.android.package-archive"
        else -> "file/*"
    }
}


/**
 * 将base64 输出到文件并返回uri
 */
@JvmOverloads
fun String?.base64ToUri(
    context: Context,
    fileName: String,
    relativePath: String? = "jht/"
): Uri? {

    if (this.isNullOrEmpty()) {
        return null
    } else {
        // Base64.decode throws IllegalArgumentException on malformed input; that exception is not
        // caught here.
        val decode = Base64.decode(this, Base64.DEFAULT)
        var destUri: Uri? = null
        // This suffix check is case-sensitive, unlike getMineType. So "A.PNG" takes the stream
        // path, but as image/png it still lands in Pictures.
        if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(
                ".webp"
            )
        ) {
            //转图片
            val bitmap: Bitmap? = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            // decodeByteArray gives null for undecodable bytes, which save2Pic reports before
            // returning null.
            destUri = bitmap.save2Pic(context, fileName, relativePath)
            // save2Pic has usually recycled the bitmap already. This guard only covers the paths
            // where it did not.
            if (!(bitmap?.isRecycled ?: false)) bitmap?.recycle()
        } else {
            //转文件
            destUri = decode.inputStream().buffered().save2File(context, fileName, relativePath)
        }
        return destUri
    }
}

/**
 * Reports each failure as a "FileE" event through StatUtils. Some callers pass a uri or a path in
 * place of a file name.
 */
private fun setEvent(fileName: String, errorMsg: String) {
    val param = hashMapOf<String, String?>("fileName" to fileName, "msg" to errorMsg)
    StatUtils.instance
        .sendEvent("FileE", param, ApiUrlConstant.WANG_GUAN_JHT_URL)
}
