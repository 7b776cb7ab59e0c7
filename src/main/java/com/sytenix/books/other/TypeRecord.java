package com.sytenix.books.other;

/**
 * One choice of a list of types: its number, its name and whether it is the selected one.
 */
public class TypeRecord {
    private final int type;
    private final String name;
    /**
     * Starts false; the only field that changes after construction.
     */
    private boolean selected;

    public TypeRecord(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
