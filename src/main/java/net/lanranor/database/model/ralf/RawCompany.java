package net.lanranor.database.model.ralf;

/** place is the id of the company's stand (RawPlace). */
public class RawCompany extends RawEntity {
    public String photo;
    public int premium;
    public String address;
    public String phone;
    public String site;
    public String email;
    public long place;
}
