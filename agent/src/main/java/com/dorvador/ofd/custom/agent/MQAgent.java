package com.dorvador.ofd.custom.agent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Submits conversion packets to the broker and fetches results over HTTP from baseURL. Messaging
 * is set up once in the constructor, and all requests share one connector and one messager. The
 * constructor throws an UncheckedIOException when the info request or the messaging setup fails.
 */
public class MQAgent extends ConvertAgent {

    private static Logger log = LoggerFactory.getLogger(MQAgent.class);

    private static final boolean USE_DATA = true;

    private static final String NAME_BROKER_URL = "Broker.URL";

    private static final String NAME_BROKER_USER = "Borker.User";

    private static final String NAME_BROKER_PASSWORD = "Borker.Password";

    private static final String NAME_FS_URL = "FS.URL";

    private static final String AGENT_IP = "IP";

    private MQConnector connector;

    private MQMessager messager;

    private String baseURL, downURL;

    private String ip;

    public MQAgent(String baseURL) {
        this.baseURL = baseURL;
        log.debug("Base url {}", baseURL);
        if (!this.baseURL.endsWith("/")) {
            this.baseURL += "/";
        }
        init();
    }

    private void init() {
        try {
            // Appending the current time makes every info request URL different.
            String ret = MQHttp.doGet(baseURL + "mq/info?" + System.currentTimeMillis(), null);
            Map<String, String> map = new Gson().fromJson(ret, new TypeToken<Map<String, String>>() {
            }.getType());
            String fsURL = map.get(NAME_FS_URL);
            this.ip = map.get(AGENT_IP);
            log.debug("File transfer url {}", fsURL);
            // A key absent from the reply yields null. The user and password keys are looked up
            // under the names held in the constants.
            this.connector = new MQConnector(map.get(NAME_BROKER_URL), map.get(NAME_BROKER_USER), map.get(NAME_BROKER_PASSWORD), fsURL);
            this.messager = new MQMessager(this.connector);
            // Each MQData of this agent is given this agent's download URL.
            this.downURL = this.baseURL + "download?ticket=";
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            // The caller gets no agent to close, so a connector already made is released here.
            if (this.connector != null) {
                this.connector.dispose();
            }
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Blocks until the task reaches a final state. A refusal is thrown as a ConvertException, and a
     * failure, such as a failed download, as an IOException.
     */
    public void convert(InputStream packet, OutputStream result, String token, boolean raise) throws ConvertException, IOException {
        MQData data = new MQData(packet, result, token, ip, raise, null, null, downURL);
        this.messager.send(data, true);
    }

    /**
     * Returns once a ticket is issued. The callback receives later status events on the listener
     * thread.
     */
    public void convertNoWait(InputStream packet, ConvertCallback callback, String token, boolean raise) throws IOException {
        MQData data = new MQData(packet, null, token, ip, raise, callback, null, downURL);
        this.messager.send(data, false);
    }

    @Override
    public void close() throws IOException {
        IOUtils.closeQuietly(this.messager);
        if (this.connector != null) {
            this.connector.dispose();
        }
        super.close();
    }

    /**
     * Returns null when the packet is null or the server replies with an error.
     */
    public String submit(InputStream packet, String token, boolean raise) throws IOException {
        MQData data = new MQData(packet, null, token, ip, raise, null, null, downURL);
        this.messager.send(data, false);
        return data.ticket();
    }

}
