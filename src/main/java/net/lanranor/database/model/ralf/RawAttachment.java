package net.lanranor.database.model.ralf;

import java.util.List;

/** Image urls of an item; image and thumbnail lists are in the same order. */
public class RawAttachment {
    public List<String> image;
    public List<String> thumbnail;
}
