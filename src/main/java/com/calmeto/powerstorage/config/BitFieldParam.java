/*
 * Maps a bit field inside one 16-bit register to named values. The constructor fixes where the
 * field sits and how wide it is, and addEntry fills the code-to-text map. formatValue and
 * parseValue translate between register contents and those texts, and decodeValue returns the raw
 * field code.
 */
package com.calmeto.powerstorage.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class BitFieldParam extends DataBlock {
    private static int registerCount = 1;
    // bitMasks[n - 1] keeps the lowest n bits
    private static short[] bitMasks = new short[]{1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, Short.MAX_VALUE, -1};
    private int bitLen;
    private int startBit;
    private LinkedHashMap<Integer, String> valueMap;

    public BitFieldParam(String id, int startAddress, String name, int startBit, int bitLen, String description) {
        super(id, startAddress, name, description);
        if (registerCount + startAddress > 65535) {
            throw new IllegalArgumentException("startAddress is invalid");
        }
        // The field must fit inside the register: startBit 12 with bitLen 4 uses bits 12-15 and
        // passes, while bitLen 5 at that position is rejected.
        if (startBit < 0 || startBit > 15 || bitLen < 1 || bitLen > 16 || startBit + bitLen > 16) {
            throw new IllegalArgumentException("startBitIndex or bitLen is invalid");
        }
        this.startBit = startBit;
        this.bitLen = bitLen;
        this.valueMap = new LinkedHashMap<>();
    }

    @Override
    public int getWordCount() {
        return registerCount;
    }

    @Override
    public String formatValue(short[] registers, int offset) {
        Integer key;
        // Shifts the field down and masks it, so startBit 4, bitLen 3 and register 0x0075 give 7.
        // Null registers, too few registers after offset, or a code with no entry all give null.
        if (registers == null || getWordCount() + offset > registers.length || !this.valueMap.containsKey(key = Integer.valueOf((registers[offset] >> this.startBit) & bitMasks[this.bitLen - 1] & 0xFFFF))) {
            return null;
        }
        return this.valueMap.get(key);
    }

    public void addEntry(int key, String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("value is null or empty");
        }
        // The upper bound is the all-ones value for the field width, e.g. 7 for bitLen 3 and 65535
        // for bitLen 16.
        if (key < 0 || key > (65535 & bitMasks[this.bitLen - 1])) {
            throw new IllegalArgumentException("key outof range");
        }
        this.valueMap.put(Integer.valueOf(key), value);
    }

    @Override
    public short[] parseValue(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Matching ignores case; if several entries share a text, the last one in map order wins.
        Integer match = null;
        for (Integer key : this.valueMap.keySet()) {
            if (this.valueMap.get(key).equalsIgnoreCase(text)) {
                match = key;
            }
        }
        if (match == null) {
            return null;
        }
        // Only the field's own bits are set: key 5 at startBit 4 gives 0x0050, with every other
        // bit zero.
        return new short[]{(short) (match.intValue() << this.startBit)};
    }

    @Override
    public Double decodeValue(short[] registers, int offset) {
        if (registers == null || getWordCount() + offset > registers.length) {
            return null;
        }
        // The cast to short makes a 16-bit field with its top bit set come out negative, unlike
        // the masked code formatValue looks up.
        return Double.valueOf((short) ((registers[offset] >> this.startBit) & bitMasks[this.bitLen - 1]));
    }

    @Override
    public String getValueText() {
        return formatValue(this.words, 0);
    }

    @Override
    public Double getValue() {
        return decodeValue(this.words, 0);
    }

    @Override
    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public Map<Integer, String> getValueMap() {
        return this.valueMap;
    }
}
