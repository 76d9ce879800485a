/*
 * Checks the failures of API.Builder before any build succeeds. A missing input or root gives
 * IllegalStateException; a root without the properties file or a refused license gives
 * ApiException. A good build made afterwards must still work. Methods run in name order, so the
 * failed builds come first.
 */
package com.dorvador.ofd.api;

import com.dorvador.ofd.api.opt.Signature;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import java.io.File;

import static org.junit.Assert.*;

/**
 * Builds that fail before the first good one (own JVM: the launch state of API is static).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApiBuildTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void a_inputAndRootAreRequired() throws Exception {
        try {
            // With a root but no input, the check on input fails first.
            new API.Builder().root(ApiTest.ROOT).build();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Must set input", e.getMessage());
        }
        try {
            API.builder().input(tmp.newFile()).build();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Must set root once", e.getMessage());
        }
    }

    @Test
    public void b_failedBuildsThenRetry() throws Exception {
        File ofd = ApiTest.signedOfd(tmp.getRoot());
        try {
            // no rpc-api.properties there
            new API.Builder().root(tmp.getRoot()).input(ofd).build();
            fail();
        } catch (ApiException e) {
            // The error names rpc-api.properties, the file expected under the root.
            assertTrue(e.getMessage(), e.getMessage().contains("rpc-api.properties"));
        }
        try {
            new API.Builder().root(ApiTest.ROOT).input(ofd).license("product", tmp.newFile("a.lic")).build();
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("License refused"));
        }

        // The build succeeds after the failed ones, so those failures leave nothing that blocks a
        // retry.
        API api = new API.Builder().root(ApiTest.ROOT).input(ofd).build();
        assertEquals(1, (int) api.call(Signature.GetSignCount.OPERATE, Signature.Type.Sign));
        api.close();
    }
}
