/*
 * Holds app-wide constants: call and SMS history database and table names, and REST endpoint
 * addresses for access codes, plans, signup, config, buddy search and a movie service. It also has
 * key strings, IM host names, message direction flags and a mutable custom-font switch.
 */
package com.soltefen.hyattziva.utils.common;

public class UCConstants {

	/**
	 * These values mark a call record as outgoing or incoming.
	 */
	public static final String OUTGOING_TYPE = "OUTGOING_TYPE";
	public static final String INCOMING_TYPE = "INCOMING_TYPE";
	public static final String CALL_DATABASE_NAME = "call_history_db";
	public static final String CALL_TABLE_NAME = "call_logs";

	public static final String SMS_DATABASE_NAME = "sms_history_db";
	public static final String SMS_TABLE_NAME = "sms_logs";

	public static final String CONTACTS_DETAILS = "contacts_details";
	public static final String CONVERSATION_DETAILS = "conversation_details";

	public static final String CHECK_ACCES_CODE_URL = "https://rest.voiceapp.example/uconnect/code/verify";
	public static final String NUMBER_PLANCODE_URL = "https://rest.voiceapp.example/uconnect/user/plan";
	public static final String SIGNUP_URL = "https://rest.voiceapp.example/uconnect/user/signup";
	public static final String CMS_CONFIG_URL = "https://rest.voiceapp.example/uconnect/api/check";
	public static final String CMS_CONFIG_KEY = "YOUR_CMS_CONFIG_KEY";

	public static final String CMS_BASE_URL = "http://rest.voiceapp.example/cms/v1.0/";

	public static final String IM_SEARCH_BUDDY = "http://rest.voiceapp.example/uconnect/user/search";

	public static final String SOURCE_URL = "https://rest.voiceapp.example";

	public static final String TAKE3_MOVIES_URL = "http://take3.tv/take3-rest/movies";
	public static final String TAKE3_PLAY_URL = "http://take3.tv/take3-rest/play";

	public static final int LOGGED_IN = 1;

	/**
	 * These are string keys for a title, an image address, a main menu id and a view type.
	 */
	public static final String KEY_TITLE = "title";

	public static final String KEY_IMAGE_URL = "imageUrl";

	public static final String KEY_MAINMENU_ID = "mainMenuId";

	public static final String KEY_VIEW_TYPE = "viewType";

	public static final String MANAGE_CALLLOG_VISIBILITY = "Manage_callLogsVisibilty";

	public static final String ALARM = "alarm";

	public static final String KEY_MAINMENU = "MAINMENU";

	public static final String KEY_PHONE_NO = "phoneNo";

	/**
	 * These are bare host names without a scheme, unlike the REST addresses above.
	 */
	public static final String IM_SERVER_URL = "im.voiceapp.example";
	public static final String USER_SEARCH_URL = "search.im.voiceapp.example";

	/**
	 * These are boxed Integer flags: 1 marks a sent message and 0 a received one.
	 */
	public final static Integer SEND_MESG_FLAG = 1;
	public final static Integer RECEIVE_MSG_FLAG = 0;

	// Enables custom fonts
	public static boolean REQUIRED_CUSTOM_FONT = false;

}
