/*
 * Account editing screen whose behaviour is all inherited from BasePrefsWizard.
 */
package com.soltefen.hyattziva.ui.account;

import com.soltefen.hyattziva.wizards.BasePrefsWizard;

public class AccountEdit extends BasePrefsWizard {

}
