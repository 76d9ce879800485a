/*
 * Runs a single conversion with its own pair of sessions, a producer to queue MQ.Custom.Q and a
 * consumer on topic MQ.Custom.T. convert uploads the packet as a blob message, takes the ticket
 * from the reply and, when syn is set, waits on the latch. onMessage follows status messages for
 * that ticket only, downloads the result over HTTP from baseURL on success, and counts the latch
 * down on a final status or exception. upload relies on tc and onMessage on callback, and convert
 * sets both.
 */
package com.dorvador.ofd.custom.agent;

import com.dorvador.ofd.custom.agent.callback.EmptyTransferCallback;
import com.dorvador.ofd.custom.wrapper.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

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
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class MQTask implements MessageListener, Closeable {

    private static Logger log = LoggerFactory.getLogger(MQTask.class);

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

    private String baseURL, ip;

    /**
     * req carries the producer and the temporary reply queues; resp carries the topic consumer
     * whose listener is set.
     */
    private Session req, resp;

    private MessageProducer producer;

    private MessageConsumer consumer;

    /**
     * Set under the instance lock in convert; onMessage compares each status message's ticket
     * against it.
     */
    private String ticket;

    /**
     * One count; onMessage counts it down on success, failure or exception, which ends a
     * synchronous convert.
     */
    private CountDownLatch latch;

    private ConvertCallback callback;

    private TransferCallback tc;

    MQTask(MQConnector mqc, String baseURL, String ip) throws IOException {
        this.baseURL = baseURL;
        this.ip = ip;

        this.latch = new CountDownLatch(1);

        this.req = mqc.session();
        this.resp = mqc.session();

        try {
            this.producer = this.req.createProducer(this.req.createQueue(QUEUE));
            this.producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            this.consumer = this.resp.createConsumer(this.resp.createTopic(TOPIC));
            this.consumer.setMessageListener(this);
        } catch (JMSException e) {
            log.error(e.getMessage(), e);
            throw new IOException(e);
        }
    }

    /**
     * receive has no timeout, so this blocks until the reply arrives; each request gets its own
     * temporary queue and a correlation ID from Utils.UUID.
     */
    private Message sendAndReceive(Message m) throws JMSException {
        TemporaryQueue tq = this.req.createTemporaryQueue();
        MessageConsumer mc = this.req.createConsumer(tq);
        m.setJMSReplyTo(tq);
        m.setJMSCorrelationID(Utils.UUID());
        this.producer.send(m);

        Message ret = mc.receive();
        mc.close();
        tq.delete();
        return ret;
    }

    /**
     * Returns the ticket, or null for a null stream or an error reply, whose text is not kept.
     */
    String upload(InputStream is, String token, boolean raise) throws IOException {
        if (is == null) {
            return null;
        }
        log.debug("Upload ...");
        try {
            // tc must be set before this, as convert does.
            tc.onUploadStart();
            BlobMessage bm = ((ActiveMQSession) this.req).createBlobMessage(is);
            // Raise is sent only together with a token.
            if (token != null) {
                bm.setStringProperty(TOKEN, token);
                bm.setBooleanProperty(RAISE, raise);
            }
            if (this.ip != null) {
                bm.setStringProperty(IP, this.ip);
            }
            Message rm = this.sendAndReceive(bm);
            String ret = ((TextMessage) rm).getText();
            // A reply without the Error property reads as false, so its text is taken as the
            // ticket.
            if (rm.getBooleanProperty(ERROR)) {
                log.debug("Return error");
                return null;
            }
            log.debug("Ticket {}", ret);
            return ret;
        } catch (JMSException e) {
            throw new IOException(e);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    void convert(boolean syn, InputStream packet, ConvertCallback callback, String token, boolean raise) throws IOException {
        this.callback = callback;
        // tc is never null after this, as a ConvertCallback without transfer support gets an
        // EmptyTransferCallback.
        if (callback instanceof TransferCallback) {
            this.tc = (TransferCallback) callback;
        } else {
            this.tc = new EmptyTransferCallback();
        }

        // onUploadEnd fires when the wrapper's onClose runs, which happens through the close in
        // upload's finally. The lock is held until the ticket is set, so a status that comes
        // before then waits in onMessage instead of being dropped.
        synchronized (this) {
            this.ticket = this.upload(new CCIS(packet) {
                @Override
                public void onClose() {
                    MQTask.this.tc.onUploadEnd();
                }

            }, token, raise);
        }

        // Both a null packet and an error reply end here, with no final callback and no latch
        // count-down.
        if (this.ticket == null) {
            throw new IOException("Ticket is null");
        }
        // onTicket runs after the lock is released, so status messages may already be handled
        // before it.
        this.tc.onTicket(this.ticket);

        // An interrupt is thrown, as the task has not finished, and the interrupt flag is kept.
        if (syn) {
            try {
                this.latch.await();
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
    }

    /**
     * Does nothing for a null out, but onMessage still fires onDownloadEnd after it.
     */
    private void download(String ticket, final OutputStream out) throws IOException {
        if (out == null) {
            log.debug("Out is null, skip download...");
            return;
        }
        log.debug("Download {} ...", ticket);
        this.tc.onDownloadStart();
        CloseableHttpClient client = HttpClients.createDefault();

        try {
            // The ticket goes into the query string as is, e.g. baseURL ".../" and ticket "T1"
            // give ".../download?ticket=T1".
            HttpGet get = new HttpGet(this.baseURL + "download?ticket=" + ticket);
            // The handler throws for any status of 300 or above, so onMessage then reports
            // onException instead of success.
            client.execute(get, new AbstractResponseHandler<Void>() {
                public Void handleEntity(HttpEntity entity) throws IOException {
                    InputStream is = entity.getContent();
                    try {
                        int length = IOUtils.copy(is, out);
                        log.debug("Receive {}", length);
                    } finally {
                        IOUtils.closeQuietly(is);
                        EntityUtils.consume(entity);
                    }
                    return null;
                }
            });
        } finally {
            IOUtils.closeQuietly(client);
            // out is closed here whether the download worked or not.
            IOUtils.closeQuietly(out);
        }
    }

    @Override
    public void onMessage(Message message) {
        // Messages arriving before an upload starts, or after one that gave no ticket, are dropped.
        synchronized (this) {
            if (this.ticket == null) {
                return;
            }
        }
        if (message instanceof MapMessage) {
            try {
                MapMessage mm = (MapMessage) message;
                String uid = mm.getString(TICKET);
                // Every topic subscriber gets every status message, so those for other tickets are
                // ignored here.
                if (!this.ticket.equals(uid)) {
                    return;
                }

                try {
                    switch (mm.getInt(STATUS)) {
                    case STATUS_START:
                        this.callback.onStart();
                        break;
                    case STATUS_SUCCESS:
                        // When download throws, onDownloadEnd and onSuccess are skipped and the
                        // catch reports onException.
                        this.download(uid, this.callback.openOutput());
                        this.tc.onDownloadEnd();
                        this.callback.onSuccess();
                        this.latch.countDown();
                        break;
                    case STATUS_FAILED:
                        this.callback.onFailed(mm.getString(CODE), mm.getString(MESSAGE));
                        this.latch.countDown();
                        break;
                    }
                } catch (Exception e) {
                    // Also reached when onStart, onSuccess or onFailed throws, so the latch is
                    // still counted down.
                    this.callback.onException(e);
                    this.latch.countDown();
                }
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Closes producer, consumer and both sessions, logging each failure and going on with the
     * rest.
     */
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
        if (this.req != null) {
            try {
                this.req.close();
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        }
        if (this.resp != null) {
            try {
                this.resp.close();
            } catch (JMSException e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
