/*
 * Builds real shared libraries, names them in a load list packed into a jar or a classes folder,
 * and reads /proc/self/maps to see which ones NativeLoader.load has mapped into this process. It
 * covers where the libraries end up: beside the jar, in place in a folder, or in a random folder
 * below the NATIVE_DIR property. It also checks that a second load rewrites nothing, that a
 * missing relative entry fails, and that each library name is loaded once per process.
 */
package com.dorvador.ofd.nativ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each list line uses a different form the loader reads: a # line, a > line naming a zip that
	 * holds b, a : line naming b itself, an @ line with an absolute path to c (which is never
	 * packed), a plain name, and a name with no file behind it. The prefix p keeps library names
	 * apart between tests, because a name already loaded is skipped later.
	 */
	private Map<String, byte[]> libs(File dir, String base, String list, String p) throws Exception {
		Fixture.gcc(dir, p + "a.so", p + "b.so", p + "c.so");
		Map<String, byte[]> m = Fixture.entries();
		m.put(base + list, Fixture.bytes("# order matters\n>" + p + "b.zip\n:" + p + "b.so\n@"
				+ new File(dir, p + "c.so").getAbsolutePath() + "\n" + p + "a.so\nmissing.so\n"));
		m.put(base + p + "b.zip", Fixture.zip(p + "b.so", FileUtils.readFileToByteArray(new File(dir, p + "b.so"))));
		m.put(base + p + "a.so", FileUtils.readFileToByteArray(new File(dir, p + "a.so")));
		return m;
	}

	@Test
	public void loadFromJarCopiesBesideTheJar() throws Exception {
		File dir = tmp.getRoot();
		String base = Fixture.PKG + "share/" + NativeLoader.folder() + "/";
		File jar = Fixture.pack(new File(dir, "app/probe.jar"), libs(dir, base, "list.txt", "libjar"));

		String out = NativeLoader.load(Fixture.probeIn(jar));

		// The returned folder is share/<folder()> beside the jar, where a and b were copied, while
		// c is mapped from its absolute path.
		File share = new File(jar.getParentFile(), "share/" + NativeLoader.folder());
		assertEquals(share.getCanonicalPath(), out);
		assertTrue(Fixture.mapped(new File(share, "libjara.so")));
		assertTrue(Fixture.mapped(new File(share, "libjarb.so")));
		assertTrue(Fixture.mapped(new File(dir, "libjarc.so")));
		// a second load writes nothing over the libraries already mapped
		for (String n : new String[] { "libjara.so", "libjarb.so" }) {
			// An old timestamp that survives the second load shows the files were not written
			// again.
			new File(share, n).setLastModified(1000);
		}
		NativeLoader.load(Fixture.probeIn(jar));
		assertEquals(1000, new File(share, "libjara.so").lastModified());
		assertEquals(1000, new File(share, "libjarb.so").lastModified());
	}

	@Test
	public void loadFromClassesFolderInPlace() throws Exception {
		File dir = tmp.getRoot();
		String base = Fixture.PKG + "native/" + NativeLoader.folder() + "/";
		File classes = Fixture.pack(new File(dir, "classes"), libs(dir, base, "deps.txt", "libdir"));

		// The folder and list names are passed explicitly here and must match the base used when
		// packing.
		String out = NativeLoader.load(Fixture.probeIn(classes), "native", "deps.txt");

		File share = new File(classes, base);
		assertEquals(share.getCanonicalPath(), out);
		assertTrue(Fixture.mapped(new File(share, "libdira.so")));
		assertTrue(Fixture.mapped(new File(share, "libdirb.so")));
		assertTrue(Fixture.mapped(new File(dir, "libdirc.so")));
	}

	@Test
	public void targetPropertyAndRandomFolder() throws Exception {
		File dir = tmp.newFolder("target");
		String base = Fixture.PKG + "share/" + NativeLoader.folder() + "/";
		Map<String, byte[]> m = Fixture.entries();
		m.put(base + "list.txt", Fixture.bytes("\n"));
		File jar = Fixture.pack(new File(tmp.getRoot(), "probe.jar"), m);
		// Both properties are cleared in finally so that later tests load without them.
		System.setProperty(NativeLoader.NATIVE_DIR, dir.getPath());
		System.setProperty(NativeLoader.NATIVE_RAND, "true");
		try {
			File out = new File(NativeLoader.load(Fixture.probeIn(jar)));
			assertEquals(dir.getCanonicalFile(), out.getParentFile().getParentFile().getParentFile().getParentFile());
			assertTrue(out.isDirectory());
		} finally {
			System.clearProperty(NativeLoader.NATIVE_DIR);
			System.clearProperty(NativeLoader.NATIVE_RAND);
		}
	}

	@Test
	public void secondLoadIntoNewRandomFolder() throws Exception {
		File dir = tmp.getRoot();
		String base = Fixture.PKG + "share/" + NativeLoader.folder() + "/";
		File jar = Fixture.pack(new File(dir, "rand.jar"), libs(dir, base, "list.txt", "librnd"));
		System.setProperty(NativeLoader.NATIVE_DIR, tmp.newFolder("rand").getPath());
		System.setProperty(NativeLoader.NATIVE_RAND, "true");
		try {
			String first = NativeLoader.load(Fixture.probeIn(jar));
			String second = NativeLoader.load(Fixture.probeIn(jar));
			// With NATIVE_RAND set, each load picks a new folder, so the two returned paths
			// differ.
			assertFalse(first.equals(second));
			assertTrue(Fixture.mapped(new File(first, "librnda.so")));
			assertTrue(Fixture.mapped(new File(first, "librndb.so")));
		} finally {
			System.clearProperty(NativeLoader.NATIVE_DIR);
			System.clearProperty(NativeLoader.NATIVE_RAND);
		}
	}

	@Test
	public void missingRelativeLibraryFails() throws Exception {
		String base = Fixture.PKG + "share/" + NativeLoader.folder() + "/";
		Map<String, byte[]> m = Fixture.entries();
		m.put(base + "list.txt", Fixture.bytes(":none.so\n"));
		try {
			NativeLoader.load(Fixture.probeIn(Fixture.pack(tmp.newFolder("classes"), m)));
			fail();
		} catch (IOException e) {
			// A : line whose file is absent fails with an IOException wrapping
			// FileNotFoundException, while the plain missing.so line in libs is passed over.
			assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
		}
	}

	@Test
	public void libraryLoadedOnceByName() throws Throwable {
		File dir = tmp.getRoot();
		Fixture.gcc(dir, "libonce.so");
		NativeLoader.load(new File(dir, "libonce.so"));
		// same name elsewhere is skipped, even though it is no library at all
		File other = new File(tmp.newFolder("other"), "libonce.so");
		FileUtils.writeStringToFile(other, "not a library", "UTF-8");
		NativeLoader.load(other);
		assertTrue(Fixture.mapped(new File(dir, "libonce.so")));
		assertFalse(Fixture.mapped(other));
		File bad = new File(dir, "libbad.so");
		FileUtils.writeStringToFile(bad, "not a library", "UTF-8");
		try {
			NativeLoader.load(bad);
			fail();
		} catch (UnsatisfiedLinkError e) {
			// a new name goes to System.load
		}
	}
}
