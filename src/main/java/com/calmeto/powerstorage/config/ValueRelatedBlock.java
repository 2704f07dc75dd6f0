/*
 * RelatedBlock subtype that adds no behaviour of its own.
 */
package com.calmeto.powerstorage.config;

public class ValueRelatedBlock extends RelatedBlock
{
    /**
     * 构造函数
     */
    public ValueRelatedBlock(String id, String description)
    {
        super(id, description);
    }
}
