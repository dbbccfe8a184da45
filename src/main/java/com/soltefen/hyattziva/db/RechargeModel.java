/*
 * Serializable record mirroring one recharge row: row id, request count, active pin, signature,
 * purchase JSON and five free-text entity fields. inserReacharge writes the pin, signature, JSON
 * and entities but not row_id or request_count; the table assigns the id, and updaterequestCount
 * sets the count by row id.
 */
package com.soltefen.hyattziva.db;

import java.io.Serializable;

public class RechargeModel implements Serializable {

	/**
	 * A fixed id keeps previously serialized instances readable across compatible field changes.
	 */
	private static final long serialVersionUID = 3L;
	/**
	 * Stays 0 unless set through setRow_id; deletePurchaseItem and updaterequestCount need the id
	 * the table assigned.
	 */
	public int row_id = 0;
	public int request_count = 0;
	public String active_pin = "";
	public String signature = "";
	public String purchase_json = "";

	public String entity_1 = "",entity_2= "",entity_3= "",entity_4= "",entity_5= "";

	
	public RechargeModel(){
		
	}

	/**
	 * Takes every field except row_id, which stays 0 until set.
	 */
	public RechargeModel(int request_count, String active_pin, String signature,
			String purchase_json, String entity_1, String entity_2,
			String entity_3, String entity_4, String entity_5) {
		super();
		this.request_count = request_count;
		this.active_pin = active_pin;
		this.signature = signature;
		this.purchase_json = purchase_json;
		this.entity_1 = entity_1;
		this.entity_2 = entity_2;
		this.entity_3 = entity_3;
		this.entity_4 = entity_4;
		this.entity_5 = entity_5;
	}

	public int getRequest_count() {
		return request_count;
	}

	public void setRequest_count(int request_count) {
		this.request_count = request_count;
	}

	public int getRow_id() {
		return row_id;
	}

	public void setRow_id(int row_id) {
		this.row_id = row_id;
	}

	public String getActive_pin() {
		return active_pin;
	}

	public void setActive_pin(String active_pin) {
		this.active_pin = active_pin;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPurchase_json() {
		return purchase_json;
	}

	public void setPurchase_json(String purchase_json) {
		this.purchase_json = purchase_json;
	}

	public String getEntity_1() {
		return entity_1;
	}

	public void setEntity_1(String entity_1) {
		this.entity_1 = entity_1;
	}

	public String getEntity_2() {
		return entity_2;
	}

	public void setEntity_2(String entity_2) {
		this.entity_2 = entity_2;
	}

	public String getEntity_3() {
		return entity_3;
	}

	public void setEntity_3(String entity_3) {
		this.entity_3 = entity_3;
	}

	public String getEntity_4() {
		return entity_4;
	}

	public void setEntity_4(String entity_4) {
		this.entity_4 = entity_4;
	}

	public String getEntity_5() {
		return entity_5;
	}

	public void setEntity_5(String entity_5) {
		this.entity_5 = entity_5;
	}
	
}
