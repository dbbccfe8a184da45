package com.soltefen.hyattziva.beem.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.soltefen.hyattziva.R;

/**
 * The chat screen on its own, for the contact Uri given as the intent's data: it hosts a
 * ChatFragment.
 */
public class Chat extends FragmentActivity implements ChatFragment.OnQuitListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		if (savedInstanceState == null) {
			Bundle b = new Bundle();
			b.putParcelable("contact_uri", getIntent().getData());
			ChatFragment chat = new ChatFragment();
			chat.setArguments(b);
			getSupportFragmentManager().beginTransaction().add(R.id.chat_fragment_container, chat).commit();
		}
	}

	@Override
	public void onQuit() {
		finish();
	}
}
