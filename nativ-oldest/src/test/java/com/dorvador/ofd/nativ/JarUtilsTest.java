/*
 * Tests JarUtils extraction and NativeLoader list parsing against a small jar built in the
 * temporary folder. probeInJar writes the Probe class plus the given entries, then loads Probe
 * from that jar so that findJarPath resolves to it.
 */
package com.dorvador.ofd.nativ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarUtilsTest {

	/** Loaded from the test jar by a loader of its own, so its code source is that jar. */
	public static class Probe {
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Class<?> probeInJar(String... names) throws Exception {
		String probe = Probe.class.getName().replace('.', '/') + ".class";
		File jar = tmp.newFile("probe.jar");
		JarOutputStream jos = new JarOutputStream(FileUtils.openOutputStream(jar));
		jos.putNextEntry(new ZipEntry(probe));
		jos.write(IOUtils.toByteArray(Probe.class.getResourceAsStream("/" + probe)));
		for (String n : names) {
			jos.putNextEntry(new ZipEntry(n));
			// Each entry holds its own name as its content, so a test can tell which entry was
			// read.
			jos.write(n.getBytes(StandardCharsets.UTF_8));
		}
		jos.close();
		// A null parent keeps the test class path from supplying Probe first, so the loaded
		// class's code source is the jar.
		return new URLClassLoader(new URL[] { jar.toURI().toURL() }, null).loadClass(Probe.class.getName());
	}

	@Test
	public void extractFolderTakesOnlyItsOwnEntries() throws Exception {
		// "res/fontsx" shares the "res/fonts" prefix without the slash and must be excluded.
		Class<?> c = probeInJar("res/fonts/a.ttf", "res/fontsx/b.ttf");
		File out = new File(tmp.getRoot(), "out");
		JarUtils.extract(c, "res/fonts", out);
		assertArrayEquals(new String[] { "a.ttf" }, out.list());
		File out2 = new File(tmp.getRoot(), "out2");
		// Leading and trailing slashes are stripped, giving the same result.
		JarUtils.extract(c, "/res/fonts/", out2);
		assertArrayEquals(new String[] { "a.ttf" }, out2.list());
	}

	@Test
	public void extractNewestSkipsNamesThatOnlyStartAlike() throws Exception {
		// x.so counts as version 0 and x.so.2 as 2. x.so.1.5 fails to parse, and x.sox.7 lacks the
		// "x.so." prefix, so 2 wins.
		Class<?> c = probeInJar("lib/x.so", "lib/x.so.2", "lib/x.so.1.5", "lib/x.sox.7");
		InputStream in = JarUtils.extractNewest(c, null, "/lib/x.so");
		try {
			assertEquals("lib/x.so.2", IOUtils.toString(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	@Test
	public void readListSkipsBlankLines() {
		// Empty, whitespace-only and "#" lines are dropped.
		byte[] list = "a.so\n\n  \n# note\nb.so\n".getBytes(StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("a.so", "b.so"), NativeLoader.readList(new ByteArrayInputStream(list)));
	}
}
