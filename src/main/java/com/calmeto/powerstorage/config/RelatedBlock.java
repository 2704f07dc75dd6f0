/*
 * Parameter item that keeps an ordered list of the ids of other parameters linked to its value;
 * ids are added one at a time through a package-private method.
 */
package com.calmeto.powerstorage.config;

import java.util.ArrayList;
import java.util.List;

public class RelatedBlock extends ParamItem
{
    private ArrayList<String> relatedBlockIds;    // 与本参数值相关联的参数id列表


    public RelatedBlock(String id, String description)
    {
        super(id, description);

        relatedBlockIds = new ArrayList<>();
    }


    void addRelatedBlockId(String id)
    {
        if (id == null || id.isEmpty())
        {
            throw new IllegalArgumentException("relatedBlockId is null or empty");
        }
        // A duplicate throws instead of being ignored, so each id appears once.
        if (relatedBlockIds.contains(id))
        {
            throw new IllegalArgumentException("relatedBlockId already in mRelatedBlockList");
        }
        relatedBlockIds.add(id);
    }


    public List<String> getRelatedBlockIds()
    {
        return relatedBlockIds;
    }
}
