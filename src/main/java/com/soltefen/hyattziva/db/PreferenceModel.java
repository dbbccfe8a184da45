/*
 * Serializable holder for user settings: a received-calls flag, a chat id and several string
 * settings, with defaults of 0 and empty strings. DatabaseHandler reads only getIsReceivedCalls
 * and getPref_user_name from it when seeding the preference row, so the other fields are not
 * stored by that class.
 */
package com.soltefen.hyattziva.db;

import java.io.Serializable;

public class PreferenceModel implements Serializable {

	/**
	 * A fixed id keeps previously serialized instances readable as long as field changes stay
	 * serialization-compatible.
	 */
	private static final long serialVersionUID = 4L;
	/**
	 * Written as a 0/1 flag into pref_is_received_calls, which getIntFromUserPreferences reads
	 * back as true only for 1.
	 */
	public int pref_is_received_calls = 0;
	public int pref_chat_id = 0;
	public String pref_user_id = "", pref_user_name = "",pref_did="", pref_im_user_name ="",
			pref_chat_package = "",pref_text_package ="",pref_sip_url ="", pref_balance="";
	
	
	public PreferenceModel(){
	}
	/**
	 * Leaves pref_chat_id at 0 and the remaining strings empty.
	 */
	public PreferenceModel(int pref_is_received_calls, String pref_user_id, String pref_user_name, String pref_did) {
		super();
		this.pref_is_received_calls = pref_is_received_calls;
		this.pref_user_id = pref_user_id;
		this.pref_user_name = pref_user_name;
		this.pref_did = pref_did;
	}
	
	public void setPref_balance(String pref_balance) {
		this.pref_balance = pref_balance;
	}


	public void setIsReceivedCalls(int pref_is_received_calls) {
		this.pref_is_received_calls = pref_is_received_calls;
	}
	public String getPref_user_id() {
		return pref_user_id;
	}
	public void setPref_user_id(String pref_user_id) {
		this.pref_user_id = pref_user_id;
	}
	public String getPref_user_name() {
		return pref_user_name;
	}
	public void setPref_user_name(String pref_user_name) {
		this.pref_user_name = pref_user_name;
	}
	public String getPref_did() {
		return pref_did;
	}
	public String getPref_im_user_name() {
		return pref_im_user_name;
	}
	public void setPref_im_user_name(String pref_im_user_name) {
		this.pref_im_user_name = pref_im_user_name;
	}
	public String getPref_chat_package() {
		return pref_chat_package;
	}
	public void setPref_chat_package(String pref_chat_package) {
		this.pref_chat_package = pref_chat_package;
	}
	public String getPref_text_package() {
		return pref_text_package;
	}
	public void setPref_text_package(String pref_text_package) {
		this.pref_text_package = pref_text_package;
	}
	public String getPref_sip_url() {
		return pref_sip_url;
	}
	public void setPref_sip_url(String pref_sip_url) {
		this.pref_sip_url = pref_sip_url;
	}
	public void setPref_did(String pref_did) {
		this.pref_did = pref_did;
	}
	/**
	 * @return the pref_is_received_calls
	 */
	public int getIsReceivedCalls() {
		return pref_is_received_calls;
	}
	/**
	 * @return the pref_chat_id
	 */
	public int getPref_chat_id() {
		return pref_chat_id;
	}
	/**
	 * @param pref_chat_id the pref_chat_id to set
	 */
	public void setPref_chat_id(int pref_chat_id) {
		this.pref_chat_id = pref_chat_id;
	}


	/**
	 * @return the pref_balance
	 */
	public String getPref_balance() {
		return pref_balance;
	}
	
	
}
