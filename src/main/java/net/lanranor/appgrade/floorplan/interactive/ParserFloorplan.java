/*
 * Builds in-memory stand shapes for the interactive floorplan from the rows that retrieveAllStands
 * returns. parse first sets the drawing ratio from the map size, then turns each row into a Stand
 * with four scaled corner points, a display name and a color. Every stand goes into mStandList and
 * into mStandHashMap under its id, and stands whose type is not "stand" also go into mServiceList.
 * parse never clears these collections, so a second call adds each row to the lists again.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;

public class ParserFloorplan {

	private static final int STAND_COLOR = 0x828282FF;
	private static final int STAND_EMPTY_COLOR = 0x999999FF;
	/**
	 * The default of 12 is replaced by mapScale at the start of parse.
	 */
	private float mDrawingRatio = 12;
	private SparseArray<Integer> mFloorsColor = Place.getFloorsColor();

	public HashMap<Long, Stand> mStandHashMap = new HashMap<Long, Stand>();
	public ArrayList<Stand> mStandList = new ArrayList<Stand>();
	public ArrayList<Stand> mServiceList = new ArrayList<Stand>();
	private AppgradeDatabase mDatabase = AppgradeDatabase.getInstance();

	public void parse() {
		// Must run before any row is read, because getCoordinate multiplies every corner by
		// mDrawingRatio.
		mapScale();
		Cursor cursor = mDatabase.retrieveAllStands();
		while (cursor.moveToNext()) {
			createStand(cursor);
		}
		cursor.close();
	}

	private void createStand(Cursor cursor) {
		long standId = cursor.getLong(cursor.getColumnIndex("_id"));
		String serviceType = cursor.getString(cursor.getColumnIndex("type"));
		String info = cursor.getString(cursor.getColumnIndex("info"));
		int standFloor = cursor.getInt(cursor.getColumnIndex("floor"));
		float standX = cursor.getFloat(cursor.getColumnIndex("x"));
		float standY = cursor.getFloat(cursor.getColumnIndex("y"));
		int standWidth = cursor.getInt(cursor.getColumnIndex("width"));
		int standHeight = cursor.getInt(cursor.getColumnIndex("height"));
		long exhibitorId = cursor.getLong(cursor.getColumnIndex("company__id"));
		String standName = getStandName(cursor, info);

		Integer color = getStandColor(standFloor, serviceType, standName);
		Stand stand = new Stand(getCoordinate(standX, standY, standWidth, standHeight), standId, exhibitorId, standName,
				serviceType, standFloor, color);
		mStandList.add(stand);
		// A repeated _id replaces the earlier map entry, but both stands stay in mStandList.
		mStandHashMap.put(standId, stand);
		if (!serviceType.equals("stand")) {
			mServiceList.add(stand);
		}
	}

	private Integer getStandColor(int standFloor, String serviceType,
			String standName) {
		// A per-floor color wins over the type-based defaults, and a missing or zero entry falls
		// back to them. For example, if floor 2 maps to 0, a "stand" row with an empty name gets
		// STAND_EMPTY_COLOR.
		Integer color = mFloorsColor.get(standFloor);
		if(color == null || color == 0) {
			if(serviceType.equals("hidden_wall")) {
				color = FloorplanCreator.STREET_COLOR;
			} else if(serviceType.equals("stand")) {
				color = standName.equals("") ? STAND_EMPTY_COLOR : STAND_COLOR;
			} else {
				color = 0x626262FF;
			}
		}
		return color;
	}

	/**
	 * Uses the row's info text first, then company_name, and otherwise returns "", which
	 * getStandColor reads as an empty stand.
	 */
	private String getStandName(Cursor cursor, String info) {
		String standName = "";
		if (!TextUtils.isEmpty(info)) {
			standName = info;
		} else {
			String companyName = cursor.getString(cursor.getColumnIndex("company_name"));
			if (!TextUtils.isEmpty(companyName)) {
				standName = companyName;
			}
		}
		return standName;
	}

	/**
	 * Corners are added as top-left, top-right, bottom-left, bottom-right. For example, x=10, y=5,
	 * width=4, height=2 at ratio 2 gives (20,10), (28,10), (20,14), (28,14).
	 */
	private ArrayList<PointF> getCoordinate(float standX, float standY, float standWidth, float standHeight) {
		//top left
		ArrayList<PointF> coordinate = new ArrayList<PointF>();
		coordinate.add(new PointF(standX * mDrawingRatio, standY * mDrawingRatio));
		coordinate.add(new PointF((standX + standWidth) * mDrawingRatio, standY * mDrawingRatio));
		coordinate.add(new PointF(standX * mDrawingRatio, (standY + standHeight) * mDrawingRatio));
		coordinate.add(new PointF((standX + standWidth) * mDrawingRatio, (standY + standHeight) * mDrawingRatio));
		return coordinate;
	}

	private void mapScale() {
		Point mapSize = Place.getMapSize();
		float bigSide = 2048;
		float mapWidth = mapSize.x;
		float mapHeight = mapSize.y;
		// Scales so the longer map side spans 2048 units; a 4096x1024 map gives a ratio of
		// 2048/4096 = 0.5.
		float longerSide = mapHeight > mapWidth ? mapHeight : mapWidth;
		mDrawingRatio = bigSide / longerSide;
	}
}
