package com.soltefen.hyattziva.beem.service.aidl;

/** The privacy lists (XEP-0016) of the connection; no caller asks anything of them yet. */
interface IPrivacyListManager {
}
