/*
 * Loads the native libraries named in a per-platform list file into the JVM. The static block
 * picks a "platform/bits" folder from OS, and load reads "share/<folder>/list.txt" and acts on
 * each line: it unzips archives, loads files, or extracts libraries and then loads them. When the
 * class comes from a jar, or its location is unknown, resources are copied to disk under a root
 * chosen from system properties. When it comes from a directory, files are used in place. The
 * shared loaded set stops a file name from being passed to System.load twice or from being
 * overwritten once loaded.
 */
package com.dorvador.ofd.nativ;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeLoader {
	
	private static Logger log = LoggerFactory.getLogger(NativeLoader.class);
	
	private static final String BASE = "share";

	private static final String LIST_FILE = "list.txt";

	public static final String NATIVE_DIR = "sw.native.target";
	
	public static final String NATIVE_RAND = "sw.native.rand";
	
	/**
	 * Keyed by bare file name, so libraries with one name in two folders count as one.
	 */
	private static Set<String> loaded = new HashSet<String>();

	/**
	 * Stays null when none of the platform checks match, and folder() then returns null.
	 */
	private static String sub = null;

	static {
		// Windows is tested before architecture, and architecture before Linux, so 64-bit ARM
		// Linux gives "arm/64" and 64-bit x86 Linux gives "linux/64". Mac on x86 matches none of
		// the checks.
		String platform = null;
		String bits = OS.isX64() ? "64" : "32";
		if (OS.isWindows()) {
			platform = "win";
		} else if (OS.isArm()) {
			platform = "arm";
		} else if (OS.isMips()) {
			platform = "mips";
		} else if (OS.isAlpha()) {
			platform = "alpha";
		} else if (OS.isLinux()) {
			platform = "linux";
		}
		if (platform == null) {
			log.error("OS is unsupported");
		} else {
			sub = platform + "/" + bits;
		}
	}
	
	public static String folder() {
		return sub;
	}

	/**
	 * Returns trimmed lines, dropping blank lines and those starting with "#". Null input gives an
	 * empty list, and a read error is logged and also gives an empty list.
	 */
	private static List<String> readList(InputStream in) {
		if (in == null) {
			return Collections.emptyList();
		}
		List<String> list = new ArrayList<String>();
		try {
			List<String> lines = IOUtils.readLines(new AutoCloseInputStream(in),
					"UTF-8");
			for (String line : lines) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}	
				list.add(line);
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return list;
	}
	
	public static String load(Class<?> c) throws IOException {
		return load(c, BASE, LIST_FILE);
	}
	
	/**
	 * List line prefixes: ">" names a zip to unpack into the target folder, ":" a file in that
	 * folder to load, and "@" an absolute path to load. Any other line is a resource to extract
	 * and then load. A non-IOException failure from loading is wrapped and stops the run. Returns
	 * the folder's canonical path.
	 */
	public static String load(Class<?> cls, String share, String list) throws IOException {
		File jar = JarUtils.findJarPath(cls);
		if (jar == null || jar.isFile()) { 
			log.debug("Library in jar");
			String target = System.getProperty(NATIVE_DIR);
			String rand = System.getProperty(NATIVE_RAND);
			File root = null;
			// "tmpdir" selects the system temp folder and any other value is a path. When the
			// property is unset, the jar's folder is used, or the temp folder if the location is
			// unknown. A "true" value of NATIVE_RAND adds a fresh UUID folder.
			if (target != null) {
				if ("tmpdir".equalsIgnoreCase(target)) {
					root = FileUtils.getTempDirectory();
				} else {
					root = new File(target);
				}
			} else {
			    if (jar == null) {
			        root = FileUtils.getTempDirectory();
			    } else {
			        root = jar.getParentFile();
			    }
			}
			if (Boolean.valueOf(rand)) {
				root = new File(root, UUID.randomUUID().toString());
			}
			String base = share + "/" + sub + "/";
			String name = base + list;
			// Example: root /opt and sub "linux/64" give the name "share/linux/64/list.txt" and
			// the target folder /opt/share/linux/64.
			File out = new File(root, name).getParentFile();
			out.mkdirs();
			// name has no leading slash, so the list is looked up under the class's package.
			List<String> lines = readList(cls.getResourceAsStream(name));
			log.debug("Depend {} in {}, target to {}", lines.toString(), base, out.getAbsolutePath());
			for (String line : lines) {
				if (line.startsWith(">")) {
					String ln = line.substring(1);
					log.info("Unzip {}", ln);
					InputStream is = cls.getResourceAsStream(base + ln);
					if (is == null) {
						log.warn("Not found resource {} in {}", ln, base);
						continue;
					}
					extractZIP(out, is);
				} else if (line.startsWith(":")) {
					String ln = line.substring(1);
					log.info("Load relative {}", ln);
					File file = new File(out, ln);
					try {
						load(file);
					} catch (Throwable e) {
						throw new IOException(e);
					}
				} else if (line.startsWith("@")) {
					String ln = line.substring(1);
					log.info("Load absolute {}", ln);
					File file = new File(ln);
					try {
						load(file);
					} catch (Throwable e) {
						throw new IOException(e);
					}
				} else {
					log.info("Extract and load {}", line);
					File file = new File(out, line);
					InputStream is = cls.getResourceAsStream(base + line);
					if (is == null) {
						log.warn("Not found library {} in {}", line, base);
						continue;
					}
					try {
						// A library this JVM already mapped is not written over: that would crash it.
						// A folder new to this load still gets its copy.
						if (!loaded.contains(file.getName()) || !file.exists()) {
							FileUtils.copyInputStreamToFile(is, file);
						}
						load(file);
					} catch(IOException ex) {
						// IOException, including FileNotFoundException from load, only logs and
						// moves on to the next line.
						log.warn("Load {} failed : {}", line, ex.getMessage());
					} catch (Throwable e) {
						throw new IOException(e);
					} finally {
						IOUtils.closeQuietly(is);
					}
				}
			}
			
			return out.getCanonicalPath();
			
		} else {

			log.debug("Library in directory");
			// Reads the list from the package folder under the class directory and loads files
			// there without copying them. A missing list file throws.
			String path = cls.getPackage().getName();
			File file = new File(jar, path.replace(".", "/") + 
					"/" + share + "/" + sub + "/" + list);
			List<String> lines = readList(FileUtils.openInputStream(file));
			File out = file.getParentFile();
			for (String line : lines) {
				if (line.startsWith(">")) {
					String ln = line.substring(1);
					extractZIP(out, FileUtils.openInputStream(new File(out, ln)));
				} else if (line.startsWith(":")) {
					String ln = line.substring(1);
					log.info("Load relative {}", ln);
					File lib = new File(out, ln);
					try {
						load(lib);
					} catch (Throwable e) {
						throw new IOException(e);
					}
				} else if (line.startsWith("@")) {
					String ln = line.substring(1);
					log.info("Load absolute {}", ln);
					File lib = new File(ln);
					try {
						load(lib);
					} catch (Throwable e) {
						throw new IOException(e);
					}
				} else {
					File f = new File(out, line);
					try {
						load(f);
					} catch(IOException ex) {
						log.warn("Load " + line + " failed : ", ex);
					} catch (Throwable e) {
						throw new IOException(e);
					}
				}
			}
			return out.getCanonicalPath();
		} 
		
	}

	public static void extractZIP(File out, InputStream is) throws IOException {
		try {
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String en = entry.getName();
				// Directory entries are skipped because openOutputStream creates the parent
				// folders, and so are libraries already loaded and already there. The input is
				// closed even on failure.
				if (!entry.isDirectory()
						&& !(loaded.contains(new File(en).getName()) && new File(out, en).exists())) {
					OutputStream os = FileUtils.openOutputStream(new File(out,
							en));
					try {
						IOUtils.copy(zis, os);
					} finally {
						IOUtils.closeQuietly(os);
					}
				}
			}
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
	
	/**
	 * The name is recorded before System.load runs, so if loading fails, later calls with the same
	 * name skip it. A missing file throws FileNotFoundException.
	 */
	public static void load(File file) throws Throwable {
		if (file != null && file.exists()) {
			String path = file.getAbsolutePath();			
			if (loaded.add(file.getName())) {
				log.debug("Load file {}", file.getName());
				System.load(path);
			} else {
				log.debug("File {} already loaded", file.getName());
			}
		} else {
			throw new FileNotFoundException(file + " is not exists");
		}
	}

}
