package com.veltara.mapkit.model;

/**
 * A category of the search grids: its icon's address, its name and the category ids it stands for.
 */
public class IconBean {

    private String draw;
    private String name;
    private String[] category;

    public IconBean(String draw, String name, String[] category) {
        this.draw = draw;
        this.name = name;
        // The array itself is kept and handed out by getCategory, so changes made to it by any
        // holder show through.
        this.category = category;
    }

    public String getDraw() {
        return draw;
    }

    public String getName() {
        return name;
    }

    public String[] getCategory() {
        return category;
    }
}
