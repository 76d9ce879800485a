/*
 * Packs the same entries once as app/probe.jar and once as a classes folder, then loads
 * Fixture.Probe from each through its own class loader. With that class, it checks how JarUtils
 * finds the code source and takes resources out of it. From the jar, resources are copied to a
 * probe folder beside the jar and read from there; from the folder, they are read in place.
 * Picking a version, extracting a tree, and choosing between an existing copy and a fresh one are
 * checked on both sources.
 */
package com.dorvador.ofd.nativ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File jar;
	private File classes;

	@Before
	public void build() throws IOException {
		// Starts from the probe class bytes so that both packed sources can load Probe; the
		// versioned x.so names below feed extractNewest.
		Map<String, byte[]> m = Fixture.entries();
		m.put(Fixture.PKG + "res/a.txt", Fixture.bytes("one"));
		m.put(Fixture.PKG + "lib/x.so", Fixture.bytes("0"));
		m.put(Fixture.PKG + "lib/x.so.2", Fixture.bytes("2"));
		m.put(Fixture.PKG + "lib/x.so.10", Fixture.bytes("10"));
		m.put(Fixture.PKG + "lib/x.so.bak", Fixture.bytes("bak"));
		// names that only start like lib/x.so hold no version of it
		m.put(Fixture.PKG + "lib/x.so.1.20", Fixture.bytes("1.20"));
		m.put(Fixture.PKG + "lib/x.sox.30", Fixture.bytes("x30"));
		m.put("share/win/a.dll", Fixture.bytes("a"));
		m.put("share/win/sub/b.dll", Fixture.bytes("b"));
		m.put("share/windows/c.dll", Fixture.bytes("c"));
		// The .jar suffix makes pack write a jar; the second target has no suffix, so the same map
		// is written as loose files.
		jar = Fixture.pack(new File(tmp.getRoot(), "app/probe.jar"), m);
		classes = Fixture.pack(new File(tmp.getRoot(), "classes"), m);
	}

	private static String read(InputStream in) throws IOException {
		try {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	@Test
	public void findJarPathAndDir() throws Exception {
		Class<?> inJar = Fixture.probeIn(jar);
		assertEquals(jar.getCanonicalFile(), JarUtils.findJarPath(inJar).getCanonicalFile());
		// For a jar the dir is its parent folder; for a classes folder the path and the dir are
		// the same folder.
		assertEquals(jar.getParentFile().getCanonicalFile(), JarUtils.findJarDir(inJar).getCanonicalFile());
		Class<?> inDir = Fixture.probeIn(classes);
		assertEquals(classes.getCanonicalFile(), JarUtils.findJarPath(inDir).getCanonicalFile());
		assertEquals(classes.getCanonicalFile(), JarUtils.findJarDir(inDir).getCanonicalFile());
	}

	@Test
	public void extractKeepsCopyUnlessReplaced() throws Exception {
		Class<?> c = Fixture.probeIn(jar);
		String path = "/" + Fixture.PKG + "res/a.txt";
		assertEquals("one", read(JarUtils.extract(c, path)));
		File copy = new File(jar.getParentFile(), "probe/a.txt");
		FileUtils.writeStringToFile(copy, "changed", StandardCharsets.UTF_8);
		// With replace false, an existing copy wins over the jar entry, so the edited text comes
		// back; with replace true, the entry is written over it again.
		assertEquals("changed", read(JarUtils.extract(c, path, null, false)));
		assertEquals("one", read(JarUtils.extract(c, path, null, true)));
		assertEquals("one", read(JarUtils.extract(c, path, "sub", false)));
		assertTrue(new File(jar.getParentFile(), "probe/sub/a.txt").isFile());
		// from a classes folder the resource is read in place, relative to the class
		assertEquals("one", read(JarUtils.extract(Fixture.probeIn(classes), "res/a.txt")));
	}

	@Test
	public void extractNewestTakesHighestVersion() throws Exception {
		Class<?> c = Fixture.probeIn(jar);
		File dir = new File(jar.getParentFile(), "probe/t");
		FileUtils.writeStringToFile(new File(dir, "x.so.3"), "dir3", StandardCharsets.UTF_8);
		// Versions compare as numbers: 10 beats 2 and the folder's own 3, so x.so.10 is copied
		// out, and .bak plays no part.
		assertEquals("10", read(JarUtils.extractNewest(c, "t", "lib/x.so")));
		assertTrue(new File(dir, "x.so.10").isFile());
		FileUtils.writeStringToFile(new File(dir, "x.so.11"), "dir11", StandardCharsets.UTF_8);
		// A folder copy with a higher version than any jar entry, here 11, is returned as it is.
		assertEquals("dir11", read(JarUtils.extractNewest(c, "t", "lib/x.so")));
		assertNull(JarUtils.extractNewest(c, "t", "lib/none.so"));
		assertEquals("10", read(JarUtils.extractNewest(Fixture.probeIn(classes), null, "lib/x.so")));
	}

	@Test
	public void extractTreeToFolder() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		// With a leading slash the path is taken from the jar root, and a.dll and the sub folder
		// land directly under out.
		JarUtils.extract(Fixture.probeIn(jar), "/share/win", out);
		assertEquals("a", FileUtils.readFileToString(new File(out, "a.dll"), StandardCharsets.UTF_8));
		assertEquals("b", FileUtils.readFileToString(new File(out, "sub/b.dll"), StandardCharsets.UTF_8));
		// a sibling folder whose name starts with the same letters is left out
		assertEquals(2, out.list().length);
		File out2 = new File(tmp.getRoot(), "out2");
		// Without a leading slash the tree is still found at the folder's root, and a trailing
		// slash changes nothing.
		JarUtils.extract(Fixture.probeIn(classes), "share/win", out2);
		assertEquals("b", FileUtils.readFileToString(new File(out2, "sub/b.dll"), StandardCharsets.UTF_8));
		File out3 = new File(tmp.getRoot(), "out3");
		JarUtils.extract(Fixture.probeIn(jar), "share/win/", out3);
		assertEquals("a", FileUtils.readFileToString(new File(out3, "a.dll"), StandardCharsets.UTF_8));
	}
}
