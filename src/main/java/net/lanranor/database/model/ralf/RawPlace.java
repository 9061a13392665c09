package net.lanranor.database.model.ralf;

/** A floor-plan shape (type "stand", "hidden_wall", ...) on floor, at x/y with width/height. */
public class RawPlace extends RawEntity {
    public int floor;
    public float x;
    public float y;
    public int width;
    public int height;
}
