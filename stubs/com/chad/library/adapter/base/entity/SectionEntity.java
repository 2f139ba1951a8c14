// Stands in for BaseRecyclerViewAdapterHelper 2.x's SectionEntity (no registry serves a
// support-library build): one entry of a sectioned list, either a section header or a row.
package com.chad.library.adapter.base.entity;

public class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
