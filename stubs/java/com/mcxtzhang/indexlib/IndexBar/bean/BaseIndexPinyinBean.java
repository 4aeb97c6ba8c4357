// Replacement for the index-bar library's data bean (com.mcxtzhang.indexlib).
package com.mcxtzhang.indexlib.IndexBar.bean;

/**
 * A row the IndexBar can index: getTarget() gives the text (or its initial) the row is filed
 * under. It adds no fields, so Gson reads subclasses as they are.
 */
public abstract class BaseIndexPinyinBean {
    public abstract String getTarget();
}
