package net.lanranor.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.CheckBox;

import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.main.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ExhibitorsPeopleProductsTest extends ContentTestCase {

    @Test
    public void exhibitorsInTabsWithSearchAndCategoryAndFavoriteFilters() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        CompanyFragment screen = open(main, "company", "exhibitor", CompanyFragment.class);
        Fragment premium = tab(screen, 0), all = tab(screen, 1);
        System.out.println(rows(premium));
        System.out.println(rows(all));
        Menu menu = shadowOf(main).getOptionsMenu();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("cobalt", false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(rows(all));
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("", false);
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_filter));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CategoryList filter = Robolectric.buildActivity(CategoryList.class, request.intent).setup().get();
        System.out.println(texts(filter.findViewById(R.id.category_card_list)));
    }
}
