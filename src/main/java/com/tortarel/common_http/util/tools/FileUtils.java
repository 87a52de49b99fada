/*
 * File helpers: a recursive folder size, a single file size, a size label in MB, and two copy
 * routines, one file to file and one stream to stream. Most I/O errors are printed and reported as
 * 0 or false rather than thrown.
 */
package com.tortarel.common_http.util.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private static final String TAG = "FileUtils";
    private static final Object mLock = new Object();
    private static final String FILE_SEPARATOR = "/";
    private static final int BYTE_BUFFER_SIZE = 1024 * 64;

    private FileUtils() {
    }

    /**
     * 获取指定文件夹大小
     *
     * @param f 文件夹
     * @return 文件夹大小
     */
    public static long getFileSizes(File f) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable folder, so both give 0;
        // subfolders are summed recursively.
        File flist[] = f.listFiles();
        if (flist == null) {
            return 0;
        }
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }
        return size;
    }

    /**
     * 取指定文件大小
     *
     * @param f 文件
     * @return 文件大小
     */
    public static long getFileSize(File f) {

        FileInputStream fis = null;
        // A missing file, or one that cannot be opened, gives 0; otherwise the length comes from
        // File.length().
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                // The size is taken from File.length(), which is not limited to int range.
                return f.length();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        return 0;
    }

    public final static String getFileSizeDesc(long fileSize) {
        // Zero is shown as "0MB", not as the 0.1MB minimum.
        if (fileSize == 0) {
            return String.valueOf(0) + "MB";
        }

        // tempLong counts whole tenths of a MB, truncated: 1,572,864 bytes gives 15, so the label
        // is "1.5MB"; anything below one tenth, including negative sizes, is labelled "0.1MB".
        long tempLong = fileSize * 10 / (1024 * 1024);
        String tempSize = "";
        if (tempLong < 1) {
            tempSize = "0.1MB";//最小显示0.1
        } else {
            tempSize = fileSize / (1024 * 1024) + "." + (fileSize * 10 / (1024 * 1024)) % 10 + "MB";
        }

        return tempSize;
    }


    public static boolean copyTo(File src, File dst) {
        // A missing or empty source counts as failure, so a zero-length file is never copied.
        if (src == null || !src.exists() || src.length() <= 0) {
            return false;
        }
        // An existing target is deleted and recreated first; if either step reports false the copy
        // is abandoned, while an exception here is only printed.
        if (dst.exists()) {
            try {
                if (!dst.delete()) {
                    return false;
                }
                if (!dst.createNewFile()) {
                    return false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buff = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns no more bytes; any failure returns false,
            // and both streams are closed in finally.
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
            out.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            safeClose(out);
            safeClose(in);
        }
        return true;
    }

    private static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both streams are closed on return through their buffered wrappers, so the caller must not
     * reuse them; a null input returns false without touching the output.
     */
    public static boolean copy(InputStream fromFile, OutputStream toFile) {
        if (fromFile == null) {
            return false;
        }

        try {
            // Only unbuffered streams are wrapped, which avoids a second buffer layer; 8 KB chunks
            // are read until end of stream (-1).
            final int bufferSize = 8192;
            byte[] buf = new byte[bufferSize];

            // 使用缓冲流读取
            if (!(fromFile instanceof BufferedInputStream))
                fromFile = new BufferedInputStream(fromFile, bufferSize);
            if (!(toFile instanceof BufferedOutputStream))
                toFile = new BufferedOutputStream(toFile, bufferSize);

            for (; ; ) {
                int len = fromFile.read(buf, 0, bufferSize);
                if (len == -1)
                    break;
                toFile.write(buf, 0, len);
            }
            toFile.flush();

            try {
                toFile.close();
                // Nulling toFile after a successful close keeps the finally block from closing it
                // a second time.
                toFile = null;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (toFile != null)
                    toFile.close();
                if (fromFile != null)
                    fromFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }


}
