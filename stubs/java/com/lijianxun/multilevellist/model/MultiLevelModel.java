// Replacement for the multi-level list library's node model (com.lijianxun.multilevellist).
package com.lijianxun.multilevellist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown by MultiLevelAdapter: its children and its depth (0 = top). Subclasses
 * are also Gson targets, so the list is made on first use (Gson may skip field initialisers).
 */
public class MultiLevelModel<T> {
    private List<T> children;
    private int level;

    public List<T> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
