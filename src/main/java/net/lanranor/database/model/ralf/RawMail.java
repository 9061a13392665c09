package net.lanranor.database.model.ralf;

/**
 * type "meeting", "meeting_response", "appointment", "message"; status 0 pending, 1 confirmed,
 * 2 declined, 3 cancelled; times in seconds; read_date 0 = unread.
 */
public class RawMail extends RawEntity {
    public int status;
    public long start_time;
    public long end_time;
    public long from_person;
    public long to_person;
    public String local;
    public long read_date;
    public long created_date;

    public void setId(long id) {
        this.id = id;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return start_time;
    }

    public long getEndTime() {
        return end_time;
    }
}
