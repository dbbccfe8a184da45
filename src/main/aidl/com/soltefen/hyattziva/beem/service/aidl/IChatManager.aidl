package com.soltefen.hyattziva.beem.service.aidl;

import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.service.aidl.IChat;
import com.soltefen.hyattziva.beem.service.aidl.IChatManagerListener;
import com.soltefen.hyattziva.beem.service.aidl.IMessageListener;

/** Chats by contact; listeners hear of chats the other side opens. */
interface IChatManager {
    IChat createChat(in Contact contact, IMessageListener listener);
    IChat getChat(in Contact contact);
    void destroyChat(IChat chat);
    void addChatCreationListener(IChatManagerListener listener);
    void removeChatCreationListener(IChatManagerListener listener);
}
