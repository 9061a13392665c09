package net.lanranor.database.model.ralf;

/** mode: how info is shown ("url": info is a url, "html": info is the page); icon: drawable name. */
public class RawWebView extends RawEntity {
    public String mode;
    public String icon;
}
