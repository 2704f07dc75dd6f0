/*
 * Abstract base for a parameter mapped to a run of 16-bit register words starting at an address in
 * 0–65535. Subclasses say how many words they span, how to turn words into text or a number, and
 * how to turn text back into words. loadWords keeps a private copy of the latest words, so
 * getValueText and getValue work without arguments. Unit and validation rule are set after
 * construction through package-private setters.
 */
package com.calmeto.powerstorage.config;

public abstract class DataBlock
{
    /**
     * Null until the first successful base-class load; after that its length equals
     * getWordCount().
     */
    protected short[] words;    // 对应地址的原始字值数组
    private String id;  // 参数ID
    private String name;    // 角标值或参数名称
    private int startAddress;
    private String unit;
    private String description; // 参数的详细描述
    private Validator rule; // 参数的数据有效性校验规则

    public DataBlock(String id, int startAddress, String name, String description)
    {
        if (id == null || id.isEmpty() || startAddress < 0 || startAddress > 65535)
        {
            throw new IllegalArgumentException("id or startAddress is invalid");
        }

        this.id = id;
        this.startAddress = startAddress;
        this.name = name;
        this.unit = null;
        this.description = description;
        this.rule = null;
        this.words = null;
    }

    public abstract int getWordCount();

    public abstract String formatValue(short[] words, int offset);

    public abstract short[] parseValue(String text);

    public abstract Double decodeValue(short[] words, int offset);

    public abstract String getValueText();

    public abstract Double getValue();

    public boolean loadWords(short[] words, int offset)
    {
        int count = getWordCount();

        if (words == null || offset + count > words.length)
        {
            return false;
        }
        // The array is allocated once and reused, so getWords returns the same array after later
        // loads; a source that is too short fails before anything is copied.
        if (this.words == null)
        {
            this.words = new short[count];
        }
        for (int i = 0; i < count; i++)
        {
            this.words[i] = words[offset + i];
        }
        return true;
    }

    public abstract String getTypeName();

    public int getStepSize()
    {
        return 0;
    }

    public short[] getWords()
    {
        return words;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getStartAddress()
    {
        return startAddress;
    }

    public String getUnit()
    {
        return unit;
    }

    void setUnit(String unit)
    {
        this.unit = unit;
    }

    public String getDescription()
    {
        return description;
    }

    void setRule(Validator rule)
    {
        this.rule = rule;
    }

    public Validator getRule()
    {
        return rule;
    }
}
