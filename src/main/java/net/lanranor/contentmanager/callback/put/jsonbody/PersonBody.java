/*
 * Holds a participant profile as private fields whose names are the JSON keys, with camelCase
 * accessors for callers. meta starts as an empty Meta and hyperlink as an empty list, so callers
 * can fill both without null checks. Links are built with createHyperlink, filled through their
 * setters and added to the list returned by getHyperlink.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

import java.util.ArrayList;
import java.util.List;

/** JSON body of a participant profile, sent on registration and edit (wire keys are the field names). */
public class PersonBody {
	private long id;
	private String name;
	private String info;
	private String job_title;
	private String phone;
	private String email;
	/**
	 * Meeting availability is kept as an int, not a boolean; isAvailableForMeeting returns that
	 * int as stored.
	 */
	private int is_available_for_meeting;
	private String type;
	private Meta meta = new Meta();
	private List<Hyperlink> hyperlink = new ArrayList<Hyperlink>();

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
	public String getJobTitle() { return job_title; }
	public void setJobTitle(String jobTitle) { this.job_title = jobTitle; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public int isAvailableForMeeting() { return is_available_for_meeting; }
	public void setIsAvailableForMeeting(int available) { this.is_available_for_meeting = available; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Meta getMeta() { return meta; }
	public void setMeta(Meta meta) { this.meta = meta; }
	/**
	 * There is no setter: the returned reference is the body's own list, so links are added to it
	 * directly.
	 */
	public List<Hyperlink> getHyperlink() { return hyperlink; }

	/**
	 * Makes a detached Hyperlink; it becomes part of the body only once added to the list from
	 * getHyperlink.
	 */
	public Hyperlink createHyperlink() { return new Hyperlink(); }

	public static class Meta {
		private String company_name;

		public String getCompanyName() { return company_name; }
		public void setCompanyName(String companyName) { this.company_name = companyName; }
	}

	/**
	 * Setters only: nothing in the body reads these fields back.
	 */
	public static class Hyperlink {
		private String name;
		private String icon;
		private String url;

		public void setName(String name) { this.name = name; }
		public void setIcon(String icon) { this.icon = icon; }
		public void setUrl(String url) { this.url = url; }
	}
}
