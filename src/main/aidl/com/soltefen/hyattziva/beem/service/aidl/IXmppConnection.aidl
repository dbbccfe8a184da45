package com.soltefen.hyattziva.beem.service.aidl;

import com.soltefen.hyattziva.beem.service.aidl.IChatManager;
import com.soltefen.hyattziva.beem.service.aidl.IPrivacyListManager;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;

/** The XMPP connection: true from connectSync once logged in. */
interface IXmppConnection {
    boolean connectSync();
    void connectAsync();
    boolean disconnect();
    boolean isAuthentified();
    void changeStatus(int status, String msg);
    IRoster getRoster();
    IChatManager getChatManager();
    IPrivacyListManager getPrivacyListManager();
}
