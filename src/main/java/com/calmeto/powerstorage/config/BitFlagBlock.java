/*
 * Reduces a run of status words to one severity code by testing each word against three parallel
 * bit masks, one per state. The constructor requires each mask array to hold exactly one entry per
 * word, and the base loadWords fills the cached words that getValue decodes. Fault outranks
 * warning and warning outranks on, so the result is 4, 3 or 2, or 1 when no mask bit is set. Text
 * formatting and parsing are not supported and return null.
 */
package com.calmeto.powerstorage.config;

public class BitFlagBlock extends DataBlock
{
    private int addressLen;   // 占用地址个数
    private short maskOn[];     // 属于正常状态的标志位掩码
    private short maskWarn[];   // 属于警告状态的标志位掩码
    private short maskFault[];  // 属于错误状态的标志位掩码

    public BitFlagBlock(String id, int startAddress, String name, int addressLen, String description,
                        short[] maskOn, short[] maskWarn, short[] maskFault)
    {
        super(id, startAddress, name, description);

        // Keeps the block's last address at or below 65535.
        if (addressLen < 1 || addressLen + startAddress > 65535)
        {
            throw new IllegalArgumentException("addressLen or startAddress is invalid");
        }
        if (maskOn == null || maskOn.length != addressLen
                || maskWarn == null || maskWarn.length != addressLen
                || maskFault == null || maskFault.length != addressLen)
        {
            throw new IllegalArgumentException("mask is invalid");
        }
        this.addressLen = addressLen;
        this.maskOn = maskOn;
        this.maskWarn = maskWarn;
        this.maskFault = maskFault;
    }


    @Override
    public int getWordCount()
    {
        return addressLen;
    }


    @Override
    public String formatValue(short[] words, int offset)
    {
        return null;
    }


    @Override
    public short[] parseValue(String text)
    {
        return null;
    }


    @Override
    public Double decodeValue(short[] words, int offset)
    {
        boolean isOn;
        boolean isWarn;
        boolean isFault;
        double value;

        if (words == null || offset + getWordCount() > words.length)
        {
            return null;
        }
        isOn = false;
        isWarn = false;
        isFault = false;
        // Flags accumulate over all words, so one matching bit anywhere is enough; e.g. a fault
        // bit in word 2 and an on bit in word 0 still give 4.
        for (int i = 0; i < addressLen; i++)
        {
            if ((words[offset + i] & maskOn[i]) != 0)
            {
                isOn = true;
            }
            if ((words[offset + i] & maskWarn[i]) != 0)
            {
                isWarn = true;
            }
            if ((words[offset + i] & maskFault[i]) != 0)
            {
                isFault = true;
            }
        }
        if (isFault)
        {
            value = 4;
        }
        else if (isWarn)
        {
            value = 3;
        }
        else if (isOn)
        {
            value = 2;
        }
        else
        {
            value = 1;
        }
        return value;
    }


    @Override
    public String getValueText()
    {
        // Both getters decode the copy cached by loadWords; before any load that copy is null and
        // the result is null.
        return formatValue(words, 0);
    }


    @Override
    public Double getValue()
    {
        return decodeValue(words, 0);
    }


    @Override
    public String getTypeName()
    {
        return getClass().getSimpleName();
    }

}
