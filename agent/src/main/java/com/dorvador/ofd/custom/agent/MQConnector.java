/*
 * Opens and starts one ActiveMQ connection and hands out sessions on it. The broker address is
 * wrapped in a failover URL, blob messages from this connection upload through MQUploader to the
 * given upload URL, and queue consumers get a prefetch of one. Connection and transport errors are
 * only logged, and dispose closes the connection, which ends every session made from it.
 */
package com.dorvador.ofd.custom.agent;

import java.io.IOException;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQPrefetchPolicy;
import org.apache.activemq.blob.BlobTransferPolicy;
import org.apache.activemq.transport.TransportListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQConnector implements ExceptionListener, TransportListener {

    private static Logger log = LoggerFactory.getLogger(MQConnector.class);

    private Connection connection;

    MQConnector(String broker, String user, String password, String upload) throws IOException {
        try {
            // The failover transport reconnects after a dropped link, which is when
            // transportInterupted and transportResumed below are called.
            String brokerURL = "failover:(" + broker + ")";
            log.info("Broker is {}", brokerURL);
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(user, password, brokerURL);
            // Blob messages created on sessions of this connection take their upload URL and
            // upload strategy from this policy.
            BlobTransferPolicy transferPolicy = factory.getBlobTransferPolicy();
            transferPolicy.setDefaultUploadUrl(upload);
            transferPolicy.setUploadStrategy(new MQUploader(transferPolicy));

            this.connection = factory.createConnection();
            this.connection.setExceptionListener(this);
            // The cast holds because the factory is an ActiveMQConnectionFactory; transport
            // listeners and prefetch are ActiveMQ-only settings.
            ActiveMQConnection amqc = (ActiveMQConnection) this.connection;
            amqc.addTransportListener(this);
            ActiveMQPrefetchPolicy pp = new ActiveMQPrefetchPolicy();
            // A queue consumer is sent at most one unacknowledged message at a time.
            pp.setQueuePrefetch(1);
            amqc.setPrefetchPolicy(pp);
            // Until start, no messages are delivered to consumers on this connection's sessions.
            this.connection.start();
        } catch (JMSException e) {
            throw new IOException(e);
        }
    }

    void dispose() {
        try {
            this.connection.close();
        } catch (JMSException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Each call makes a new non-transacted, auto-acknowledged session; on failure the error is
     * logged and null is returned.
     */
    Session session() {
        try {
            return this.connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        } catch (JMSException e) {
            log.error(e.getMessage(), e);
        }

        return null;
    }

    @Override
    public void onException(JMSException e) {
        log.error(e.getMessage(), e);
    }

    @Override
    public void onCommand(Object o) {

    }

    @Override
    public void onException(IOException e) {
        log.error(e.getMessage(), e);
    }

    @Override
    public void transportInterupted() {
        log.info("MQConnection Interupted");
    }

    @Override
    public void transportResumed() {
        log.info("MQConnection Resumed");
    }
}
