/*
 * Holds one named entry with a 0/1 enabled flag; its recommendation key is the name with "_name_"
 * replaced, e.g. "fan_name_1" becomes "fan_recommendation_1".
 */
package com.calmeto.powerstorage.config;

public class RecommendationEntry
{
    private int id;
    private String name;
    private String recommendation;
    private int enabled;

    public RecommendationEntry(int id, String name, int enabled)
    {
        // Refuses negative ids, blank names and flags other than 0 or 1.
        if (id < 0 || name == null || name.isEmpty() || (enabled != 1 && enabled != 0))
        {
            throw new IllegalArgumentException();
        }
        this.id = id;
        this.name = name;
        this.recommendation = name.replace("_name_", "_recommendation_");
        this.enabled = enabled;
    }


    public int getId()
    {
        return id;
    }
}
