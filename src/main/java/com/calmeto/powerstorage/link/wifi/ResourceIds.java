/*
 * Holds an empty state set and a one-entry attribute id array.
 */
package com.calmeto.powerstorage.link.wifi;

public class ResourceIds {
   public static final int[] EMPTY_STATE_SET = new int[0];
   public static final int[] attrIds = new int[]{2130771990};
}
