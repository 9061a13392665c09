package net.lanranor.database.model.ralf;

/** mode/link: entity name and type the category applies to (e.g. "person"/"speaker"); parent 0 = top. */
public class RawCategory extends RawEntity {
    public String mode;
    public String link;
    public long parent;
}
