/*
 * Finds the jar file or class directory a class was loaded from and copies resources from it onto
 * disk. findJarPath turns the class's code-source URL into an existing File, and every other
 * public method branches on whether that File is a jar or a directory. From a jar, resources are
 * written into a folder beside the jar named after the jar minus its extension, and streams are
 * then opened on those copies. From a directory, resources are read in place. extractNewest
 * chooses among copies of one resource that carry numeric suffixes such as "lib.so.3", comparing
 * jar entries with files already on disk.
 */
package com.dorvador.ofd.nativ;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarUtils {
	
	private static Logger log = LoggerFactory.getLogger(JarUtils.class);
	
	/**
	 * Returns the folder holding the jar, or the class directory itself when the code source is a
	 * directory, and null when findJarPath finds nothing.
	 */
	public static File findJarDir(Class<?> c) {
		File file = findJarPath(c);
		if (file != null && !file.isDirectory()) {
			return file.getParentFile();
		}
		return file;
	}
	
	public static File findJarPath(Class<?> c) {
		URL url = null;
		try {
			// If the domain has no code source this throws, and the URL of the class's own .class
			// resource is used instead.
			url = c.getProtectionDomain().getCodeSource().getLocation();
		} catch (Exception ex) {
			log.warn(ex.getMessage());
			url = c.getResource(c.getSimpleName() + ".class");
		}
		if (url != null) {

			String ext = url.toExternalForm();
			// Strips the class's own path from a class-file URL, for example
			// "jar:file:/opt/app.jar!/com/x/Y.class" becomes "file:/opt/app.jar" and
			// "file:/opt/classes/com/x/Y.class" becomes "file:/opt/classes".
			if (!ext.endsWith(".jar")) {
				String suffix = "/" + c.getName().replace('.', '/') + ".class";
				ext = ext.replace(suffix, "");
				if (ext.startsWith("jar:") && ext.endsWith(".jar!")) {
					ext = ext.substring(4, ext.lastIndexOf("!"));
				}
			}

			try {
				url = new URL(ext);
				log.debug("URL = {}", url);
				File file = null;
				try {
					// toURI decodes escapes such as %20; if that conversion fails, the raw URL
					// path is used as it stands.
					file = new File(url.toURI());
				} catch(Exception ex) {
					log.warn(ex.getMessage());
					file = new File(url.getPath());
				}
				// A location that does not exist yields null, which every caller treats as
				// "location unknown".
				if (!file.exists()) {
					return null;
				}
				return file;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return null;
		
	}
	
	public static InputStream extract(Class<?> c, String path) throws IOException {
		return extract(c, path, null, false);
	}
	
	/**
	 * path goes to Class.getResourceAsStream, so it is relative to the class's package unless it
	 * starts with "/". Only its last segment names the copy: jar /opt/app.jar, sub "lib" and path
	 * "/native/a.dll" give /opt/app/lib/a.dll. Without replace, an existing copy is kept.
	 */
	public static InputStream extract(Class<?> c, String path, String sub, boolean replace) throws IOException {
		if (c == null || path == null) {
			return null;
		}
		File jar = findJarPath(c);
		if (jar == null) {
			return null;
		}
		if (jar.isFile()) {
			String name = jar.getName();
			int i = name.lastIndexOf(".");
			if (i != -1) {
				name = name.substring(0, i);
			}
			File dir = new File(jar.getParentFile(), name);
			if (sub != null && sub.length() > 0) {
				dir = new File(dir, sub);
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fn = path;
			int k = fn.lastIndexOf("/");
			if (k != -1) {
				fn = fn.substring(k + 1);
			}
			File file = new File(dir, fn);
			// When the resource is missing and no copy exists, nothing is written and
			// openInputStream below throws FileNotFoundException.
			if (replace || !file.exists()) {
				InputStream is = c.getResourceAsStream(path);
				if (is != null) {
					OutputStream os = null;
					try {
						os = FileUtils.openOutputStream(file);
						IOUtils.copy(is, os);
					} finally {
						IOUtils.closeQuietly(is);
						IOUtils.closeQuietly(os);
					}
				}
			}
			return FileUtils.openInputStream(file);
		} else {
			// A class directory is read directly, so sub and replace have no effect.
			return c.getResourceAsStream(path);
		}
	}
	
	/**
	 * Version rule: the plain entry counts as version 0 and "name.N" as version N. Example: the
	 * jar holds lib.so.2 and lib.so.5 and the folder holds lib.so.3, so 5 > 3, lib.so.5 is copied,
	 * and a stream on folder/lib.so.5 is returned. The result is null when neither side has any
	 * version.
	 */
	public static InputStream extractNewest(Class<?> c, String target, String path) throws IOException {
		if (c == null || path == null) {
			return null;
		}
		File jar = findJarPath(c);
		if (jar == null) {
			return null;
		}
		String separator = ".";
		// Resolved like getResourceAsStream but without a leading slash, so it can be matched
		// against jar entry names.
		path = resolveName(c, path);
		String parent = null;
		String baseName = path;
		int index = path.lastIndexOf("/");
		if (index > 0) {
			parent = path.substring(0, index);
			baseName = path.substring(index + 1);
		}
		long last = -1;
		File dir = null;
		if (jar.isFile()) {
			String name = jar.getName();
			int i = name.lastIndexOf(".");
			if (i != -1) {
				name = name.substring(0, i);
			}
			if (target != null && target.trim().length() > 0) {
				name = name + "/" + target;
			}
			// The copy is flat in this folder; the resource's own parent folders are not
			// recreated.
			dir = new File(jar.getParentFile(), name);
			JarFile jf = new JarFile(jar, false);
			try {
				long jarLast = findNewestInJar(jf, separator, path);
				long dirLast = findNewestInDir(dir, separator, baseName);
				// A tie goes to the disk copy, so an equal version is not written again.
				if (jarLast > dirLast) {
					String jen = path + (jarLast == 0 ? "" : separator + jarLast);
					JarEntry je = jf.getJarEntry(jen);
					InputStream is = jf.getInputStream(je);
					File file = new File(dir, baseName + (jarLast == 0 ? "" : separator + jarLast));
					OutputStream os = null;
					try {
						os = FileUtils.openOutputStream(file);
						IOUtils.copy(is, os);
					} finally {
						IOUtils.closeQuietly(is);
						IOUtils.closeQuietly(os);
					}
				}
				
				last = Math.max(jarLast, dirLast);
			} finally {
				jf.close();
			}
		} else {
			// For a class directory, versions are looked up in place under the resource's parent
			// folder and nothing is copied.
			dir = jar;
			if (parent != null) {
				dir = new File(jar, parent);
			}
			last = findNewestInDir(dir, separator, baseName);
		}
		if (last == -1) {
			return null;
		}
		if (last == 0) {
			return FileUtils.openInputStream(new File(dir, baseName));
		}
		return FileUtils.openInputStream(new File(dir, baseName + separator + last));
	}

	/**
	 * Example: class com.a.B and "x/y.so" give "com/a/x/y.so", while "/x/y.so" gives "x/y.so".
	 * Arrays use their component class.
	 */
	private static String resolveName(Class<?> c, String name) {
		if (name == null) {
			return null;
		}
		if (!name.startsWith("/")) {
			while (c.isArray()) {
				c = c.getComponentType();
			}
			String className = c.getName();
			int index = className.lastIndexOf('.');
			if (index != -1) {
				name = className.substring(0, index).replace('.', '/')
						+ "/" + name;
			}
		} else {
			name = name.substring(1);
		}
		return name;
	}

	/**
	 * Returns -1 when no entry matches, 0 when only the unsuffixed entry exists, and otherwise the
	 * largest numeric suffix.
	 */
	private static long findNewestInJar(JarFile jf, String separator, String path) {
		long last = -1;
		Enumeration<JarEntry> jes = jf.entries();
		while (jes.hasMoreElements()) {
			JarEntry je = jes.nextElement();
			String name = je.getName();
			if (!name.equals(path) && !name.startsWith(path + separator)) {
				continue;
			}
			int i = path.length();
			if (i != -1 && !name.equals(path)) {
				try {
					// Suffixes that are not numbers, such as "lib.so.bak" or "lib.so.1.2", fail to
					// parse and are ignored.
					last = Math.max(Integer.valueOf(name.substring(i + 1)), last);
				} catch(Exception ex) {}
			} else {
				last = Math.max(0, last);
			}
		}
		return last;
	}

	/**
	 * Applies the same matching and version rule as findNewestInJar to the regular files of dir. A
	 * missing or empty folder gives -1.
	 */
	private static long findNewestInDir(File dir, String separator, String baseName) {
		long last = -1;
		File[] fs = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isFile();
			}
		});
		if (fs == null || fs.length == 0) {
			return last;
		}
		for (File f : fs) {
			String name = f.getName();
			if (name.equals(baseName) || name.startsWith(baseName + separator)) {
				int i = baseName.length();
				if (i != -1 && !name.equals(baseName)) {
					try {
						last = Math.max(Integer.valueOf(name.substring(i + 1)), last);
					} catch(Exception ex) {}
				} else {
					last = Math.max(0, last);
				}
			}
		}
		return last;
	}
	
	/**
	 * Copies every entry under the source folder into out, keeping relative paths and overwriting
	 * existing files. source is relative to the jar or directory root, not to the class package.
	 * Example: source "/native/" and entry "native/win/a.dll" give out/win/a.dll.
	 */
	public static void extract(Class<?> c, String source, File out) throws IOException {
		if (!out.exists()) {
			out.mkdirs();
		}
		if (source.startsWith("/")) {
			source = source.substring(1);
		}
		if (source.endsWith("/")) {
			source = source.substring(0, source.length() - 1);
		}
		File jar = findJarPath(c);
		if (jar == null) {
			return;
		}
		if (jar.isFile()) {
			JarFile jf = new JarFile(jar, false);
			try {
				Enumeration<JarEntry> es = jf.entries();
				while (es.hasMoreElements()) {
					JarEntry je = es.nextElement();
					String name = je.getName();
					if (!name.startsWith(source + "/")) {
						continue;
					}
					name = name.substring(source.length() + 1);
					if (je.isDirectory()) {
						File dir = new File(out, name);
						dir.mkdirs();
					} else {
						File file = new File(out, name);
						File dir = file.getParentFile();
						if (!dir.exists()) {
							dir.mkdirs();
						}
						InputStream in = null;
						OutputStream os = null;
						try {
							in = jf.getInputStream(je);
							os = FileUtils.openOutputStream(file);
							IOUtils.copy(in, os);
						} finally {
							IOUtils.closeQuietly(in);
							IOUtils.closeQuietly(os);
						}
					}
				}
			} finally {
				jf.close();
			}
		} else {
			File dir = new File(jar, source);
			// A class directory is copied as a whole subtree.
			FileUtils.copyDirectory(dir, out);
		}
	}
}
