/*
 * Fetches each content type of one event through a REST client and hands every response to a
 * type-specific callback. The constructor builds the client for the event slug. update issues all
 * fourteen requests, starts RalfSyncManager's sync and returns how many requests it issued, while
 * updateEntity issues only the one named. Each send method wraps the client, slug, type and
 * pagination flag in a RequestParams and picks the client overload with or without page and rpp.
 * mRequestsCount is shared: update resets it, and each send method, including those reached
 * through updateEntity, adds one.
 */
package net.lanranor.contentmanager;

import net.lanranor.contentmanager.callback.get.AdvertisementCallback;
import net.lanranor.contentmanager.callback.get.CategoryCallback;
import net.lanranor.contentmanager.callback.get.CompanyCallback;
import net.lanranor.contentmanager.callback.get.EntryCallback;
import net.lanranor.contentmanager.callback.get.HyperlinkCallback;
import net.lanranor.contentmanager.callback.get.MenuCallback;
import net.lanranor.contentmanager.callback.get.MetaCallback;
import net.lanranor.contentmanager.callback.get.OnGoingCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.PlaceCallback;
import net.lanranor.contentmanager.callback.get.ProductCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.get.SubeventCallback;
import net.lanranor.contentmanager.callback.get.WebViewCallback;

public class ContentManager
{
	/**
	 * Created once per manager; every send method calls through it and also passes it into
	 * RequestParams.
	 */
	private RalfRequest mRequest;
	
	private String mEventSlug;
	/**
	 * Number of requests issued since the last reset in update; updateEntity adds to it without
	 * resetting.
	 */
	private int mRequestsCount;
	
	public ContentManager(String eventSlug)
	{	
		mEventSlug = eventSlug;
		// The base path ends with the event slug, so one manager serves one event.
		String apiEndPoint = "https://sync.example/api/v1_1/event/" + mEventSlug;
		mRequest = (RalfRequest) RestManager.createClient(apiEndPoint, RalfRequest.class, 120);
	}

	/**
	 * Returns 14: each of the fourteen send calls below adds one to the freshly zeroed counter,
	 * and syncDataWithAPI adds none. Each increment happens after the client call for that request
	 * returns.
	 */
	public int update()
	{	
		// Zeroed first so counts left by earlier updateEntity calls are not included.
		mRequestsCount = 0;
		sendMetaRequest("config", false);
		sendMenuRequest("menu", false);		
		// company, person and entry are the only types requested with pagination; the rest use the
		// overload without page and rpp.
		sendCompanyRequest("company", true);
		sendOnGoingRequest("ongoing", false);
		sendWebViewRequest("webview", false);
		sendPersonRequest("person", true);	
		sendEntryRequest("entry", true);
		sendProductRequest("product", false);
		sendPlaceRequest("place", false);
		sendCategoryRequest("category", false);
		sendAdvertisementRequest("advertisement", false);
		sendSubeventRequest("subevent", false);
		sendHyperlinkRequest("hyperlink", false);
		sendQuestionRequest("question", false);
		
		// Called only from update, after all fourteen requests are issued; updateEntity never
		// triggers it.
		syncDataWithAPI();
		
		return mRequestsCount;
	}
	
	/**
	 * Uses the same type names and pagination flags as update; an unknown name falls to the
	 * default case, sends nothing and leaves the counter unchanged.
	 */
	public void updateEntity(String entityName)
	{
		switch(entityName)
		{
			case "config":
				sendMetaRequest("config", false);
				break;
			case "menu":
				sendMenuRequest("menu", false);
				break;
			case "company":
				sendCompanyRequest("company", true);
				break;
			case "ongoing":
				sendOnGoingRequest("ongoing", false);
				break;
			case "webview":
				sendWebViewRequest("webview", false);
				break;
			case "person":
				sendPersonRequest("person", true);
				break;
			case "entry":
				sendEntryRequest("entry", true);
				break;
			case "product":
				sendProductRequest("product", false);
				break;
			case "place":
				sendPlaceRequest("place", false);
				break;
			case "category":
				sendCategoryRequest("category", false);
				break;
			case "advertisement":
				sendAdvertisementRequest("advertisement", false);
				break;
			case "subevent":
				sendSubeventRequest("subevent", false);
				break;
			case "hyperlink":
				sendHyperlinkRequest("hyperlink", false);
				break;
			case "question":
				sendQuestionRequest("question", false);
				break;
			default:
				break;
		}
	}
	
	private void syncDataWithAPI()
	{
		// A new RalfSyncManager is created on each call, so nothing is kept here between syncs.
		new RalfSyncManager().syncAllDataAfterGetAuthorization();
	}
	
