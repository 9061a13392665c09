package net.lanranor.database.model.ralf;

/** A sub-event of the requested event; slug is its own slug; times in seconds. */
public class RawSubevent extends RawEntity {
    public String ext_id;
    public String slug;
    public String address;
    public String timezone;
    public long start_time;
    public long end_time;
    public long pub_time;
    public int register_enable;
    public int restricted;
    public int user_level;
}
