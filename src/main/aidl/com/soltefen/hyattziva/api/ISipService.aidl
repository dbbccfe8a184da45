package com.soltefen.hyattziva.api;

import com.soltefen.hyattziva.api.SipCallSession;

interface ISipService {
	void makeCall(String callee, int accountId);
	int hangup(int callId, int status);
	SipCallSession getCallInfo(int callId);
	void sendMessage(String msg, String to, long accountId);
}
