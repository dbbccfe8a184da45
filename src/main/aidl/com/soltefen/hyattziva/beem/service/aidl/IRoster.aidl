package com.soltefen.hyattziva.beem.service.aidl;

import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.service.aidl.IBeemRosterListener;

/** The user's roster: null from addContact when the server refuses. */
interface IRoster {
    Contact addContact(String user, String name, in String[] groups);
    void deleteContact(in Contact contact);
    Contact getContact(String jid);
    List<String> getGroupsNames();
    List<Contact> getContactList();
    void addRosterListener(IBeemRosterListener listen);
    void removeRosterListener(IBeemRosterListener listen);
}
