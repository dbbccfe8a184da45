package com.soltefen.hyattziva.model.phone;

/**
 * A phone contact; only named as the element type of a list in MsgContactDetailsActivity.
 */
public class Contacts {
}
