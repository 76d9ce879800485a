/*
 * Runs small /bin/sh scripts through Command to fix its contract. runAndWait returns the exit
 * code. execute passes stdout and stderr lines to an Echo, trimmed and lowercased, and throws
 * TimeoutException once the given milliseconds pass. With no Echo, execute still drains large
 * output. A missing path and a non-executable file raise different IOExceptions.
 */
package com.dorvador.ofd.nativ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandTest {

	private static final String SH = "/bin/sh";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runAndWaitGivesExitCode() throws Exception {
		assertEquals(3, Command.runAndWait(SH, "-c", "exit 3"));
	}

	@Test
	public void executeEchoesTrimmedLowercaseLines() throws Exception {
		// Echo may still be called after execute returns, so the list is thread-safe and the loop
		// below polls for up to 50 × 20 ms = 1 s until both lines are in.
		final List<String> lines = new CopyOnWriteArrayList<String>();
		int code = Command.execute(SH, Arrays.asList("-c", "echo '  Hello World '; echo ERR >&2"), 5000,
				new Command.Echo() {
					public void line(String line) {
						lines.add(line);
					}
				});
		assertEquals(0, code);
		for (int i = 0; i < 50 && lines.size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("hello world", "err"), lines);
	}

	@Test(expected = TimeoutException.class)
	public void executeTimesOut() throws Exception {
		Command.execute(SH, Arrays.asList("-c", "sleep 5"), 200, null);
	}

	@Test(timeout = 20000)
	public void executeWithoutEchoDoesNotBlockOnMuchOutput() throws Exception {
		assertEquals(0, Command.execute(SH, Arrays.asList("-c", "head -c 1000000 /dev/zero"), -1, null));
	}

	@Test
	public void missingOrNotExecutable() throws Exception {
		try {
			Command.runAndWait(new File(tmp.getRoot(), "none").getPath());
			fail();
		} catch (FileNotFoundException e) {
			// expected
		}
		try {
			// The file exists but has no execute bit, so the test expects an IOException carrying
			// this message rather than the FileNotFoundException of a missing path.
			Command.runAndWait(tmp.newFile("plain").getPath());
			fail();
		} catch (IOException e) {
			assertEquals("Application can not execute", e.getMessage());
		}
	}
}
