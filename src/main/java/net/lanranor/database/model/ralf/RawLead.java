package net.lanranor.database.model.ralf;

/** A lead of the user's team; id is its server id; the photo is in attachment. */
public class RawLead extends RawEntity {
    public String credential_id;
    public String scanned_info;
    public String company_name;
    public String phone;
    public String email;
    public String job_title;
    public long from_person;
    public long person_id;
    public long team;
}
