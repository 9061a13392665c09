package net.lanranor.database.model.ralf;

/**
 * One menu item: info is the label shown, mode/link what it opens (NavigationManager.open), icon the
 * drawable name without "icon_", position the order, home = 1 for a home-screen button.
 */
public class RawMenu extends RawEntity {
    public String mode;
    public String link;
    public String icon;
    public int position;
    public int home;
}
