package net.lanranor.appgrade.login.restricted;

import net.lanranor.appgrade.login.FormRegisterFragment;

/**
 * The register form of a restricted event (chosen by FormLoginFragment when "event_restricted" is
 * set): the standard form for the current event, shown in LoginActivity before the user may enter.
 * It binds through FormRegisterFragment's view binder.
 */
public class RestrictedFormRegisterFragment extends FormRegisterFragment {
}
