/*
 * RelatedBlock subtype that adds no behaviour of its own.
 */
package com.calmeto.powerstorage.config;

public class OptionRelatedBlock extends RelatedBlock
{
    /**
     * 构造函数
     */
    public OptionRelatedBlock(String id, String description)
    {
        super(id, description);
    }
}
