/*
 * Detects the OS type, the CPU architecture and the JVM's bitness once, from system properties,
 * when the class loads. It exposes them as int codes and boolean tests, and name turns a code into
 * a short label. NativeLoader uses these tests to pick its native folder. main prints system
 * properties, environment variables or the detected values.
 */
package com.dorvador.ofd.nativ;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作系统属性类
 */
public class OS {
	
	private static Logger log = LoggerFactory.getLogger(OS.class);
	
	private static final int TYPE_WIN = 201;
	private static final int TYPE_LINUX = 202;
	private static final int TYPE_MAC = 203;
	
	private static final int ARCH_X86 = 100;
	private static final int ARCH_MIPS = 101;
	private static final int ARCH_ARM = 102;
	private static final int ARCH_ALPHA = 103;
	
	private static final int BIT_X86 = 1;
	private static final int BIT_X64 = 2;
	
	// Operate System
	private static int type;
	private static int arch;
	/**
	 * Stays 0 until the static block sets it, which is how the os.arch fallback knows to run.
	 */
	private static int bit;
	
	/**
	 * One map serves all three code families, since their values (1-2, 100-103, 201-203) do not
	 * overlap.
	 */
	private static Map<Integer, String> names = new HashMap<Integer, String>();
	
	static {
		String osName = System.getProperty("os.name").toLowerCase();
		String archName = System.getProperty("os.arch").toLowerCase();

		log.debug("OS Name is {}", osName);
		log.debug("OS Arch is {}", archName);
		
		// Any other OS leaves type at 0, so every isWindows/isLinux/isMac test is false and
		// name(type()) returns null.
		if (osName.contains("windows")) {
			type = TYPE_WIN;
		} else if (osName.contains("linux")) {
			type = TYPE_LINUX;
		} else if (osName.contains("mac")) {
			type = TYPE_MAC;
		} 
		
		// The JVM's data model is preferred to os.arch, since a 32-bit JVM can run on a 64-bit OS.
		// An unparsable value leaves bit at 0.
		String dataModel = System.getProperty("sun.arch.data.model");
		if (dataModel != null) {
			try {
				int v = Integer.parseInt(dataModel);
				if (v == 64) {
					bit = BIT_X64;
				} else {
					bit = BIT_X86;
				}
			} catch(Exception ex) {}
		}
		
		if (bit == 0) {
			if (archName.contains("64")) {
				bit = BIT_X64;
			} else {
				bit = BIT_X86;
			}
		}
		
		// MIPS is tested first, and anything matching no test counts as x86. For example,
		// "aarch64" gives ARM.
		if (archName.contains("mips")) {
			arch = ARCH_MIPS;
		} else if (archName.contains("arm") || archName.contains("aarch")) {
			arch = ARCH_ARM;
		} else if (archName.contains("alpha") || archName.contains("sw")) {
            arch = ARCH_ALPHA;
        }  else {
            arch = ARCH_X86;
        } 

		names.put(BIT_X86, "32");
		names.put(BIT_X64, "64");

		names.put(ARCH_X86, "x86");
		names.put(ARCH_MIPS, "mips");
		names.put(ARCH_ARM, "arm");
		names.put(ARCH_ALPHA, "alpha");
		
		names.put(TYPE_WIN, "win");
		names.put(TYPE_LINUX, "linux");
		names.put(TYPE_MAC, "mac");
	}
	
	public static int type() {
		return type;
	}

	public static int arch() {
		return arch;
	}

	public static int bit() {
		return bit;
	}

	public static boolean isWindows() {
		return type == TYPE_WIN;
	}

	public static boolean isLinux() {
		return type == TYPE_LINUX;
	}

	public static boolean isMac() {
		return type == TYPE_MAC;
	}

	public static boolean isX64() {
		return bit == BIT_X64;
	}

	public static boolean isX86() {
		return bit == BIT_X86;
	}

	public static boolean isMips() {
		return arch == ARCH_MIPS;
	}

	public static boolean isArm() {
		return arch == ARCH_ARM;
	}
	
	public static boolean isAlpha() {
		return arch == ARCH_ALPHA;
	}
	
	/**
	 * Returns the part of the runtime name before the first "@", which is commonly the process id,
	 * or the whole name if there is no "@".
	 */
	public static String vmid() {
		String name = ManagementFactory.getRuntimeMXBean()
				.getName();
		int index = name.indexOf("@");
		if (index == -1) {
			return name;
		}
		return name.substring(0, index);
	}
	
	public static String name(int v) {
		return names.get(v);
	}
	
	/**
	 * "p" lists system properties, "e" lists environment variables, no arguments prints the pid
	 * and detected names, and any other argument prints nothing.
	 */
	public static void main(String[] args) {
		if (args != null && args.length > 0) {
			String mode = args[0];
			if ("p".equals(mode)) {
				Properties cfg = System.getProperties();
				System.out.println("=== Property ===");
				for (Object o : cfg.keySet()) {
					String key = (String) o;
					String val = cfg.getProperty(key);
					System.out.println(key + " = " + val);
				}
			} else if ("e".equals(mode)) {
				System.out.println("=== Env ===");
				Map<String, String> env = System.getenv();
				for (String key : env.keySet()) {
					String val = env.get(key);
					System.out.println(key + " = " + val);
				}
			}
		} else {
			System.out.println("PID: " + vmid());
			System.out.println("Arch: " + OS.name(OS.arch()));
			System.out.println("Type: " + OS.name(OS.type()));
			System.out.println("Bit: " + OS.name(OS.bit()));
		}
	}

}
