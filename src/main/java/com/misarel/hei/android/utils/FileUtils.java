/*
 * Reads and writes whole text or byte files, and keeps a file within a size limit by keeping only
 * its newest tail bytes. Writes go through writeFile, which creates missing parent folders. Reads
 * first check that the path names a regular file. Most methods report failure by return value and
 * a log line, but trimFileToTail lets a write error propagate. Streams are closed through
 * closeQuietly in finally blocks.
 */
package com.misarel.hei.android.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * 本地缓存文件读写工具。Text is always UTF-8; the parent folder is created on write.
 */
public class FileUtils {

    private static final String TAG = "[FileUtils] ";

    /**
     * 缓存文件是否存在（空路径为不存在）
     */
    public static boolean cacheIsExists(String path) {
        // A null or empty path returns false before any File is built. A directory at the path
        // also counts as absent.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * 覆盖写入缓存文件
     */
    public static void writeFilesToCache(String content, String path) {
        // The success flag from writeFile is dropped, so a failed overwrite shows only in the log.
        writeFile(content, path, false);
    }

    /**
     * 追加写入缓存文件，成功返回 true
     */
    public static boolean appendFilesToCache(String content, String path) {
        return writeFile(content, path, true);
    }

    private static boolean writeFile(String content, String path, boolean append) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A path with no parent part, such as a bare file name, skips folder creation. If mkdirs
        // fails, the write stops.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            HeLog.e(TAG + "create dir failed: " + parent.getAbsolutePath());
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            // Null content writes zero bytes. In overwrite mode this leaves an empty file, and in
            // append mode it creates the file if needed but leaves existing content unchanged.
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            HeLog.e(TAG, "write file failed: " + path, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 读取缓存文件内容，读取失败返回 ""
     */
    public static String readFilesFromCache(String path) {
        if (!cacheIsExists(path)) {
            return "";
        }
        // A null result from readFileToBytes maps to "", just like a missing file.
        byte[] data = readFileToBytes(new File(path));
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * 读取整个文件，文件不存在或读取失败返回 null
     */
    public static byte[] readFileToBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is presized to the file length so it doesn't have to grow while reading.
            // The 32-byte floor covers empty files.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            HeLog.e(TAG, "read file failed: " + file.getAbsolutePath(), e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 读取文件末尾最多 maxBytes 字节，文件不存在或读取失败返回 null
     */
    public static byte[] readFileTailToBytes(File file, long maxBytes) {
        if (file == null || !file.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();
            // The inner max treats a negative limit as zero, and the outer max keeps start at 0
            // when the file is shorter than the limit. For a 100-byte file, maxBytes 30 gives
            // start 70 and a 30-byte array, while maxBytes 500 gives start 0 and the whole file.
            long start = Math.max(0, length - Math.max(0, maxBytes));
            byte[] data = new byte[(int) (length - start)];
            raf.seek(start);
            raf.readFully(data);
            return data;
        } catch (IOException e) {
            HeLog.e(TAG, "read file tail failed: " + file.getAbsolutePath(), e);
            return null;
        } finally {
            closeQuietly(raf);
        }
    }

    /**
     * 文件超过 maxBytes 时只保留末尾 maxBytes 字节（最新内容），返回文件是否处于限制之内
     */
    public static boolean trimFileToTail(File file, long maxBytes) throws IOException {
        if (file == null || !file.isFile()) {
            return false;
        }
        // A file already within the limit is left untouched and counts as within the limit.
        if (file.length() <= maxBytes) {
            return true;
        }
        // The tail is read fully into memory before the file is reopened, because opening with
        // append false empties the file at once.
        byte[] tail = readFileTailToBytes(file, maxBytes);
        if (tail == null) {
            return false;
        }
        OutputStream out = null;
        try {
            // An IOException from this write propagates to the caller. A failed tail read, by
            // contrast, returned false above.
            out = new FileOutputStream(file, false);
            out.write(tail);
            out.flush();
            return true;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 删除文件，不抛异常；文件已不存在（或为 null）也视为成功
     */
    public static boolean deleteQuietly(File file) {
        // A null or already missing file returns true. If delete returns false or throws, the
        // result is false.
        if (file == null || !file.exists()) {
            return true;
        }
        try {
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Close errors are swallowed so that a failing close in a finally block never hides the result
     * already computed.
     */
    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
