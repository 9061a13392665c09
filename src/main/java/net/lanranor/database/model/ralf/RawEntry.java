package net.lanranor.database.model.ralf;

/** A feed item; mode/link is what a tap opens; pub_date in seconds; the image is in attachment. */
public class RawEntry extends RawEntity {
    public String mode;
    public String link;
    public int premium;
    public long from_person;
    public long pub_date;
}
