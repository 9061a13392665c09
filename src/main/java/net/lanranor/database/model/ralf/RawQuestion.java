package net.lanranor.database.model.ralf;

/** A question asked on mode/link (e.g. "ongoing"/7); pub_date in seconds. */
public class RawQuestion extends RawEntity {
    public String mode;
    public long link;
    public long from_person;
    public long pub_date;
    public int status;
}
