package com.dorvitix.manager.font.model;

/**
 * A row of the online list: type 1 holds a FontData, type 2 an ad View.
 */
public class FontListItem {

    public int type;
    public Object data;
}
