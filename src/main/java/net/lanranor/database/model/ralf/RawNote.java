package net.lanranor.database.model.ralf;

import java.util.List;

/** company: ids of the companies the note is attached to; photos in attachment; pub_date in seconds. */
public class RawNote extends RawEntity {
    public long pub_date;
    public List<Long> company;
}
