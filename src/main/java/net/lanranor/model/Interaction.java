package net.lanranor.model;

/** The likes of one item (mode = entity name, id): its persons list those who liked it. */
public class Interaction {

    private String mMode;
    private long mId;
    private int mLikes;

    public Interaction(String mode, long id, int likes) {
        mMode = mode;
        mId = id;
        mLikes = likes;
    }

    public String getMode() {
        return mMode;
    }

    public long getId() {
        return mId;
    }

    public int getLikes() {
        return mLikes;
    }
}
