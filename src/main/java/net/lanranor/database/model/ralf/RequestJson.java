package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Reply body of every content GET: {"content":[...],"page":1,"pages":3,"last_update":1700000000}.
 */
public class RequestJson<T> {
    public List<T> content;
    // Paged types (company, person, entry): this page (from 1) and the number of pages.
    public int page;
    public int pages;
    // Server time in seconds of this reply; sent back as last_update by the next request.
    public long last_update;
}
