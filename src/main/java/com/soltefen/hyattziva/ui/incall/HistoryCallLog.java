/*
 * Holds one call-history entry as plain mutable fields: name, phone number, contact id, timestamp,
 * an int in/out type, an id and an int read flag. Two constructors fill different subsets, and
 * every field can be replaced later through its setter.
 */
package com.soltefen.hyattziva.ui.incall;

public class HistoryCallLog {

    int _id;
    String _name;
    String _phoneNumber;
    int _inoutType;
    /**
     * Kept as a String; nothing here parses or validates the timestamp.
     */
    String _timestamp;
    String _contactId;
    /**
     * Unlike the other fields, this is private, so even same-package code must go through
     * getIsRead and setIsRead.
     */
    private int _isRead;


    // Empty constructor
    public HistoryCallLog(){

    }
    // constructor
    public HistoryCallLog(int id, String name, String _phone_number, String cntId, String timeStamp, int inoutType){
        // This constructor never sets _isRead, so it keeps the int default 0.
        this._id = id;
        this._name = name;
        this._phoneNumber = _phone_number;
        this._inoutType = inoutType;
        this._timestamp = timeStamp;
        this._contactId = cntId;
    }

    public HistoryCallLog(String name, String _phone_number, String cntId, String timeStamp, int inoutType, int isRead){

        // This constructor takes no id, so _id stays 0 until setID is called.
        this._name = name;
        this._phoneNumber = _phone_number;
        this._inoutType = inoutType;
        this._timestamp = timeStamp;
        this._contactId = cntId;
        this._isRead = isRead;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting name
    public String getName(){
        return this._name;
    }

    // setting name
    public void setName(String name){
        this._name = name;
    }

    // getting phone number
    public String getPhoneNumber(){
        return this._phoneNumber;
    }

    // setting phone number
    public void setPhoneNumber(String phone_number){
        this._phoneNumber = phone_number;
    }

    // getting contact id
    public String getContactId(){
        return this._contactId;
    }

    // setting contact id
    public void setContactId(String contactId){
        this._contactId = contactId;
    }

    // getting time stamp
    public String getTimeStamp(){
        return this._timestamp;
    }

    // setting time stamp
    public void setTimeStamp(String timeStamp){
        this._timestamp = timeStamp;
    }

    // getting inout type
    public int getInOutType(){
        return this._inoutType;
    }

    // setting inout type
    public void setInOutType(int inoutType){
        this._inoutType = inoutType;
    }

    public int getIsRead() {
        return _isRead;
    }

    /**
     * Any int is stored as given; no range check is made.
     */
    public void setIsRead(int _isRead) {
        this._isRead = _isRead;
    }


}
