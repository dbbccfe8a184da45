/*
 * Stores and reads avatar bytes as files in one folder, one file per hash. init creates the single
 * instance and its folder. put writes the whole array, replacing any file with that hash; get
 * reads the file back and contains checks whether it exists.
 */
package com.soltefen.hyattziva.beem.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Avatars kept as files named by their hash. The IM service sets its folder when it starts;
 * getInstance is null before.
 */
public class FileAvatarCache implements AvatarCache {

	private static FileAvatarCache instance;
	private final File mDir;

	private FileAvatarCache(File dir) {
		mDir = dir;
		// Creates the folder and any missing parent folders.
		mDir.mkdirs();
	}

	/**
	 * Each call replaces the instance, so later getInstance calls see the newest folder.
	 */
	public static void init(File dir) {
		instance = new FileAvatarCache(dir);
	}

	public static FileAvatarCache getInstance() {
		return instance;
	}

	@Override
	public void put(String hash, byte[] avatarData) throws IOException {
		OutputStream out = new FileOutputStream(new File(mDir, hash));
		try {
			out.write(avatarData);
		} finally {
			out.close();
		}
	}

	@Override
	public void put(String hash, InputStream imgageStream) throws IOException {
		// Reads the whole stream into memory first, then writes it the same way the byte-array put
		// does.
		put(hash, readAll(imgageStream));
	}

	@Override
	public byte[] get(String hash) throws IOException {
		InputStream in = new FileInputStream(new File(mDir, hash));
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies 4096-byte chunks until read returns zero or less; read returns -1 at the end of
		// the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			data.write(buf, 0, n);
		}
		return data.toByteArray();
	}

	@Override
	public boolean contains(String hash) {
		return new File(mDir, hash).exists();
	}
}
