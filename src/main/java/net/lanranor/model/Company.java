/*
 * Loads "company" rows either as a bare record or with everything a detail screen shows. Both
 * public paths go through load, which reads the row via AppgradeDatabase.retrieveCompanyById and
 * calls fill or fillAll. The full path then adds the place name and two lists fetched by company
 * id. fill extends Entity.fill with the company columns, so any load fills the shared base fields
 * first.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/** A "company" row (exhibitor, sponsor, ...). */
public class Company extends Entity {

    public final static String ENTITY = "company";

    private String mPhoto;
    private int mPremium;
    private String mAddress;
    private String mPhone;
    private String mSite;
    private String mEmail;
    private long mPlace;
    private String mPlaceName;
    /**
     * Both lists start empty, so a simple load or a missing company never yields null here.
     */
    private List<Entity> mProducts = new ArrayList<Entity>();
    private List<Entity> mOnGoings = new ArrayList<Entity>();

    public Company() {
        super(ENTITY);
    }

    @Override
    protected void fill(Cursor cursor) {
        super.fill(cursor);
        mPhoto = cursor.getString(cursor.getColumnIndex("photo"));
        mPremium = cursor.getInt(cursor.getColumnIndex("premium"));
        mAddress = cursor.getString(cursor.getColumnIndex("address"));
        mPhone = cursor.getString(cursor.getColumnIndex("phone"));
        mSite = cursor.getString(cursor.getColumnIndex("site"));
        mEmail = cursor.getString(cursor.getColumnIndex("email"));
        mPlace = cursor.getLong(cursor.getColumnIndex("place"));
    }

    /**
     * When the id matches no row nothing is filled: the result keeps id 0, a null place name and
     * the empty lists.
     */
    private static Company load(long companyId, boolean full) {
        Company company = new Company();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveCompanyById(companyId);
        if (cursor.moveToFirst()) {
            if (full) {
                company.fillAll(cursor);
                // This reads mPlace, so it must run after fillAll has filled the columns.
                company.mPlaceName = retrievePlaceName(company.mPlace);
                // Products become plain Entity objects named "product", sorted by search_ascii
                // ignoring case; ongoings below are sorted by startdate.
                company.mProducts = retrieveEntities("product", "SELECT * FROM product WHERE company = ?"
                        + " ORDER BY search_ascii COLLATE NOCASE", companyId);
                company.mOnGoings = retrieveEntities(OnGoing.ENTITY, "SELECT * FROM ongoing WHERE company = ?"
                        + " ORDER BY startdate", companyId);
            } else {
                company.fill(cursor);
            }
        }
        cursor.close();
        return company;
    }

    /** The name of a place (its info when it has no name), null when there is none. */
    static String retrievePlaceName(long placeId) {
        // NULLIF turns an empty name into NULL, so IFNULL falls back to info: a place with name ''
        // and info 'Hall B' gives 'Hall B'.
        Cursor cursor = AppgradeDatabase.select("SELECT IFNULL(NULLIF(name, ''), info) FROM place WHERE _id = ?",
                placeId);
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    /** With bookmarks, categories, hyperlinks, place name, products and ongoings. */
    public static Company retrieveData(long companyId) {
        return load(companyId, true);
    }

    /** Only the company's own columns; an empty Company (id 0) when there is none. */
    static Company retrieveSimpleData(long companyId) {
        return load(companyId, false);
    }

    public String getPhoto() {
        return mPhoto;
    }

    public boolean isPremium() {
        // Only the stored value 1 counts as premium; 0, 2 or a NULL read as 0 do not.
        return mPremium == 1;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getSite() {
        return mSite;
    }

    public String getEmail() {
        return mEmail;
    }

    /** The id of the company's place, 0 when none. */
    public long getPlace() {
        return mPlace;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public List<Entity> getProducts() {
        return mProducts;
    }

    public List<Entity> getOnGoings() {
        return mOnGoings;
    }
}
