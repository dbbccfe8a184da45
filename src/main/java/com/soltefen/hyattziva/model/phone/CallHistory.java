package com.soltefen.hyattziva.model.phone;

/**
 * One call of the call log: who, which way (CallLog.Calls types) and when.
 */
public class CallHistory {
	private String name;
	private String number;
	private int callType;
	private String date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getcallType() {
		return callType;
	}

	public void setcallType(int callType) {
		this.callType = callType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
