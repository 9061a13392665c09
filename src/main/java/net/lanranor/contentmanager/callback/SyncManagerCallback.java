package net.lanranor.contentmanager.callback;

/** Steps of a post → delete → get sync, called by the callbacks when a step's request is done. */
public interface SyncManagerCallback {
	void finishPost();

	void finishDelete();
}
