package com.soltefen.hyattziva.beem.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines what a avatar cache should do.
 *
 */
public interface AvatarCache {

	/**
	 * Put the avatar in byte array format
	 * 
	 * @param hash 
	 * @param avatarData avatar in byte array format
	 */
	public void put(String hash, byte[] avatarData) throws IOException;
	
	/**
	 * Put the avatar in InputStream format
	 * @param hash
	 * @param imgageStream avatar in input stream format
	 */
	public void put(String hash, InputStream imgageStream) throws IOException;

	/**
	 * Return the avatar,
	 * @param  hash
	 * @return Avatar in byte array format
	 */
	public byte[] get(String hash) throws IOException;

	/**
	 * Return true, if the avatar is found in the cache
	 * @param hash
	 * @return boolean
	 */
	public boolean contains(String hash);

}
