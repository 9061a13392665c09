/*
 * Stores a fetched page of persons for an event, then refreshes the user's own participant data.
 * getPage issues the person request with the current paging values and this object as callback,
 * and saveData stores each page. The team id is read before the page is stored, so a team change
 * brought by the new data is detected afterwards and triggers lead and bookmark syncs.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Person;
import net.lanranor.notification.NotificationManager;

public class PersonCallback extends GenericCallback<RawPerson> {

	public PersonCallback(RequestParams params) {
		super(params);
	}
	
	@Override
	protected void getPage() {
		mParams.request.responsePerson(mParams.type, mParams.lastUpdate, mParams.language, 
				mParams.source, mParams.page, mParams.rpp, this);
	}
	
	@Override
	protected void saveData(RequestJson<RawPerson> json) {
		// Defaults to 0 when nothing is saved yet, so a first run with a nonzero team also counts
		// as a change.
		long oldTeamId = AppgradeApplication.getContext()
				.getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE).getLong("userTeam", 0);
		
		InsertionContentManager.managePersons(json, mParams.eventSlug);
		saveMyParticipant(oldTeamId);
	}
	
	private void saveMyParticipant(long oldTeamId) {
		// Read after managePersons has run, so the id and team come from the data just stored.
		Person myParticipant = Person.retrieveMyData(mParams.eventSlug);
		SharedPreferences settings = AppgradeApplication.getContext()
				.getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        //Save my data
        editor.putLong("userParticipantId", myParticipant.getId());
		editor.putLong("userTeam", myParticipant.getTeam());
		
		//Update push credentials
		NotificationManager.login(mParams.eventSlug, myParticipant.getId());
		
		//Notify Crashlytics about my data and save credentials
		Crashlytics.setUserEmail(myParticipant.getMail());
		Crashlytics.setUserName(myParticipant.getName());
		// commit writes synchronously, so the new participant id and team are stored before the
		// syncs below start.
		editor.commit();
		
		//Download leads and bookmarks if team has changed for this user
		if (oldTeamId != myParticipant.getTeam()) {
			LeadManager.init(mParams.eventSlug).syncLeads();
			BookmarkManager.init(mParams.eventSlug).syncBookmarks();
		}
	}
}
