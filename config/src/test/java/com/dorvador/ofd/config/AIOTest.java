/*
 * Checks that AIO finds the service file in the folder named by the PATH_KEY system property and
 * the node file in the folder named by DOCKER_KEY, and that both stay readable as configurations.
 */
package com.dorvador.ofd.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serviceThroughAioPathNodeThroughCfgDir() throws Exception {
		File aio = tmp.newFolder("aio");
		File docker = tmp.newFolder("docker");
		File service = new File(aio, AIO.NAME_SERVICE);
		File node = new File(docker, AIO.NAME_NODE);
		// Both files are INI text, so their values are read as section.key or through a subset of
		// the section.
		FileUtils.writeStringToFile(service, "[server]\nhost = 10.0.0.1\n", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(node, "[node]\nid = 7\n", StandardCharsets.UTF_8);
		// each one is found once, at its first call
		System.setProperty(AIO.PATH_KEY, aio.getAbsolutePath());
		try {
			assertEquals(service.toURI().toURL(), AIO.service().url());
		} finally {
			System.clearProperty(AIO.PATH_KEY);
		}
		System.setProperty(AIO.DOCKER_KEY, docker.getAbsolutePath());
		try {
			assertEquals(node.toURI().toURL(), AIO.node().url());
		} finally {
			System.clearProperty(AIO.DOCKER_KEY);
		}
		// Both properties are cleared by now, so these lookups pass only if the earlier results
		// are kept.
		assertEquals("10.0.0.1", AIO.service().cfg().value("server.host"));
		assertEquals(7, AIO.node().cfg().subset("node").intValue("id"));
	}
}
