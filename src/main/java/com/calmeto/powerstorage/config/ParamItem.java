/*
 * Base for parameter items. It holds a required id, a free description, and a list of ids of
 * related items that grows through addRefParamId.
 */
package com.calmeto.powerstorage.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品参数项
 *
 */
public abstract class ParamItem {
	
	//参数项id,区分不同的参数项
    private String id;
    //参数项描述、提示
    private String description;
    //参数项的关联项id的列表
    private ArrayList<String> refParamIds;
    
    public ParamItem(String id, String description) {
    	if(id == null || id.isEmpty()) {
            throw new IllegalArgumentException("id is null or empty");
        }
    	this.id = id;
    	this.description = description;
    	this.refParamIds = new ArrayList<String>();
    }
    
    public String getId() {
        return id;
    }
    
    /**
     * 增加关联项id
     * @param paramId 关联项id
     */
    void addRefParamId(String paramId) {
    	
    	// Null, empty or already listed ids are rejected with IllegalArgumentException, so this
    	// method never adds a duplicate.
    	if(paramId == null || paramId.isEmpty()) {
    		throw new IllegalArgumentException("paramId is null or empty");
    	}
    	if(refParamIds.contains(paramId)) {
    		throw new IllegalArgumentException("paramId already in refParamList");
    	}
    	refParamIds.add(paramId);
    }

	public String getDescription() {
		return description;
	}

	public List<String> getRefParamIds() {
		// Returns the list itself, so changes made through it bypass the checks in addRefParamId.
		return refParamIds;
	}
}
