package com.SolleNor.CustomComp_F;

/**
 * One cell of an option grid: a colour, a drawable or a filter, and whether it is selected.
 */
public class CustomGrid {
    public int type;
    public int color;
    public boolean hasColor;
    public int resource;
    public int redniBroj;
    public String resourceName;
    public String value;
    /** The cell's object, such as the GPUImageFilter of a filter cell. */
    public Object objectValue;
    public boolean isSelected;
    public long timestamp;

    public CustomGrid() {
    }

    public CustomGrid(int type, Object objectValue) {
        this.type = type;
        this.objectValue = objectValue;
    }
}
