package com.dorvitix.manager.font.model;

import java.util.ArrayList;

/**
 * One entry of the online category tree. A group with an empty children list is itself a category
 * that can be picked; children is never null.
 */
public class FontCategory {

    public int id;
    public String name;
    public int count;
    public ArrayList<FontCategory> children = new ArrayList<FontCategory>();
}
