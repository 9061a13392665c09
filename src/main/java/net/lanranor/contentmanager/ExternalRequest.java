/*
 * Retrofit call for the LinkedIn profile of the member behind the token, delivered as LinkedInJson
 * through the callback.
 */
package net.lanranor.contentmanager;

import net.lanranor.contentmanager.callback.get.jsonresponse.LinkedInJson;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

/** LinkedIn API (endpoint https://api.linkedin.com/v1). */
public interface ExternalRequest {

	/**
	 * authorization is the full header value.
	 */
	@GET("/people/~:(first-name,last-name,headline,summary,email-address,public-profile-url,positions)?format=json")
	void getLinkedInProfile(@Header("Authorization") String authorization, Callback<LinkedInJson> cb);
}
