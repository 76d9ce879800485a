/*
 * Tests Finder.find, which turns a config name into a URL by trying several places: an absolute
 * path, the work and home folders, the folder holding a class's jar, and resources inside that
 * jar. It returns null when nothing matches. Finder.findAt is tested against a single folder. The
 * first test changes user.dir and user.home and restores them in its finally block.
 */
package com.dorvador.ofd.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FinderTest {

	/** Loaded from a built jar by a loader of its own, so its code source is that jar. */
	public static class Probe {
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(File dir, String name) throws Exception {
		File f = new File(dir, name);
		// Each file holds its own name as content; only URLs are compared.
		FileUtils.writeStringToFile(f, name, StandardCharsets.UTF_8);
		return f;
	}

	private static URL url(File f) throws Exception {
		return f.toURI().toURL();
	}

	@Test
	public void findOverItsLocations() throws Exception {
		File work = tmp.newFolder("work");
		File home = tmp.newFolder("home");
		String userDir = System.getProperty("user.dir");
		String userHome = System.getProperty("user.home");
		// Pointing both properties at fresh temp folders keeps real user files from matching.
		System.setProperty("user.dir", work.getPath());
		System.setProperty("user.home", home.getPath());
		try {
			// absolute path
			File abs = file(tmp.getRoot(), "abs.ini");
			assertEquals(url(abs), Finder.find(abs.getAbsolutePath(), FinderTest.class));
			// the user home, then the work dir before it; a relative path falls back to the file name
			File inHome = file(home, "a.ini");
			assertEquals(url(inHome), Finder.find("AIOCfg/a.ini", FinderTest.class));
			File inWork = file(work, "AIOCfg/a.ini");
			// With both copies present, the default search returns the work copy, while USER_HOME
			// alone still returns the home copy.
			assertEquals(url(inWork), Finder.find("AIOCfg/a.ini", FinderTest.class, Finder.DEFAULT));
			assertEquals(url(inHome), Finder.find("AIOCfg/a.ini", FinderTest.class, Finder.Loc.USER_HOME));

			// the jar's folder, then the resources beside the class in the jar
			File jar = new File(tmp.newFolder("app"), "probe.jar");
			String probe = Probe.class.getName().replace('.', '/') + ".class";
			JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
			jos.putNextEntry(new ZipEntry(probe));
			jos.write(IOUtils.toByteArray(FinderTest.class.getResourceAsStream("/" + probe)));
			jos.putNextEntry(new ZipEntry("com/dorvador/ofd/config/AIOCfg/b.ini"));
			jos.write("b".getBytes(StandardCharsets.UTF_8));
			jos.close();
			// A null parent loader stops delegation, so Probe is defined from the jar instead of
			// the test classpath.
			Class<?> c = new URLClassLoader(new URL[] { url(jar) }, null).loadClass(Probe.class.getName());
			URL inJar = Finder.find("AIOCfg/b.ini", c);
			assertEquals("jar:" + url(jar) + "!/com/dorvador/ofd/config/AIOCfg/b.ini", inJar.toString());
			File inJarDir = file(jar.getParentFile(), "b.ini");
			assertEquals(url(inJarDir), Finder.find("AIOCfg/b.ini", c));

			assertNull(Finder.find("AIOCfg/none.ini", c));
		} finally {
			System.setProperty("user.dir", userDir);
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	public void findAtFolderFallsBackToFileName() throws Exception {
		File dir = tmp.getRoot();
		File f = file(dir, "x.ini");
		// The leading backslash and doubled slashes still resolve to dir/x.ini through the
		// file-name fallback.
		assertEquals(url(f), Finder.findAt("\\AIOCfg//x.ini", dir));
		File deep = file(dir, "AIOCfg/x.ini");
		// Once dir/AIOCfg/x.ini exists, the full relative path wins over the bare name.
		assertEquals(url(deep), Finder.findAt("AIOCfg/x.ini", dir));
		assertNull(Finder.findAt("y.ini", dir));
		// Blank names and a null folder return null rather than throwing.
		assertNull(Finder.findAt(" ", dir));
		assertNull(Finder.findAt("x.ini", null));
	}
}
