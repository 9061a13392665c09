package net.lanranor.database.model.ralf;

/** type "favorite", "visited", "rating", "like"... on mode/link; pub_date in seconds. */
public class RawBookmark extends RawEntity {
    public String mode;
    public String link;
    public int value;
    public long from_person;
    public long pub_date;
}
