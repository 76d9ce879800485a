/*
 * Wraps streams in password-keyed AES so that encrypted data starts with a plain marker and
 * decryption can tell encrypted input from plain input. With a null or empty password the key
 * stays unset and each instance method returns its stream unchanged. The static helpers also
 * accept a null cryptor and then skip encryption.
 */
package com.dorvador.ofd.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public final class SimpleCryptor {
	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final int BLOCK_SIZE = 16;
	// marker written in front of encrypted data
	private static final byte[] MAGIC = new byte[] {'i','%','4'};
	/**
	 * Stays null when the password is null or empty or hashing fails; null turns off encryption.
	 */
	private byte[] key;

	public SimpleCryptor(String pwd) {
		processPwd(pwd);
	}
	
	// the AES key is the first 16 bytes of the SHA-1 of the password
	private void processPwd(String pwd) {
		if(pwd==null || pwd.length()==0)
			return;
		
		try {
			byte[] b = sha1(pwd.getBytes("UTF-8"));
			key = Arrays.copyOf(b, BLOCK_SIZE);
		} catch (Exception e) {}
	}
	
	private boolean isEncrypt(PushbackInputStream pis) throws IOException {
		byte[] b = new byte[MAGIC.length];
		int l = 0, n;
		while(l<b.length && (n=pis.read(b, l, b.length-l))>0) l+=n;
		// On a match the marker stays consumed; otherwise the bytes read are pushed back so the
		// caller sees the stream from its start.
		if(Arrays.equals(b, MAGIC))
			return true;
		else if(l>0)
			pis.unread(b, 0, l);
		return false;
	}
	
	private InputStream withMagic(InputStream is) {
		return new SequenceInputStream(new ByteArrayInputStream(MAGIC), is);
	}
	
	public InputStream encrypt(InputStream in) throws Exception {
		if(key==null)
			return in;

		Cipher cipher = initCipher(Cipher.ENCRYPT_MODE, key);
		// The marker bytes are read first, unencrypted, then the ciphertext.
		return withMagic(new CipherInputStream(in, cipher));
	}
	
	public OutputStream encrypt(OutputStream os) throws Exception {
		if(key==null)
			return os;

		// The marker goes to the raw stream before the cipher wraps it, so it stays unencrypted.
		os.write(MAGIC);
		os.flush();
		
		Cipher cipher = initCipher(Cipher.ENCRYPT_MODE, key);
		return new CipherOutputStream(os, cipher);
	}
	
	public InputStream decrypt(InputStream in) throws Exception {
		if(key==null)
			return in;

		// The pushback buffer equals the marker length, so unreading up to three bytes fits.
		PushbackInputStream pis = new PushbackInputStream(in, MAGIC.length);
		if(isEncrypt(pis))
		{
			Cipher cipher = initCipher(Cipher.DECRYPT_MODE, key);
			return new CipherInputStream(pis, cipher);
		}

		return pis;
	}
	
	private Cipher initCipher(int opmode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
		cipher.init(opmode, keySpec);
		return cipher;
	}
	
	public static byte[] sha1(byte[] d) throws NoSuchAlgorithmException {
		if(d==null) return null;
		MessageDigest md = MessageDigest.getInstance("SHA1");
		return md.digest(d);
	}

	public static OutputStream saveStream(File file, SimpleCryptor cryptor) throws Exception {
		File parent = file.getParentFile();
		// Creates missing parent directories before opening the file.
		if(parent!=null && !parent.exists()) parent.mkdirs();
		OutputStream os = new FileOutputStream(file);
		if(cryptor!=null)
			return cryptor.encrypt(os);
		return os;
	}

	public static InputStream encrypt(InputStream is, SimpleCryptor cryptor) throws Exception {
		if(cryptor==null)
			return is;
		
		return cryptor.encrypt(is);
	}
	
	public static void main(String[] args) {
		try {
			System.out.println(new SimpleCryptor("123").encrypt(new ByteArrayInputStream("Hello".getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