	/**
	 * Pattern shared by every send method below: build RequestParams from the client, slug, type
	 * and flag, call the matching client method with page and rpp only when paginated, then count
	 * the request.
	 */
	private void sendHyperlinkRequest(String type, boolean hasPagination)
	{
		// The request takes its values from this object's fields rather than from the arguments,
		// and the same object is passed to the callback.
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseHyperlink(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new HyperlinkCallback(p));
		}
		else
		{
			mRequest.responseHyperlink(p.type, p.lastUpdate, p.language, p.source,
					new HyperlinkCallback(p));
		}
		// Incremented whichever overload ran, so a paginated type counts as one request here.
		mRequestsCount++;
	}

	/**
	 * Same steps with responseWebView and WebViewCallback; update and updateEntity both request
	 * webview without pagination.
	 */
	private void sendWebViewRequest(String type, boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseWebView(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new WebViewCallback(p));
		}
		else
		{
			mRequest.responseWebView(p.type, p.lastUpdate, p.language, p.source,
					new WebViewCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Same steps with responseCategory and CategoryCallback; requested without pagination.
	 */
	private void sendCategoryRequest(String type, boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseCategory(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new CategoryCallback(p));
		}
		else
		{
			mRequest.responseCategory(p.type, p.lastUpdate, p.language, p.source,
					new CategoryCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Requested with pagination from both update and updateEntity, so the overload taking page and
	 * rpp is the one used.
	 */
	private void sendEntryRequest(String type, boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseEntry(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new EntryCallback(p));
		}
		else
		{
			mRequest.responseEntry(p.type, p.lastUpdate, p.language, p.source,
					new EntryCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Same steps with responseAdvertisement and AdvertisementCallback; requested without
	 * pagination.
	 */
	private void sendAdvertisementRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseAdvertisement(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new AdvertisementCallback(p));
		}
		else
		{
			mRequest.responseAdvertisement(p.type, p.lastUpdate, p.language, p.source,
					new AdvertisementCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Same steps with responseProduct and ProductCallback; requested without pagination.
	 */
	private void sendProductRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseProduct(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new ProductCallback(p));
		}
		else
		{
			mRequest.responseProduct(p.type, p.lastUpdate, p.language, p.source,
					new ProductCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Same steps with responsePlace and PlaceCallback; requested without pagination.
	 */
	private void sendPlaceRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responsePlace(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new PlaceCallback(p));
		}
		else
		{
			mRequest.responsePlace(p.type, p.lastUpdate, p.language, p.source,
					new PlaceCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * One of the three paginated types; both callers pass true, so page and rpp from RequestParams
	 * are sent.
	 */
	private void sendCompanyRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseCompany(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new CompanyCallback(p));
		}
		else
		{
			mRequest.responseCompany(p.type, p.lastUpdate, p.language, p.source,
					new CompanyCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Also paginated from both callers, sending page and rpp along with the common fields.
	 */
	private void sendPersonRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responsePerson(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new PersonCallback(p));
		}
		else
		{
			mRequest.responsePerson(p.type, p.lastUpdate, p.language, p.source,
					new PersonCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Same steps with responseOnGoing and OnGoingCallback; requested without pagination.
	 */
	private void sendOnGoingRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseOnGoing(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new OnGoingCallback(p));
		}
		else
		{
			mRequest.responseOnGoing(p.type, p.lastUpdate, p.language, p.source,
					new OnGoingCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Same steps with responseMenu and MenuCallback; requested without pagination.
	 */
	private void sendMenuRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseMenu(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new MenuCallback(p));
		}
		else
		{
			mRequest.responseMenu(p.type, p.lastUpdate, p.language, p.source,
					new MenuCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Reached with the type config, so config in updateEntity maps to this meta request and its
	 * MetaCallback.
	 */
	private void sendMetaRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if (hasPagination)
		{
			mRequest.responseMeta(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new MetaCallback(p));
		}
		else
		{
			mRequest.responseMeta(p.type, p.lastUpdate, p.language, p.source,
					new MetaCallback(p));
		}
		mRequestsCount++;
	}
	
	/**
	 * Same steps with responseSubevent and SubeventCallback; requested without pagination.
	 */
	private void sendSubeventRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseSubevent(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new SubeventCallback(p));
		}
		else
		{
			mRequest.responseSubevent(p.type, p.lastUpdate, p.language, p.source,
					new SubeventCallback(p));
		}
		mRequestsCount++;
	}

	/**
	 * Last of the fourteen sends in update; like the others, it increments mRequestsCount after
	 * the client call.
	 */
	private void sendQuestionRequest(final String type, final boolean hasPagination)
	{
		RequestParams p = new RequestParams(mRequest, mEventSlug, type, hasPagination);
		if(hasPagination)
		{
			mRequest.responseQuestion(p.type, p.lastUpdate, p.language, p.source,
					p.page, p.rpp, new QuestionCallback(p));
		}
		else
		{
			mRequest.responseQuestion(p.type, p.lastUpdate, p.language, p.source,
					new QuestionCallback(p));
		}
		mRequestsCount++;
	}
}
