/*
 * Immutable holder of three integers and a label. All four are fixed by the constructor and read
 * back through getters, and the label is stored as passed, including null.
 */
package com.zalsario.gazetracker.vr.config;

public class ConfigItem
{
    public ConfigItem(int first, int second, String label, int third)
    {
        this.first = first;
        this.second = second;
        this.label = label;
        this.third = third;
    }

    private int first;

    private int second;

    private String label;

    private int third;

    public int getThird()
    {
        return third;
    }

    public String getLabel()
    {
        return label;
    }

    public int getSecond()
    {
        return second;
    }

    public int getFirst()
    {
        return first;
    }
}
