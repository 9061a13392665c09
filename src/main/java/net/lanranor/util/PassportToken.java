package net.lanranor.util;

import android.content.Context;
import android.util.Base64;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.User;

/**
 * Token for the auth-service calls: Base64 (no wrap) of "eventSlug:userId:passHash", followed by
 * ":scope" when scope is not empty. userId and passHash are empty when nobody is signed in.
 */
public class PassportToken {

	public static String getPassportToken(String scope) {
		return getPassportToken(scope, AppgradeApplication.getCurrentEventSlug());
	}

	public static String getPassportToken(String scope, String eventSlug) {
		String passHash = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE)
				.getString(User.USER_AUTHORIZATION, "");
		String token = eventSlug + ":" + User.getUserId(eventSlug) + ":" + passHash
				+ (scope == null || scope.isEmpty() ? "" : ":" + scope);
		return Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
	}
}
