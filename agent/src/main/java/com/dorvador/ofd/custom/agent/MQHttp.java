/*
 * Performs one HTTP GET with a new default client per call, closing the client afterwards. With no
 * output stream, the body is returned as a string whatever the status code. With one, the body is
 * copied into it and null is returned, and the response handler throws for any status of 300 or
 * above before copying. The output stream is left open for the caller to close.
 */
package com.dorvador.ofd.custom.agent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MQHttp {

    private static Logger log = LoggerFactory.getLogger(MQHttp.class);

    static String doGet(String url, final OutputStream out) throws IOException {
        log.debug("Get {} ...", url);
        CloseableHttpClient client = HttpClients.createDefault();

        try {
            HttpGet get = new HttpGet(url);
            if (out == null) {
                CloseableHttpResponse response = client.execute(get);
                try {
                    log.debug("Response {}", response.getStatusLine());
                    HttpEntity entity = response.getEntity();
                    // Decodes with the charset from Content-Type, or the library default when none
                    // is given.
                    String ret = EntityUtils.toString(entity);
                    log.debug("Return {}", ret);
                    EntityUtils.consume(entity);
                    return ret;
                } finally {
                    IOUtils.closeQuietly(response);
                }
            } else {
                return client.execute(get, new AbstractResponseHandler<String>() {
                    public String handleEntity(HttpEntity entity) throws IOException {
                        InputStream is = entity.getContent();
                        try {
                            // The logged count is -1 when more than Integer.MAX_VALUE bytes were
                            // copied.
                            int length = IOUtils.copy(is, out);
                            log.debug("Receive {} bytes", length);
                        } finally {
                            IOUtils.closeQuietly(is);
                            EntityUtils.consume(entity);
                        }
                        return null;
                    }
                });
            }
        } finally {
            IOUtils.closeQuietly(client);
        }
    }
}
