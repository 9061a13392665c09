package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/** The images stored for an entity ("attachment" rows with its mode and link), in order. */
public class Attachment {

    private List<String> mImage;

    /** Never null; getImage() is null when the entity has no image. */
    public static Attachment retrieveAttachmentByEntityId(String mode, long link) {
        Attachment attachment = new Attachment();
        Cursor cursor = AppgradeDatabase.select("SELECT source FROM attachment WHERE mode = ? AND link = ? ORDER BY _id",
                mode, link);
        while (cursor.moveToNext()) {
            if (attachment.mImage == null) {
                attachment.mImage = new ArrayList<String>();
            }
            attachment.mImage.add(cursor.getString(0));
        }
        cursor.close();
        return attachment;
    }

    public List<String> getImage() {
        return mImage;
    }
}
