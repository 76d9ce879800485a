package com.dorvador.ofd.nativ;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/** Test inputs built at test time: a shared library, jars, class folders. */
final class Fixture {

	/** Loaded from a built jar or folder by a loader of its own, so its code source is that jar or folder. */
	public static class Probe {
	}

	static final String PKG = "com/dorvador/ofd/nativ/";

	static final String PROBE = Probe.class.getName().replace('.', '/') + ".class";

	static Map<String, byte[]> entries() throws IOException {
		Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
		m.put(PROBE, IOUtils.toByteArray(Fixture.class.getResourceAsStream("/" + PROBE)));
		return m;
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** A plain shared library built with gcc, copied under each of the given names. */
	static void gcc(File dir, String... names) throws Exception {
		File c = new File(dir, "probe.c");
		FileUtils.writeStringToFile(c, "int probe_value(void) { return 42; }\n", StandardCharsets.UTF_8);
		File so = new File(dir, "probe.so");
		Process p = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", so.getPath(), c.getPath())
				.inheritIO().start();
		assertEquals(0, p.waitFor());
		for (String n : names) {
			FileUtils.copyFile(so, new File(dir, n));
		}
	}

	static byte[] zip(String name, byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		zos.putNextEntry(new ZipEntry(name));
		zos.write(data);
		zos.close();
		return bos.toByteArray();
	}

	/** Writes the entries into a jar (name ends with .jar) or under a folder. */
	static File pack(File target, Map<String, byte[]> entries) throws IOException {
		if (target.getName().endsWith(".jar")) {
			target.getParentFile().mkdirs();
			JarOutputStream jos = new JarOutputStream(FileUtils.openOutputStream(target));
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				jos.putNextEntry(new ZipEntry(e.getKey()));
				jos.write(e.getValue());
			}
			jos.close();
		} else {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				OutputStream os = FileUtils.openOutputStream(new File(target, e.getKey()));
				os.write(e.getValue());
				os.close();
			}
		}
		return target;
	}

	static Class<?> probeIn(File jarOrDir) throws Exception {
		URL url = jarOrDir.toURI().toURL();
		return new URLClassLoader(new URL[] { url }, null).loadClass(Probe.class.getName());
	}

	/** Whether this process has the file mapped, that is, loaded. */
	static boolean mapped(File lib) throws IOException {
		return FileUtils.readFileToString(new File("/proc/self/maps"), StandardCharsets.UTF_8)
				.contains(lib.getCanonicalPath());
	}
}
