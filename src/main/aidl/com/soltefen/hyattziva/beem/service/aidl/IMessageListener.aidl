package com.soltefen.hyattziva.beem.service.aidl;

import com.soltefen.hyattziva.beem.service.Message;
import com.soltefen.hyattziva.beem.service.aidl.IChat;

interface IMessageListener {
    void processMessage(IChat chat, in Message msg);
}
