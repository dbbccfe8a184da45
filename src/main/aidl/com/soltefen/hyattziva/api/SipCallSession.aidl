package com.soltefen.hyattziva.api;

parcelable SipCallSession;
