/*
 * Parameter item that collects structured data block configurations in insertion order; the list
 * starts empty and addBlock appends without checks.
 */
package com.calmeto.powerstorage.config;

import java.util.ArrayList;

public class StructuredConfigGroup extends ParamItem
{
    private ArrayList<StructuredDataConfig> blocks;   // 数据块列表

    public StructuredConfigGroup(String id, String description)
    {
        super(id, description);
        blocks = new ArrayList<>();
    }

    void addBlock(StructuredDataConfig block)
    {
        blocks.add(block);
    }
}
