package com.soltefen.hyattziva.wizards;

import android.preference.PreferenceActivity;

/**
 * Base screen of the account settings wizards (AccountEdit).
 */
public class BasePrefsWizard extends PreferenceActivity {
}
