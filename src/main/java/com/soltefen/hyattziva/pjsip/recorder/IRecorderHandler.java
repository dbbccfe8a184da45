/*
 * Starts and stops recording and adds recorder details to a broadcast Intent.
 */
package com.soltefen.hyattziva.pjsip.recorder;

import android.content.Intent;

public interface IRecorderHandler
{
	final int INVALID_RECORDER = -1;
	public void startRecording();
	public void stopRecording();
	public void fillBroadcastWithInfo(Intent intent);
}
