/*
 * Holds the connection's Smack PrivacyListManager behind the IPrivacyListManager binder stub; this
 * class adds no methods of its own.
 */
package com.soltefen.hyattziva.beem.service;

import org.jivesoftware.smack.PrivacyListManager;

import com.soltefen.hyattziva.beem.service.aidl.IPrivacyListManager;

/**
 * The privacy lists of the connection.
 */
public class PrivacyListManagerAdapter extends IPrivacyListManager.Stub {

	private final PrivacyListManager mAdaptee;

	public PrivacyListManagerAdapter(PrivacyListManager privacyListManager) {
		mAdaptee = privacyListManager;
	}
}
