package net.lanranor.database.model.ralf;

/**
 * One per-event setting: flags ("1"/"0" or "true"/"false"), strings, colours ("#RRGGBB"), lists
 * (comma-separated, e.g. login_register_required_fields), alias_<type> and titles.
 */
public class RawConfig {
    public String name;
    public String value;
}
