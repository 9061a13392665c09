package net.lanranor.appgrade.floorplan.interactive;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One shape of the floorplan: its corners (top-left, top-right, bottom-left, bottom-right, in map
 * units), the exhibitor shown there (0 for none), its name, type, floor and colour. The colour is
 * given as RGBA (0xRRGGBBAA, as ParserFloorplan and the floor colours write it) and kept as
 * Android's ARGB.
 */
public class Stand {
	public final long mId;
	public final long mExhibitorId;
	public final String mName;
	public final String mType;
	public final int mFloor;
	public final int mColor;
	public final RectF mRect;

	public Stand(ArrayList<PointF> corners, long standId, long exhibitorId, String name, String type, int floor, Integer color) {
		mId = standId;
		mExhibitorId = exhibitorId;
		mName = name;
		mType = type;
		mFloor = floor;
		mColor = (color >>> 8) | (color << 24);
		mRect = new RectF(corners.get(0).x, corners.get(0).y, corners.get(3).x, corners.get(3).y);
	}
}
