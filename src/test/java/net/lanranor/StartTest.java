package net.lanranor;

import static org.junit.Assert.*;

import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void splashSyncsTheEventAndOpensMain() throws Exception {
        MainActivity main = startMain();
        assertTrue(content(main) instanceof EntryFragment);
        signIn(main, "ana@example.org", "secret123");
        assertTrue(User.isLoggedIn());
    }
}
