package net.lanranor.database.model.ralf;

import java.util.List;

/** Times in seconds; person holds the ids of the speakers. */
public class RawOnGoing extends RawEntity {
    public long start_time;
    public long end_time;
    public long company;
    public long place;
    public int question_enable;
    public List<Long> person;
}
