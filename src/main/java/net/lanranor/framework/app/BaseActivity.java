package net.lanranor.framework.app;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerPagerAdapter;
import net.lanranor.database.AppgradeDatabase;

/**
 * Activity hosting ContentFragments in R.id.base_content (layout activity_base), with an ad banner
 * of the stored "skin" advertisements below it and a progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
	private volatile ProgressDialog mProgressDialog;
	private Fragment mReturningFragment;
	private ArrayList<Long> mBannerIds;

	/** Replaces the content; the screen is added to the back stack. */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.base_content, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	public void configureActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setTitle(title);
		actionBar.setElevation(0);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(AppgradeApplication.mainColor);
		}
	}

	/** Shows (View.VISIBLE) the ad banner when skin advertisements are stored, or hides it. */
	public void setBannerBehavior(int visibility) {
		final ViewPager banner = (ViewPager) findViewById(R.id.base_banner);
		if (banner == null) {
			return;
		}
		ArrayList<Long> ids = new ArrayList<Long>();
		if (visibility == View.VISIBLE) {
			Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType("skin");
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
			}
			cursor.close();
			// The pages are rebuilt only when the advertisements changed (e.g. another event), after
			// the running fragment transaction (callers are in onCreateView), as the pages commit
			// their own.
			if (!ids.isEmpty() && !ids.equals(mBannerIds)) {
				final HeaderBannerPagerAdapter adapter = new HeaderBannerPagerAdapter(getSupportFragmentManager());
				adapter.setAdvertisementIds(ids);
				banner.post(new Runnable() {
					@Override
					public void run() {
						banner.setAdapter(adapter);
					}
				});
				mBannerIds = ids;
			}
		}
		banner.setVisibility(ids.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** Shows a progress dialog with the message, closing one already shown. */
	public ProgressDialog showProgressDialog(String message) {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null, message, true);
		return mProgressDialog;
	}

	/** Closes the progress dialog if one is shown; may be called twice and from any thread. */
	public void dismissProgressDialog() {
		final ProgressDialog dialog = mProgressDialog;
		mProgressDialog = null;
		if (dialog != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing() && !isFinishing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Called from onActivityResult, where no fragment may be committed: the fragment is shown once
	 * the activity's fragments are resumed.
	 */
	public void setReturningWithResult(boolean returningWithResult, Fragment fragment) {
		mReturningFragment = returningWithResult ? fragment : null;
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (mReturningFragment != null) {
			switchContent(mReturningFragment);
			mReturningFragment = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Every screen is a back-stack entry: back on the first one leaves the activity. */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
