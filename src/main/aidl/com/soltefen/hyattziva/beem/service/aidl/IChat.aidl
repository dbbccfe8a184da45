package com.soltefen.hyattziva.beem.service.aidl;

import com.soltefen.hyattziva.beem.service.Contact;
import com.soltefen.hyattziva.beem.service.Message;
import com.soltefen.hyattziva.beem.service.aidl.IMessageListener;

/** One conversation: the messages sent and received in it so far. */
interface IChat {
    void sendMessage(in Message message);
    Contact getParticipant();
    List<Message> getMessages();
    void addMessageListener(IMessageListener listener);
    void removeMessageListener(IMessageListener listener);
}
