package com.soltefen.hyattziva.beem.service.aidl;

import com.soltefen.hyattziva.beem.service.PresenceAdapter;
import com.soltefen.hyattziva.beem.service.aidl.IChatManager;
import com.soltefen.hyattziva.beem.service.aidl.IPrivacyListManager;
import com.soltefen.hyattziva.beem.service.aidl.IRoster;
import com.soltefen.hyattziva.beem.service.aidl.IXmppConnection;

/** The IM service's binder: the connection and what hangs on it. */
interface IXmppFacade {
    IXmppConnection createConnection();
    IRoster getRoster();
    void connectSync();
    void connectAsync();
    void disconnect();
    IChatManager getChatManager();
    void changeStatus(int status, String msg);
    void sendPresencePacket(in PresenceAdapter presence);
    void call(String jid);
    byte[] getVcardAvatar(String jid);
    IPrivacyListManager getPrivacyListManager();
}
