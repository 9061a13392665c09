package net.lanranor.database.model.ralf;

/** company is the id of the company that shows the product; the image is in attachment. */
public class RawProduct extends RawEntity {
    public int premium;
    public long company;
}
