/*
 * Stand-in for the MQ side of the conversion server that MQAgent calls: an embedded ActiveMQ 5
 * broker on loopback, a consumer of the request queue that answers each blob message with a ticket,
 * and the ticket's statuses on the status topic, converting with the stand-in office parser.
 */
package com.dorvador.ofd.stub.server;

import java.io.File;
import java.io.InputStream;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.BlobMessage;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests come on queue MQ.Custom.Q as blob messages (properties Token, Raise, IP); the reply to
 * JMSReplyTo is a TextMessage with the ticket, or with the message and property Error true when the
 * blob cannot be read. Statuses go to topic MQ.Custom.T as MapMessages Ticket, Status (1 start,
 * 2 success, 3 failed), Code, Message.
 */
final class MQService implements MessageListener {

    private static Logger log = LoggerFactory.getLogger(MQService.class);

    private static final String QUEUE = "MQ.Custom.Q";

    private static final String TOPIC = "MQ.Custom.T";

    private static final int STATUS_START = 1;

    private static final int STATUS_SUCCESS = 2;

    private static final int STATUS_FAILED = 3;

    /**
     * A ticket's statuses start this long after its reply. The client files a ticket after it has
     * read the reply; a status that comes before then waits until the ticket is filed.
     */
    private static final long FILE_DELAY = 500;

    private final ConvertServer server;

    private final BrokerService broker;

    private final String url;

    private final Connection connection;

    /** in hosts the queue listener; out sends replies and statuses. */
    private final Session in, out;

    private final MessageProducer producer;

    private final Topic topic;

    MQService(ConvertServer server, int port, String fsURL, File data) throws Exception {
        this.server = server;
        this.broker = new BrokerService();
        broker.setBrokerName("stub-server");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // ConvertServer.main stops the broker with the rest from its own shutdown hook.
        broker.setUseShutdownHook(false);
        broker.setDataDirectoryFile(data);
        TransportConnector connector = broker.addConnector("tcp://127.0.0.1:" + port);
        broker.start();
        this.url = "tcp://127.0.0.1:" + connector.getConnectUri().getPort();

        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
        // The blob download checks that a message's URL has the upload URL's host and port.
        factory.getBlobTransferPolicy().setDefaultUploadUrl(fsURL);
        this.connection = factory.createConnection();
        this.in = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        this.out = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        this.topic = out.createTopic(TOPIC);
        this.producer = out.createProducer(null);
        producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        in.createConsumer(in.createQueue(QUEUE)).setMessageListener(this);
        connection.start();
    }

    String url() {
        return url;
    }

    void stop() throws Exception {
        connection.close();
        broker.stop();
        broker.waitUntilStopped();
    }

    @Override
    public void onMessage(Message m) {
        try {
            log.info("Request Token={} Raise={} IP={}", m.getStringProperty("Token"), m.getStringProperty("Raise"), m.getStringProperty("IP"));
            String ticket = ConvertServer.ticket();
            File packet = server.work(ticket + ".zip");
            TextMessage reply;
            try {
                InputStream is = m instanceof BlobMessage ? ((BlobMessage) m).getInputStream() : null;
                if (is == null) {
                    throw new JMSException("No blob in message " + m.getJMSMessageID());
                }
                FileUtils.copyInputStreamToFile(is, packet);
                FileUtils.deleteQuietly(server.blob(((BlobMessage) m).getURL().getPath()));
                reply = out.createTextMessage(ticket);
            } catch (Exception e) {
                ticket = null;
                reply = out.createTextMessage(e.getMessage());
                reply.setBooleanProperty("Error", true);
            }
            reply.setJMSCorrelationID(m.getJMSCorrelationID());
            send(m.getJMSReplyTo(), reply);
            if (ticket != null) {
                file(ticket, packet);
            }
        } catch (JMSException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void file(final String ticket, final File packet) {
        server.file(ticket, () -> {
            status(ticket, STATUS_START, null);
            try {
                File ofd = server.convert(ticket, packet, server.work(ticket + ".ofd"));
                status(ticket, STATUS_SUCCESS, null);
                return ofd;
            } catch (Exception e) {
                status(ticket, STATUS_FAILED, ConvertServer.failure(e));
                throw e;
            }
        }, FILE_DELAY);
    }

    private void status(String ticket, int status, String[] failure) throws JMSException {
        MapMessage mm = out.createMapMessage();
        mm.setString("Ticket", ticket);
        mm.setInt("Status", status);
        if (failure != null) {
            mm.setString("Code", failure[0]);
            mm.setString("Message", failure[1]);
        }
        send(topic, mm);
    }

    private synchronized void send(javax.jms.Destination to, Message m) throws JMSException {
        producer.send(to, m);
    }
}
