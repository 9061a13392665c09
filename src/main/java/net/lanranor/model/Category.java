/*
 * Plain holder for one "category" row, filled field by field through its setters, as
 * Entity.retrieveAllCategoriesByEntity does; it runs no queries itself.
 */
package net.lanranor.model;

/** A row of the "category" table; parent 0 means top level. */
public class Category {

    private long mId;
    private String mName;
    private String mInfo;
    private long mParent;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public long getParent() {
        return mParent;
    }

    public void setParent(long parent) {
        mParent = parent;
    }
}
