package net.lanranor.appgrade.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.framework.app.BaseActivity;

/**
 * Entry of a restricted event: the login form (and the screens it leads to) until the user is
 * signed in, then the main screen.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if (savedInstanceState == null) {
            switchContent(new FormLoginFragment());
        }
    }

    /** A successful login shows the profile: here the signed-in user goes on to the main screen. */
    @Override
    public void switchContent(Fragment fragment) {
        if (fragment instanceof ProfileFragment) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.switchContent(fragment);
        }
    }
}
