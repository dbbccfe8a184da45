/*
 * Holds one text message as a mutable bean: the number, body and date strings, a direction flag,
 * and display extras (icon, user name, selection and send-SMS booleans) set later through setters.
 * Only the five-argument constructor fills the core fields at once.
 */
package com.soltefen.hyattziva.model.phone;

import android.graphics.drawable.Drawable;

/**
 * This is the Message Model
 *
 */
public class Message {
    private String number;
    private String message;
    private String date;
    /**
     * Starts false on either constructor and changes only through setChecked.
     */
    private boolean isChecked;
    private boolean sendSMS;
    /**
     * Boxed, so it stays null after the no-argument constructor until setSend_receive_flag runs.
     */
    private Integer send_receive_flag;
    private Drawable icon;
    private String userName;

    public boolean isSendSMS() {
        return sendSMS;
    }

    public void setSendSMS(boolean sendSMS) {
        this.sendSMS = sendSMS;
    }

    /**
     * Kept apart from number so the two can hold different forms of the same contact.
     */
    private String originalNumber;

    /**
     * Leaves icon and userName null and both booleans false.
     */
    public Message(String originalNumber, String number, String message, String date, Integer send_receive_flag) {
        this.number = number;
        this.message = message;
        this.date = date;
        this.send_receive_flag = send_receive_flag;
        this.originalNumber = originalNumber;
    }

    /**
     * Leaves every field null or false.
     */
    public Message() {

    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }


    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Integer getSend_receive_flag() {
        return send_receive_flag;
    }

    public void setSend_receive_flag(Integer send_receive_flag) {
        this.send_receive_flag = send_receive_flag;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOriginalNumber() {
        return originalNumber;
    }

    public void setOriginalNumber(String originalNumber) {
        this.originalNumber = originalNumber;
    }
}
