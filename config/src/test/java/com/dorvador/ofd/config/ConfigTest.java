/*
 * Exercises Config against temporary files: loading each Type by URL, File and stream under the
 * cache rules, typed getters with and without defaults, INI and YAML subsets, merging with key
 * renaming, wrapping Properties, and the text dump.
 */
package com.dorvador.ofd.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

	/**
	 * The INI and YAML texts hold the same data, so one loop can check both formats with the same
	 * keys.
	 */
	private static final String INI = "[server]\nhost = 10.0.0.1\nport = 8080\n[client]\nretry = true\n";
	private static final String YAML = "server:\n  host: 10.0.0.1\n  port: 8080\nclient:\n  retry: true\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
		return f;
	}

	@Test
	public void loadEveryTypeFromUrlFileAndStream() throws Exception {
		String[][] cases = {
			{ "DEFAULT", "a.properties", "server.port = 8080\n", "server.port" },
			{ "PROP", "b.properties", "server.port = 8080\n", "server.port" },
			{ "XML", "c.xml", "<cfg><server><port>8080</port></server></cfg>", "server.port" },
			{ "INI", "d.ini", INI, "server.port" },
			{ "YAML", "e.yaml", YAML, "server.port" },
		};
		for (String[] c : cases) {
			Config.Type type = Config.Type.valueOf(c[0]);
			File f = file(c[1], c[2]);
			Config byUrl = Config.load(f.toURI().toURL(), type);
			// One key, "server.port", works for every format: a dotted properties key, nested XML
			// elements under the root, an INI section with its key, and nested YAML maps.
			assertEquals(c[0], 8080, byUrl.intValue(c[3]));
			// the same URL and type again comes from the cache
			assertSame(c[0], byUrl, Config.load(f, type));
			// A stream load is parsed fresh each time, so it never matches the cached URL
			// instance.
			Config byStream = Config.load(new ByteArrayInputStream(c[2].getBytes(StandardCharsets.UTF_8)), type);
			assertEquals(c[0], "8080", byStream.value(c[3]));
			assertNotSame(byUrl, byStream);
		}
	}

	@Test
	public void valuesWithAndWithoutDefaults() throws Exception {
		// 9000000000 is above the int range, so it is read through longValue.
		Config c = Config.load(file("v.properties", "s = text\ni = 7\nl = 9000000000\nb = true\nd = 2.5\nlist = x,y\n"),
				Config.Type.PROP);
		assertEquals("text", c.value("s"));
		assertEquals(7, c.intValue("i"));
		assertEquals(9000000000L, c.longValue("l"));
		assertTrue(c.booleanValue("b"));
		assertEquals(2.5, c.doubleValue("d"), 0);
		// The comma is not treated as a list separator, so the value stays one element.
		assertEquals(Collections.singletonList("x,y"), c.listValue(String.class, "list"));
		assertEquals("def", c.value("none", "def"));
		assertEquals(3, c.intValue("none", 3));
		assertEquals(4L, c.longValue("none", 4L));
		assertTrue(c.booleanValue("none", true));
		assertEquals(1.5, c.doubleValue("none", 1.5), 0);
		try {
			c.value("none");
			fail();
		} catch (NoSuchElementException e) {
			// a missing key without default raises
		}
	}

	@Test
	public void subsetsOfIniAndYaml() throws Exception {
		for (Config c : Arrays.asList(Config.load(file("s.ini", INI), Config.Type.INI),
				Config.load(file("s.yaml", YAML), Config.Type.YAML))) {
			// Both formats list their top-level names in file order.
			assertEquals(Arrays.asList("server", "client"), Arrays.asList(c.subsetNames().toArray()));
			Config server = c.subset("server");
			assertEquals("10.0.0.1", server.value("host"));
			assertEquals(8080, server.intValue("port"));
			assertTrue(c.subset("client").booleanValue("retry"));
			try {
				server.value("retry");
				fail();
			} catch (NoSuchElementException e) {
				// the subset keeps raising on a missing key
			}
		}
		// A properties file has no sections, so subsetNames is empty.
		assertTrue(Config.load(file("s.properties", "a = 1\n"), Config.Type.PROP).subsetNames().isEmpty());
	}

	@Test
	public void mergeToWithKeyTransfer() throws Exception {
		Config c = Config.load(file("m.ini", INI), Config.Type.INI);
		Map<String, Boolean> flags = new HashMap<String, Boolean>();
		// Inside the client subset the key is just "retry", with no dot for the transfer to
		// change.
		c.subset("client").mergeTo(flags, Boolean.class, Config.PointToUnderLine);
		assertEquals(Collections.singletonMap("retry", true), flags);
		Map<String, String> all = new HashMap<String, String>();
		c.mergeTo(all, String.class, Config.PointToUnderLine);
		// Full keys such as "server.port" are renamed to "server_port" by PointToUnderLine.
		assertEquals("8080", all.get("server_port"));
		Properties p = new Properties();
		c.mergeTo(p, Config.PointToUnderLine);
		assertEquals("10.0.0.1", p.getProperty("server_host"));
		assertEquals("true", p.getProperty("client_retry"));
		Map<String, String> s = new HashMap<String, String>();
		Config.merge(Collections.singletonMap("k", "v"), s);
		assertEquals("v", s.get("k"));
	}

	@Test
	public void wrapAndToProperties() {
		Properties p = new Properties();
		p.setProperty("db_host", "localhost");
		p.setProperty("db_port", "5432");
		Config plain = Config.wrap(p, null);
		assertEquals("localhost", plain.value("db_host"));
		Config dotted = Config.wrap(p, Config.UnderLineToPoint);
		// UnderLineToPoint turns "db_port" into "db.port", so the wrapped keys also work as a "db"
		// subset.
		assertEquals(5432, dotted.intValue("db.port"));
		assertEquals("5432", dotted.subset("db").value("port"));
		// Renaming back with PointToUnderLine restores the original Properties exactly.
		assertEquals(p, dotted.toProperties(Config.PointToUnderLine));
		assertEquals("localhost", dotted.toProperties(null).getProperty("db.host"));
	}

	@Test
	public void dumpPropertySortsAndAligns() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("zz", 1);
		m.put("a", null);
		// The longest key has length 2, so "a" is padded to "a " before " = "; keys are sorted and
		// the null value prints as "null".
		assertEquals("a  = null\nzz = 1", Config.dumpProperty(m));
		// Custom separators replace " = " and the newline, while the padding of "a" still applies.
		assertEquals("a =null;zz=1", Config.dumpProperty(m, "=", ";"));
		assertTrue(Config.dumpSystemProperty().contains("java.version"));
	}
}
