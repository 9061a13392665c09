package net.lanranor.database.model.ralf;

/** A link shown on the entity mode/link (e.g. "person"/42); icon: drawable name. */
public class RawHyperlink extends RawEntity {
    public String mode;
    public long link;
    public String url;
    public String icon;
}
