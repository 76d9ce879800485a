/*
 * Checks the OS flags against the JVM's own properties. It also checks that OS.main prints
 * properties for p, the environment for e, a summary when given no argument, and nothing for any
 * other argument.
 */
package com.dorvador.ofd.nativ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class OSTest {

	@Test
	public void factsOfThisMachine() throws Exception {
		String arch = System.getProperty("os.arch");
		// Any arch name containing aarch or arm counts as ARM; 64-bit is taken from
		// sun.arch.data.model.
		boolean arm = arch.contains("aarch") || arch.contains("arm");
		boolean x64 = "64".equals(System.getProperty("sun.arch.data.model"));
		assertEquals(System.getProperty("os.name").toLowerCase().contains("linux"), OS.isLinux());
		assertEquals(x64, OS.isX64());
		assertEquals(arm, OS.isArm());
		assertEquals(arm ? "arm" : "x86", OS.name(OS.arch()));
		if (OS.isLinux() && x64) {
			assertEquals(arm ? "arm/64" : "linux/64", NativeLoader.folder());
			// On Linux /proc/self links to the folder named by this process id, so vmid is
			// expected to be that id.
			assertEquals(new File("/proc/self").getCanonicalFile().getName(), OS.vmid());
		}
	}

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// main prints to System.out, so System.out is swapped for a buffer and restored in finally
		// even if main throws.
		System.setOut(new PrintStream(bos, true));
		try {
			OS.main(args);
		} finally {
			System.setOut(old);
		}
		return bos.toString();
	}

	@Test
	public void mainPrintsPropertiesEnvOrSummary() {
		String p = run("p");
		assertTrue(p.startsWith("=== Property ==="));
		assertTrue(p.contains("os.arch = " + System.getProperty("os.arch")));
		String e = run("e");
		assertTrue(e.startsWith("=== Env ==="));
		assertTrue(e.contains("PATH = " + System.getenv("PATH")));
		String s = run();
		assertTrue(s.contains("PID: " + OS.vmid()));
		assertTrue(s.contains("Type: " + OS.name(OS.type())));
		assertTrue(s.contains("Bit: " + (OS.isX64() ? "64" : "32")));
		assertEquals("", run("x"));
	}
}
