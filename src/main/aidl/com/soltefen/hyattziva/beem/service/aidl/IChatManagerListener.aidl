package com.soltefen.hyattziva.beem.service.aidl;

import com.soltefen.hyattziva.beem.service.aidl.IChat;

interface IChatManagerListener {
    void chatCreated(IChat chat, boolean locally);
}
