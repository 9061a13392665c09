package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * user_id is the login user's id when this person is a user's own participant profile; premium is
 * the access level (e.g. 512, 1024); social_network holds profile urls.
 */
public class RawPerson extends RawEntity {
    public String email;
    public String photo;
    public String job_title;
    public String phone;
    public String company_name;
    public long company;
    public String headline;
    public long team;
    public int premium;
    public int is_available_for_meeting;
    public String credential_id;
    public String user_id;
    public List<String> social_network;

    public long getId() {
        return id;
    }

    public long getTeam() {
        return team;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
