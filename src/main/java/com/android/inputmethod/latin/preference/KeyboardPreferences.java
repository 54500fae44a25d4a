/*
 * Reads and writes the app's flags in the private "keyboard_preferences" file. Tests write this
 * file and its "language" key directly, so the file name and key strings have to stay in step with
 * them.
 */
package com.android.inputmethod.latin.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one SharedPreferences file.
 */
public class KeyboardPreferences {
    private static final String FIRST_RUN = "first_run";
    private static final String SHOW_WALK_THROUGH = "show_walk_through";
    private static final String LANGUAGE = "language";

    private final SharedPreferences preferences;

    public KeyboardPreferences(Context context) {
        preferences = context.getSharedPreferences("keyboard_preferences", Context.MODE_PRIVATE);
    }

    /* true until the setup steps have been completed once */
    public boolean getFirstRun() {
        return preferences.getBoolean(FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        // apply() writes to disk in the background, but the in-memory value changes at once.
        // Another KeyboardPreferences built on the same context therefore reads the new value
        // straight away, which is what the tests rely on before launching an activity.
        preferences.edit().putBoolean(FIRST_RUN, firstRun).apply();
    }

    public boolean getShowWalkThrough() {
        // Defaults to false when the key was never stored.
        return preferences.getBoolean(SHOW_WALK_THROUGH, false);
    }

    /* true when Arabic is the user's own language, so phrases are shown Arabic first */
    public boolean getLanguage() {
        return preferences.getBoolean(LANGUAGE, false);
    }
}
