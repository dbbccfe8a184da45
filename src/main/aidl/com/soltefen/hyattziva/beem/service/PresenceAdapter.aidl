package com.soltefen.hyattziva.beem.service;

parcelable PresenceAdapter;
