package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Fields shared by the content items. id is the server id; active = 0 means removed on the server.
 */
public class RawEntity {
    public long id;
    public int active = 1;
    public String type;
    public String name;
    public String info;
    // Ids of the categories of this item (person, company, ongoing, product, subevent).
    public List<Long> category;
    // Images of this item (gallery, product/entry/advertisement/lead/note image).
    public RawAttachment attachment;
}
