/*
 * Checks SimpleCryptor in both directions. An input stream and an output stream encrypted with the
 * same password give identical bytes, which start with a fixed three-byte header and decrypt back
 * to the original. An empty or null password hands back the very stream it was given. Input
 * without the header, whether short, empty or plain, is returned unchanged on decrypt. saveStream
 * is run into folders that do not exist yet, and main is run with System.out captured.
 */
package com.dorvador.ofd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleCryptorTest {

	/**
	 * Longer than sixteen bytes, so more than one block is processed. It contains the word plain,
	 * which must not show up in the encrypted bytes.
	 */
	private static final byte[] DATA = "Some plain text, longer than one block of sixteen bytes."
			.getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads through a 7-byte buffer, so reads end at offsets that do not line up with 16-byte
	 * blocks. Closes the stream once it is drained.
	 */
	private static byte[] all(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[7];
		for (int l = in.read(b); l != -1; l = in.read(b)) {
			bos.write(b, 0, l);
		}
		in.close();
		return bos.toByteArray();
	}

	/**
	 * Arrays.copyOf pads with zeros when b is shorter than three bytes, so a short array fails the
	 * match instead of throwing.
	 */
	private static boolean startsWithMagic(byte[] b) {
		return Arrays.equals(Arrays.copyOf(b, 3), new byte[] { 'i', '%', '4' });
	}

	@Test
	public void encryptAndDecryptBothForms() throws Exception {
		SimpleCryptor c = new SimpleCryptor("secret");
		byte[] enc = all(c.encrypt(new ByteArrayInputStream(DATA)));
		assertTrue(startsWithMagic(enc));
		assertFalse(new String(enc, StandardCharsets.ISO_8859_1).contains("plain"));
		assertArrayEquals(DATA, all(c.decrypt(new ByteArrayInputStream(enc))));

		// The output-stream form must write byte for byte what the input-stream form produced, so
		// encrypting with one password gives the same bytes each time.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStream os = c.encrypt(bos);
		os.write(DATA);
		os.close();
		assertArrayEquals(enc, bos.toByteArray());
		// A new instance with the same password decrypts the output, so nothing carried inside the
		// first instance is needed.
		assertArrayEquals(DATA, all(new SimpleCryptor("secret").decrypt(new ByteArrayInputStream(bos.toByteArray()))));
	}

	@Test
	public void emptyPasswordAndPlainDataPassThrough() throws Exception {
		// An empty and a null password must both return the same object, not a wrapper, because
		// assertSame compares identity.
		for (SimpleCryptor none : Arrays.asList(new SimpleCryptor(""), new SimpleCryptor(null))) {
			InputStream in = new ByteArrayInputStream(DATA);
			assertSame(in, none.encrypt(in));
			assertSame(in, none.decrypt(in));
			OutputStream os = new ByteArrayOutputStream();
			assertSame(os, none.encrypt(os));
		}
		InputStream in = new ByteArrayInputStream(DATA);
		// The static form with a null cryptor also passes the stream through untouched.
		assertSame(in, SimpleCryptor.encrypt(in, null));
		SimpleCryptor c = new SimpleCryptor("secret");
		// Without the header, decrypt returns the bytes as they are. This covers input shorter
		// than the header ("ab") and empty input.
		assertArrayEquals(DATA, all(c.decrypt(new ByteArrayInputStream(DATA))));
		assertArrayEquals("ab".getBytes(), all(c.decrypt(new ByteArrayInputStream("ab".getBytes()))));
		assertArrayEquals(new byte[0], all(c.decrypt(new ByteArrayInputStream(new byte[0]))));
	}

	@Test
	public void saveStreamWritesEncryptedFile() throws Exception {
		// Neither a nor b exists under the temporary root, so saveStream has to create the parent
		// folders.
		File f = new File(tmp.getRoot(), "a/b/data.bin");
		SimpleCryptor c = new SimpleCryptor("secret");
		OutputStream os = SimpleCryptor.saveStream(f, c);
		os.write(DATA);
		os.close();
		assertTrue(startsWithMagic(all(new FileInputStream(f))));
		assertArrayEquals(DATA, all(c.decrypt(new FileInputStream(f))));
		assertArrayEquals(DATA, all(c.decrypt(SimpleCryptor.encrypt(new ByteArrayInputStream(DATA), c))));

		File plain = new File(tmp.getRoot(), "plain.bin");
		// A null cryptor makes saveStream write the bytes in plain form.
		os = SimpleCryptor.saveStream(plain, null);
		os.write(DATA);
		os.close();
		assertArrayEquals(DATA, all(new FileInputStream(plain)));
	}

	@Test
	public void mainRuns() {
		// System.out is restored in finally, so a throwing main does not leave output redirected
		// for the tests that follow.
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true));
		try {
			SimpleCryptor.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Only the start of the printed text is checked: the stream's class name followed by @,
		// which is Object.toString's form.
		assertTrue(bos.toString().startsWith("java.io.SequenceInputStream@"));
	}
}
