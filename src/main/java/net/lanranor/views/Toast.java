package net.lanranor.views;

import android.content.Context;

import net.lanranor.AppgradeApplication;

/**
 * The app's toast. Callers may pass a context that is gone (a fragment's activity after detach):
 * the application context is used then.
 */
public class Toast {

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        return android.widget.Toast.makeText(context != null ? context : AppgradeApplication.getContext(), text, duration);
    }
}
