package net.lanranor.database.model.ralf;

/** type e.g. "skin" (home banner); mode/link is what a tap opens; the image is in attachment. */
public class RawAdvertisement extends RawEntity {
    public String mode;
    public String link;
}
