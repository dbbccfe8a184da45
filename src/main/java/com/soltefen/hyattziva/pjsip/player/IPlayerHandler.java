/*
 * Lets a caller start and stop playback, with either call able to throw
 * SipService.SameThreadException.
 */
package com.soltefen.hyattziva.pjsip.player;

import com.soltefen.hyattziva.service.SipService;

public interface IPlayerHandler
{
	public void startPlaying() throws SipService.SameThreadException;
	public void stopPlaying() throws SipService.SameThreadException;
}
