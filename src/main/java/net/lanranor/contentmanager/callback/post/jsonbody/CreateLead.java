/*
 * Holds the fields of a lead sent as a create request body, as public snake_case fields with no
 * behavior.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class CreateLead {
	public long id;
	public String scanned_info;
	public long from_person;
	public long person_id;
	public long team;
	public String name;
	public String job_title;
	public String company_name;
	public String phone;
	public String email;

    public String credential_id;

	public String type;
	
	public String info;
}
