package net.lanranor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.MenuApp;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the server stand-in with its sample data, then the app from SplashActivity, as Android
 * would start it, through the splash and the first sync into MainActivity. Prints the texts the
 * screen shows and the drawer's menu, and writes a picture of the screen to target/start-screen.png.
 * Run alone: mvn -B -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen of " + AppgradeApplication.getCurrentEventSlug() + ": " + main.getSupportActionBar().getTitle());
        printTexts(main.findViewById(R.id.base_content));
        System.out.println("Menu:");
        ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            System.out.println("  " + ((MenuApp) menu.getAdapter().getItem(i)).getInfo());

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
