/*
 * Reports whether the data partition has at least 30 MiB free, computing the free space as StatFs
 * available blocks times block size.
 */
package com.wellebex.business.utils;

import android.os.Environment;
import android.os.StatFs;

import com.wellebex.common.utils.HsLog;

import java.io.File;

/**
 * <p/>
 * 内存管理类
 * <p/>
 * 主要判断当前手机系统剩余空间是否足够，小于30M时视为不足
 */
public class MemoryManager {

    private static final String TAG = "MemoryManager";
    private static final int MIN_AVAILABLE_BYTES = 1024 * 1024 * 30;

    /**
     * 判断当前数据分区剩余的空间是否足够
     */
    public static boolean hasEnoughMemory() {
        long availableBytes = getAvailableDataBytes();
        HsLog.info(TAG, availableBytes + "");
        // Example: 8,000 free blocks of 4,096 bytes give 32,768,000 bytes, which is above the
        // 31,457,280-byte limit, so the result is true.
        return availableBytes >= MIN_AVAILABLE_BYTES;
    }

    /**
     * 获取当前数据分区剩余可用空间
     */

    public static long getAvailableDataBytes() {
        File pathFile = Environment.getDataDirectory();
        StatFs stat = new StatFs(pathFile.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are long, so large partitions multiply without int overflow.
        return availableBlocks * blockSize;
    }
}
