package com.calmeto.powerstorage.config;

/**
 * Holds per-device limits on write and read counts and two read addresses, all checked once in the
 * constructor.
 */
public class DeviceLimits {
    private int commonDataReadAddr;
    private int energyDataReadAddr;
    private int maxReadCount;
    private int maxWriteCount;

    public DeviceLimits(int maxWriteCount, int maxReadCount, int commonDataReadAddr, int energyDataReadAddr) {
        // Each bound is inclusive, and a single value outside its range rejects the whole object
        // with one shared message.
        if (maxWriteCount < 1 || maxWriteCount > 123 || maxReadCount < 0 || maxReadCount > 65533 || commonDataReadAddr < 0 || commonDataReadAddr > 65531 || energyDataReadAddr < 0 || energyDataReadAddr > 65533) {
            throw new IllegalArgumentException("maxOnceWriteCount or maxOnceWriteCount or commonDataReadAddr or energyDataReadCmdAddr invalid");
        }
        this.maxWriteCount = maxWriteCount;
        this.maxReadCount = maxReadCount;
        this.commonDataReadAddr = commonDataReadAddr;
        this.energyDataReadAddr = energyDataReadAddr;
    }
}
