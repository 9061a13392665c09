/*
 * Hosts the current event's navigation drawer and the content screen chosen from it. onCreate sets
 * up the drawer toggle, the menu list and header taps, and registers two local receivers that stay
 * until onDestroy. It then either runs changeEvent or, after recreation, only rebuilds the menu
 * and header. mEventSlug records which event the menu belongs to, so an "UPDATE_DONE" for the same
 * event refreshes the menu, while one for another event replaces the screen. Menu items and the
 * header each open through a cleared back stack.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * Main screen: the current event's menu in a navigation drawer (header: the signed-in person) and
 * the screen of the chosen item. The first "entry" item is the home screen.
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mMenuList;
    /**
     * Rows of the menu list; positions in the list are indexes into this list, and it is replaced
     * together with the adapter in configureMenu.
     */
    private List<MenuApp> mMenu;
    // Event whose menu is shown
    private String mEventSlug;

    /** Login or logout: the menu and its header follow the user. */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            configureMenu();
            configureMenuPersonInfo();
        }
    };

    /** The event content is loaded: the dialog of Subevent.changeEvent closes, the event shows. */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            // A refresh of the shown event only renews the menu; the open screen stays.
            if (AppgradeApplication.getCurrentEventSlug().equals(mEventSlug)) {
                configureMenu();
            } else {
                changeEvent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        // The toggle follows the drawer to animate the home icon; syncState in onPostCreate and
        // onOptionsItemSelected complete its wiring.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMenuList = (ListView) findViewById(R.id.main_menu_list);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();
                // position indexes mMenu, the same list handed to the adapter in configureMenu.
                openMenuItem(mMenu.get(position));
            }
        });
        findViewById(R.id.main_menu_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                // The header opens the login screen as a new root, like a menu item, with an empty
                // link.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                NavigationManager.open(MainActivity.this, ListFragmentManager.MODE_LOGIN, "");
            }
        });

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered in onCreate and removed only in onDestroy, so both receivers also run while
        // the activity is in the background.
        broadcastManager.registerReceiver(mLoginReceiver, new IntentFilter("login_broadcast"));
        broadcastManager.registerReceiver(mUpdateReceiver, new IntentFilter("UPDATE_DONE"));

        // On a fresh start changeEvent opens the home screen. After recreation the fragment
        // manager restores the open screens, so only the menu and header are rebuilt; opening home
        // here would replace the restored screen.
        if (savedInstanceState == null) {
            changeEvent();
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
            configureMenu();
            configureMenuPersonInfo();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }

    /** Shows the menu of the current event and its home screen, in the event's colours. */
    public void changeEvent() {
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
        // Colors are loaded before configureMenuPersonInfo, which paints the header with
        // AppgradeApplication.mainColor.
        AppgradeApplication.loadColors();
        configureMenu();
        configureMenuPersonInfo();
        // The first item whose mode is "entry" wins: in [agenda, entry, map] it is the second.
        // Without one the first item opens, and an empty menu opens nothing, leaving the current
        // content.
        for (MenuApp item : mMenu) {
            if ("entry".equals(item.getMode())) {
                openMenuItem(item);
                return;
            }
        }
        if (!mMenu.isEmpty()) {
            openMenuItem(mMenu.get(0));
        }
    }

    /** A menu screen starts a new back stack, of which it is the first entry. */
    private void openMenuItem(MenuApp item) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new screen starts an
        // empty stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        NavigationManager.open(this, item.getMode(), item.getLink());
    }

    private void configureMenu() {
        mMenu = MenuApp.retrieveMenu();
        mMenuList.setAdapter(new ArrayAdapter<MenuApp>(this, R.layout.cell_menu_item, mMenu) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast requires cell_menu_item to be a TextView. The text is replaced with
                // getInfo and the icon is put on the left.
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setText(getItem(position).getInfo());
                text.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
                return text;
            }
        });
    }

    /** Drawer header: photo and name of the signed-in person, or the login title. */
    public void configureMenuPersonInfo() {
        findViewById(R.id.main_menu_header).setBackgroundColor(AppgradeApplication.mainColor);
        ImageView photo = (ImageView) findViewById(R.id.main_menu_photo);
        TextView name = (TextView) findViewById(R.id.main_menu_name);
        // A person is read only when signed in, and an id of 0 is treated like no person.
        Person person = User.isLoggedIn() ? Person.retrieveMyData() : null;
        if (person != null && person.getId() != 0) {
            name.setText(person.getName());
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(Placeholder.emptyPersonImage())
                    .showImageOnFail(Placeholder.emptyPersonImage()).showImageOnLoading(Placeholder.loadingPersonImage()).build();
            ImageLoader.getInstance().displayImage(person.getPhoto(), photo, options);
        } else {
            name.setText(ResourceManager.getString(R.string.login_title));
            photo.setImageDrawable(Placeholder.emptyPersonImage());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap on the home icon is consumed by the toggle to open or close the drawer.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        String parent = Subevent.retrieveParentSlug(AppgradeApplication.getCurrentEventSlug());
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() <= 1 && !parent.isEmpty()) {
            // Back at the root of a sub-event returns to its parent event
            Subevent.changeEvent(this, parent);
        } else {
            super.onBackPressed();
        }
    }
}
