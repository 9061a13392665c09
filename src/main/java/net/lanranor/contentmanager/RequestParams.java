package net.lanranor.contentmanager;

import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * What a request needs: the client, the entity type, the stored last update of that type for the
 * event, the device language, the client id, paging (first page, page size) and, for user
 * requests, the user (or team) id.
 */
public class RequestParams {
	public static final int PAGE_SIZE = 100;

	public RalfRequest request;
	public String type;
	public long lastUpdate;
	public String language = Locale.getDefault().getLanguage();
	public String source = "android";
	public boolean hasPagination;
	public int page;
	public int rpp;
	public String userId;
	public String eventSlug;

	public RequestParams(RalfRequest request, boolean hasPagination) {
		this(request, AppgradeApplication.getCurrentEventSlug(), "", hasPagination);
	}

	public RequestParams(RalfRequest request, String type, boolean hasPagination) {
		this(request, AppgradeApplication.getCurrentEventSlug(), type, hasPagination);
	}

	public RequestParams(RalfRequest request, String eventSlug, String type, boolean hasPagination) {
		this.request = request;
		this.eventSlug = eventSlug;
		this.type = type;
		this.hasPagination = hasPagination;
		if (hasPagination) {
			page = 1;
			rpp = PAGE_SIZE;
		}
		if (type != null && !type.isEmpty()) lastUpdate = AppgradeDatabase.getLastUpdateForTable(type, eventSlug);
	}
}
