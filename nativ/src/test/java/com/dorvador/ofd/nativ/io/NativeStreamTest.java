/*
 * Checks the NativeStream contract on a file channel stream and on the buffered write and read
 * wrappers: byte counts, size, position, the limits of seek, and that the read wrapper refuses
 * writes.
 */
package com.dorvador.ofd.nativ.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorvador.ofd.nativ.io.impl.BufferedReadNativeStream;
import com.dorvador.ofd.nativ.io.impl.BufferedWriteNativeStream;
import com.dorvador.ofd.nativ.io.impl.NativeFileChannelStream;

public class NativeStreamTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ByteBuffer buf(String s) {
		return ByteBuffer.wrap(s.getBytes(StandardCharsets.US_ASCII));
	}

	private static String read(NativeStream ns, int n) throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(n);
		long l = ns.read(bb);
		// A read at the end can return a negative count, so the count is clamped to 0 and yields
		// an empty string.
		return new String(bb.array(), 0, (int) Math.max(l, 0), StandardCharsets.US_ASCII);
	}

	@Test
	public void fileChannelStreamReadWriteSeekSize() throws Exception {
		NativeStream s = new NativeFileChannelStream(tmp.newFile(), true);
		assertEquals(11, s.write(buf("hello world")));
		assertEquals(11, s.size());
		assertEquals(6, s.seek(6L));
		assertEquals("world", read(s, 5));
		// out of range or null leaves the pointer; the end itself is allowed
		assertEquals(11, s.seek(12L));
		assertEquals(11, s.seek(-1L));
		assertEquals(0, s.seek(0L));
		assertEquals(0, s.seek(null));
		assertEquals(11, s.seek(11L));
		s.flush();
		s.close();
	}

	@Test
	public void bufferedWriteThenBufferedRead() throws Exception {
		File f = tmp.newFile();
		// With a 4-byte buffer the first 3 bytes stay buffered: size already reports 3 while the
		// file is still empty.
		NativeStream w = new BufferedWriteNativeStream(new NativeFileChannelStream(f, true), 4);
		assertEquals(3, w.write(buf("abc")));
		assertEquals(3, w.size());
		assertEquals(0, f.length());
		assertEquals(5, w.write(buf("defgh")));
		assertEquals(2, w.write(buf("ij")));
		assertEquals(10, w.size());
		assertEquals(10, w.position());
		assertEquals(2, w.seek(2L));
		// Seeking to 2 and writing XY overwrites c and d, so abcdefghij becomes abXYefghij once
		// close flushes.
		w.write(buf("XY"));
		w.close();
		assertEquals("abXYefghij", FileUtils.readFileToString(f, StandardCharsets.US_ASCII));

		NativeStream r = new BufferedReadNativeStream(new NativeFileChannelStream(f, false), 4);
		assertEquals(10, r.size());
		assertEquals("abXYef", read(r, 6));
		assertEquals(6, r.position());
		assertEquals(1, r.seek(1L));
		assertEquals("bXY", read(r, 3));
		// After bXY the position is 4, so a request for 20 bytes returns only the 6 bytes left.
		assertEquals("efghij", read(r, 20));
		assertEquals(10, r.position());
		assertEquals("", read(r, 5));
		try {
			r.write(buf("z"));
			fail();
		} catch (IOException e) {
			assertEquals("Readonly", e.getMessage());
		}
		r.close();
	}
}
