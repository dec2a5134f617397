package com.misarel.gsp.android.dc.utils;

import android.content.Context;

import com.misarel.hei.android.utils.HeLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads extra data that channel packaging writes into the APK Signing Block (signature scheme v2),
 * which sits right before the zip central directory and is not covered by the v2 signature:
 * size (uint64), then id-value pairs (uint64 length, uint32 id, value), then size again and the
 * magic "APK Sig Block 42". Reading only, nothing is verified.
 */
public class APKUtils {

    private static final String TAG = "[APKUtils] ";

    /** Id of the channel comment entry (the same value the v1 packaging puts in the zip comment). */
    public static final int CHANNEL_COMMENT_BLOCK_ID = 0x881155ff;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /**
     * 渠道注释（APK v2 签名块），没有时为 ""
     */
    public static String getApkV2ChannelInfo(Context context) {
        byte[] value = findSigningBlockValue(context, CHANNEL_COMMENT_BLOCK_ID);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8).trim();
    }

    /**
     * Value of the entry with this id in the installed APK's signing block, or null.
     */
    public static byte[] findSigningBlockValue(Context context, int id) {
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            if (apkPath == null || !new File(apkPath).isFile()) {
                return null;
            }
            return findSigningBlockValue(new File(apkPath), id);
        } catch (Exception e) {
            HeLog.e(TAG, "read apk signing block failed", e);
            return null;
        }
    }

    public static byte[] findSigningBlockValue(File apk, int id) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long cdOffset = findCentralDirectoryOffset(raf);
            if (cdOffset < 32) {
                return null;
            }
            // footer: uint64 size + 16 bytes magic
            ByteBuffer footer = read(raf, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            for (int i = 0; i < SIG_BLOCK_MAGIC.length; i++) {
                if (footer.get(8 + i) != SIG_BLOCK_MAGIC[i]) {
                    return null;
                }
            }
            long blockStart = cdOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            // pairs lie between the leading size and the footer
            ByteBuffer pairs = read(raf, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                if (length < 4 || length > pairs.remaining()) {
                    return null;
                }
                int pairId = pairs.getInt();
                int valueLength = (int) (length - 4);
                if (pairId == id) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return value;
                }
                pairs.position(pairs.position() + valueLength);
            }
            return null;
        } finally {
            raf.close();
        }
    }

    private static long findCentralDirectoryOffset(RandomAccessFile raf) throws IOException {
        long fileLength = raf.length();
        if (fileLength < EOCD_MIN_SIZE) {
            return -1;
        }
        int tailLength = (int) Math.min(fileLength, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = read(raf, fileLength - tailLength, tailLength);
        // The last record whose comment length reaches exactly to the end of the file.
        for (int pos = tailLength - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE
                    && (tail.getShort(pos + 20) & 0xffff) == tailLength - pos - EOCD_MIN_SIZE) {
                return tail.getInt(pos + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] data = new byte[length];
        raf.seek(offset);
        raf.readFully(data);
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }
}
