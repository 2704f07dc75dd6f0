/*
 * Holds where a structured data block lives: memory type, byte order, start address and word
 * count, plus a byte window and an optional upper limit. The constructor rejects blank ids or
 * labels, memory types other than e2 or ram, and byte orders other than littleendian or bigendian,
 * with case ignored. It also rejects numbers outside 0–65535. The three static EMPTY instances are
 * built once, each with id "a" at address 0.
 */
package com.calmeto.powerstorage.config;

public class StructuredDataConfig
{
    public final static ScaledItem EMPTY_SCALED_ITEM = new ScaledItem("a", 0, null, true, null, 1D, 0, null);
    public final static ScaledParam EMPTY_SIGNED_ITEM = new ScaledParam("a", 0, null, true, null, 1D, 0, null);
    public final static ByteStringParam EMPTY_BLOCK = new ByteStringParam("a", 0, null, 5, null);
    private String id;
    private String label;   // 显示标题
    private String memoryType;  // 保存类型
    private String endianness;  // 大小端
    private int startAddress;   // 起始地址
    private int wordCount;      // 地址个数
    private int byteOffset;     // 字节偏移量
    private int byteLength;     // 字节个数
    /**
     * Null means no limit; otherwise it must also fall in 0–65535.
     */
    private Integer limit;      // 有效值上限

    public StructuredDataConfig(String id, String label, String memoryType, String endianness, int startAddress, int wordCount, int byteOffset, int byteLength, Integer limit)
    {
        if (id == null || id.isEmpty() || label == null || label.isEmpty()
                || memoryType == null || memoryType.isEmpty() || (!"e2".equalsIgnoreCase(memoryType) && !"ram".equalsIgnoreCase(memoryType))
                || endianness == null || endianness.isEmpty() || (!"littleendian".equalsIgnoreCase(endianness) && !"bigendian".equalsIgnoreCase(endianness))
                || startAddress < 0 || startAddress > 65535
                || wordCount < 0 || wordCount > 65535
                || byteOffset < 0 || byteOffset > 65535
                || byteLength < 0 || byteLength > 65535
                || (limit != null && (limit < 0 || limit > 65535)))
        {
            throw new IllegalArgumentException("StructedDataConfig()'s param is invalid");
        }
        this.id = id;
        this.label = label;
        this.memoryType = memoryType;
        this.endianness = endianness;
        this.startAddress = startAddress;
        this.wordCount = wordCount;
        this.byteOffset = byteOffset;
        this.byteLength = byteLength;
        this.limit = limit;
    }
}
