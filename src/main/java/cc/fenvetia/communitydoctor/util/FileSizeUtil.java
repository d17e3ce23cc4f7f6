/*
 * Sums file lengths recursively and formats a byte count in 1024-based units with two decimals.
 */
package cc.fenvetia.communitydoctor.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件夹大小的计算与显示
 */
public class FileSizeUtil {

    /** 文件夹（含子文件夹）中所有文件的字节数 */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // A plain file, or a directory that cannot be listed, has null children and counts only
        // its own length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** 如 0B、512B、2.50MB */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024 * 1024) {
            // For example, 1536 bytes gives 1.50KB, and 2621440 bytes gives 2.50MB.
            return format.format(size / 1024.0) + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
