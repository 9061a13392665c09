/*
 * Holder whose field names match the profile reply's JSON keys; positions nests a total count and
 * a list of job entries, each with a title and a company name.
 */
package net.lanranor.contentmanager.callback.get.jsonresponse;

import java.util.List;

/** LinkedIn profile (v1 people API, JSON format). */
public class LinkedInJson {
	public String firstName;
	public String lastName;
	public String headline;
	public String summary;
	public String emailAddress;
	public String publicProfileUrl;
	public Positions positions;

	public static class Positions {
		public int _total;
		public List<Values> values;
	}

	public static class Values {
		public String title;
		public Company company;
	}

	public static class Company {
		public String name;
	}
}
