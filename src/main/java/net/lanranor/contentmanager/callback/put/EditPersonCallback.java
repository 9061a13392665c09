/*
 * Handles the server's acceptance of a profile edit. It copies the edited fields from the sent
 * PersonBody into the local person row for this event, requests the person's hyperlinks again, and
 * then reports the finished edit to LoginManager. A failure goes to editLoginFailure and leaves
 * the row unchanged. The returned id list is not read.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;

import java.util.List;

import net.lanranor.appgrade.login.ralf.LoginManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditPersonCallback implements Callback<List<Long>> {
	private PersonBody mPerson;
    private final LoginManager mLoginManager;
    private RequestParams mParams;

	public EditPersonCallback(RequestParams params, PersonBody person, LoginManager loginManager) {
		mPerson = person;
        this.mLoginManager = loginManager;
        mParams = params;
	}

	@Override
	public void failure(RetrofitError error) {
        mLoginManager.editLoginFailure(error);

	}

	@Override
	public void success(List<Long> ids, Response response) {
		ContentValues cv = new ContentValues();
		cv.put("name", mPerson.getName());
		cv.put("info", mPerson.getInfo());
		cv.put("job_title", mPerson.getJobTitle());
		cv.put("phone", mPerson.getPhone());
		// The email value is stored in the column named mail.
		cv.put("mail", mPerson.getEmail());
		// ContentValues stores the boolean, which SQLite keeps as 1 or 0.
		cv.put("is_available_for_meeting", mPerson.isAvailableForMeeting());
		cv.put("type", mPerson.getType());
        // Without meta, company_name is left out of the update, so the row keeps its current
        // value.
        if(mPerson.getMeta() != null)
            cv.put("company_name", mPerson.getMeta().getCompanyName());
		
		AppgradeDatabase.mSqliteDatabase.update("person", 
				cv, 
				"_id = ? AND event_slug= ?", 
				new String[] { String.valueOf(mPerson.getId()), mParams.eventSlug });
		
		// Hyperlinks are requested before the finish call, which is the last step on success.
		RequestsManager.getPersonHyperlinks(mPerson.getId(), mParams.eventSlug);
        mLoginManager.finishEditLoginProcess();
    }
}
