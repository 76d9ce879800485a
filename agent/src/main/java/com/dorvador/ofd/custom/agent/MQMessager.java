/*
 * Sends each task's packet as an ActiveMQ blob message to queue MQ.Custom.Q, waits on a temporary
 * queue for the reply, and keeps each ticketed MQData in cache. Status messages on topic
 * MQ.Custom.T reach onMessage, which finds the MQData by ticket, drives its callbacks and drops it
 * from cache on a final status. The cache lock is held from a send to the put of its ticket, so
 * sends are serialized and status lookups that miss wait for a send in progress.
 */
package com.dorvador.ofd.custom.agent;

import com.dorvador.ofd.custom.wrapper.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.BlobMessage;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQMessager implements MessageListener, Closeable {

    private static Logger log = LoggerFactory.getLogger(MQMessager.class);

    private static final int STATUS_START = 1;

    private static final int STATUS_SUCCESS = 2;

    private static final int STATUS_FAILED = 3;

    private static final String MESSAGE = "Message";

    private static final String CODE = "Code";

    private static final String STATUS = "Status";

    private static final String TICKET = "Ticket";

    private static final String ERROR = "Error";

    private static final String IP = "IP";

    private static final String RAISE = "Raise";

    private static final String TOKEN = "Token";

    private static final String QUEUE = "MQ.Custom.Q";

    private static final String TOPIC = "MQ.Custom.T";

    /**
     * session carries the producer and the topic consumer whose listener is set; temporary carries
     * the reply queues and their blocking receive.
     */
    private Session session, temporary;

    private MessageProducer producer;

    private MessageConsumer consumer;

    /**
     * Ticket to task, from the upload reply until a final status or an exception.
     */
    private Map<String, MQData> cache = new ConcurrentHashMap<String, MQData>();

    MQMessager(MQConnector mqc) throws IOException {
        this.session = mqc.session();
        this.temporary = mqc.session();

        try {
            this.producer = this.session.createProducer(this.session.createQueue(QUEUE));
            this.producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            this.consumer = this.session.createConsumer(this.session.createTopic(TOPIC));
            this.consumer.setMessageListener(this);
        } catch (JMSException e) {
            log.error(e.getMessage(), e);
            throw new IOException(e);
        }
    }

    /**
     * Each request gets its own temporary queue and a correlation ID from Utils.UUID; receive has
     * no timeout, so the call blocks until the reply comes, and the queue is deleted afterwards.
     */
    private Message sendAndReceive(Message m) throws JMSException {
        TemporaryQueue tq = this.temporary.createTemporaryQueue();
        MessageConsumer mc = this.temporary.createConsumer(tq);
        m.setJMSReplyTo(tq);
        m.setJMSCorrelationID(Utils.UUID());
        this.producer.send(m);
        Message ret = mc.receive();
        mc.close();
        tq.delete();

        return ret;
    }

    void send(MQData data, boolean blocked) throws IOException {
        // A null task or a null packet returns with no events fired and nothing sent.
        if (data == null) {
            return;
        }

        InputStream is = data.packet();
        if (is == null) {
            return;
        }

        try {
            data.onUploadStart();
            // The packet content is uploaded as set by the connector's blob transfer policy.
            BlobMessage bm = ((ActiveMQSession) this.session).createBlobMessage(is);

            String token = data.token();
            // Raise is sent only together with a token.
            if (token != null) {
                bm.setStringProperty(TOKEN, token);
                bm.setBooleanProperty(RAISE, data.isRaise());
            }

            String ip = data.ip();
            if (ip != null) {
                bm.setStringProperty(IP, ip);
            }

            // Held from the send until the ticket is in cache, so a status that comes before then
            // waits in onMessage instead of being dropped.
            synchronized (this.cache) {
                Message rm = this.sendAndReceive(bm);

                // The reply text is the ticket, or the refusal message when Error is set.
                String ret = ((TextMessage) rm).getText();
                data.onUploadEnd();
                // A reply without the Error property reads as false, so its text counts as a
                // ticket.
                if (rm.getBooleanProperty(ERROR)) {
                    // onFailed reaches onFinally, so a blocked wait below returns at once and
                    // throws the refusal.
                    data.onFailed("1011", ret);
                } else {
                    data.onTicket(ret);
                    // onTicket runs before the put, so the ticket is in data before onMessage can
                    // find it.
                    this.cache.put(ret, data);
                }
            }

            if (blocked) {
                data.awaitFinish();
            }
        } catch (JMSException e) {
            throw new IOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            // The caller's packet stream is closed in every outcome, including early failures.
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public void close() throws IOException {
        if (this.producer != null) {
            try {
                this.producer.close();
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        }
        if (this.consumer != null) {
            try {
                this.consumer.close();
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        }
        if (this.session != null) {
            try {
                this.session.close();
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        }
        if (this.temporary != null) {
            try {
                this.temporary.close();
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        if (message instanceof MapMessage) {
            try {
                MapMessage mm = (MapMessage) message;
                String uid = mm.getString(TICKET);
                // Lock-free lookup first; only a miss waits for the lock.
                MQData data = this.cache.get(uid);
                if (data == null) {
                    // A send still waiting for its ticket holds cache until the ticket is in it.
                    synchronized (this.cache) {
                        data = this.cache.get(uid);
                    }
                }
                if (data == null) {
                    log.info("Task {} not found from cache", uid);
                    return;
                }
                try {
                    // Unknown status values do nothing and leave the task in cache.
                    switch (mm.getInt(STATUS)) {
                    // Start is not final, so the task stays in cache.
                    case STATUS_START:
                        data.onStart();
                        break;
                    case STATUS_SUCCESS:
                        try {
                            // The download runs before onSuccess so the output is complete when
                            // the callback sees success; a download failure reaches the catch
                            // below as onException.
                            data.download();
                            data.onSuccess();
                        } finally {
                            this.cache.remove(uid);
                        }
                        break;
                    case STATUS_FAILED:
                        try {
                            data.onFailed(mm.getString(CODE), mm.getString(MESSAGE));
                        } finally {
                            this.cache.remove(uid);
                        }
                        break;
                    }
                } catch (Exception e) {
                    // Also reached by exceptions thrown from the callbacks above, so e.g. a
                    // throwing onSuccess is followed by onException.
                    try {
                        data.onException(e);
                    } finally {
                        this.cache.remove(uid);
                    }
                }
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        } else if (message instanceof TextMessage) {
            try {
                // Text messages on the topic are only logged.
                log.info("Receive: {}", ((TextMessage) message).getText());
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        } else {
            log.warn("Unknown task status message {}", message);
        }
    }
}
