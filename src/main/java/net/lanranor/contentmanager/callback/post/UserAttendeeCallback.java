/*
 * Completes a login or a profile-edit request, with the isCreating flag set at construction
 * routing each outcome to LoginManager's login or edit methods. A non-null response is saved as a
 * logged-in, accredited user in the event's shared preferences. If the response carries a person,
 * that person is also stored locally, its hyperlinks are requested and notifications are
 * registered for it, and then the matching finish method runs. A null body or a failed request
 * goes to the matching error method instead.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.ralf.LoginManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeeCallback implements Callback<UserResponse> {
	private RequestParams mParams;	
	private LoginManager mLoginManager;

	private boolean mIsCreating;
	
	public UserAttendeeCallback(RequestParams params, LoginManager loginManager, boolean isCreating) {
		mParams = params;
		mLoginManager = loginManager;
		mIsCreating = isCreating;
	}
	
	@Override
	public void failure(RetrofitError error) {
		if(mIsCreating)
			mLoginManager.loginFailure(error);
		else
			mLoginManager.editLoginFailure(error);			
	}
	
	@Override
	public void success(UserResponse userResponse, Response response) {
		if(userResponse != null) {
			save(userResponse);
		} else {
			if(mIsCreating)
				mLoginManager.showLoginError();
			else 
				mLoginManager.showEditLoginError();
		}
	}

	private void save(UserResponse userResponse) {
		// Preferences are kept per event slug.
		SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
		editor.putString("userAuthorization", userResponse.pass_hash);
		editor.putString("userId", String.valueOf(userResponse.id));
		// Every user saved here gets type "0".
		editor.putString("userType", "0");
		editor.putBoolean("userAccredited", true);
		editor.putBoolean("userLoggedIn", true);
		
		// Tags crash reports with the account id.
		Crashlytics.setUserIdentifier(userResponse.id);
	
		RawPerson myParticipant = userResponse.person;
		// Without a person, only the account keys are written and no person data is stored.
		if (myParticipant != null) {
			editor.putLong("userParticipantId", myParticipant.getId());
			editor.putLong("userTeam", myParticipant.getTeam());
			
			RequestsManager.getPersonHyperlinks(myParticipant.getId(), mParams.eventSlug);

			RequestJson<RawPerson> personJson = InsertionContentManager.createListItem(myParticipant);
			InsertionContentManager.managePersons(personJson, mParams.eventSlug);

			NotificationManager.login(mParams.eventSlug, myParticipant.getId());
			
			Crashlytics.setUserEmail(myParticipant.getEmail());
			Crashlytics.setUserName(myParticipant.getName());
		}
				
		// commit writes synchronously, so the values are saved before the finish method below
		// runs.
		editor.commit();
		
	    if(mIsCreating)
	    	mLoginManager.finishLoginProcess();
	    else 
	    	mLoginManager.finishEditLoginProcess();
	}

}
