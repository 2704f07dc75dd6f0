/*
 * A ParamItem that only carries an id and a name.
 */
package com.calmeto.powerstorage.config;

public class SimpleConfigItem extends ParamItem {
    public SimpleConfigItem(String id, String name) {
        super(id, name);
    }
}
