package net.lanranor.shell;

import static org.robolectric.Shadows.shadowOf;

import net.lanranor.AppTestCase;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScratchTest extends AppTestCase {
    static void m(String s) { System.err.println("MARK " + s); System.err.flush(); }
    @Test
    public void scratch() throws Exception {
        m("build splash");
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class);
        m("create"); c.create(); m("start"); c.start(); m("resume"); c.resume(); c.visible(); m("visible");
        final SplashActivity splash = c.get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        m("main build");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        m("main create"); mc.create(); m("main start"); mc.start(); m("postcreate"); mc.postCreate(null); m("resume"); mc.resume(); m("visible"); mc.visible();
        m("idle");
        final MainActivity main = mc.get();
        idleUntil(() -> content(main) != null);
        m("done");
    }
}
