package com.soltefen.hyattziva.beem.service.aidl;

import com.soltefen.hyattziva.beem.service.PresenceAdapter;

/** Roster changes, each list holding bare JIDs. */
interface IBeemRosterListener {
    void onEntriesAdded(in List<String> addresses);
    void onEntriesUpdated(in List<String> addresses);
    void onEntriesDeleted(in List<String> addresses);
    void onPresenceChanged(in PresenceAdapter presence);
}
