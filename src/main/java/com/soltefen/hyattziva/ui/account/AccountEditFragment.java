/*
 * Fragment for editing one account, identified by a long id.
 */
package com.soltefen.hyattziva.ui.account;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

public class AccountEditFragment extends SherlockFragment {

	/**
	 * Android recreates fragments through this public no-argument constructor.
	 */
	public AccountEditFragment(){
		
	}
	
	public static AccountEditFragment newInstance(long id){
		AccountEditFragment fragment = new AccountEditFragment();
		
		Bundle b = new Bundle();
		// Stored in the arguments Bundle, the id is restored with the fragment when it is
		// recreated.
		b.putLong("id",id);
		fragment.setArguments(b);
		return fragment;
	}
	
	
}
