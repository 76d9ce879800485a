/*
 * Uploads the content of an ActiveMQ blob message with an HTTP multipart POST and returns the URL
 * it was posted to. File uploads open the file and pass the stream to the stream upload. The
 * target URL is the transfer policy's upload URL with the escaped message id appended. Each call
 * builds its own HTTP client and closes both it and the input stream when done.
 */
package com.dorvador.ofd.custom.agent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.jms.JMSException;

import org.apache.activemq.blob.BlobTransferPolicy;
import org.apache.activemq.blob.BlobUploadStrategy;
import org.apache.activemq.blob.DefaultStrategy;
import org.apache.activemq.command.ActiveMQBlobMessage;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过ActiveMQ上传大数据的代理
 **/
public class MQUploader extends DefaultStrategy implements BlobUploadStrategy {

    /**
     * Records each failed upload before the error is rethrown.
     */
    private static Logger log = LoggerFactory.getLogger(MQUploader.class);

    /**
     * Sent as the "Type" header on every upload.
     */
    private static final String SOURCE_TYPE_NAME = "Name";

    /**
     * The policy goes to DefaultStrategy and supplies the upload URL read in uploadStream.
     */
    public MQUploader(BlobTransferPolicy transferPolicy){
        super(transferPolicy);
    }

    @Override
    public URL uploadFile(ActiveMQBlobMessage message, File file) throws JMSException, IOException {
        // The opened stream is closed by uploadStream in its finally block, so it is not closed
        // here.
        return uploadStream(message, FileUtils.openInputStream(file));
    }

    /**
     * 通过流上传大数据
     */
    @Override
    public URL uploadStream(ActiveMQBlobMessage message, InputStream in) throws JMSException, IOException {
        String mid = message.getMessageId().toString();
        // The id is appended with no separator. For example, "ID:h-1.2" encodes to "ID%3Ah-1.2",
        // and the replacements then turn it into "ID!3Ah-1~2".
        String url = transferPolicy.getUploadUrl()+URLEncoder.encode(mid, "UTF-8").replace(".","~").replace("%","!");
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpPost post = new HttpPost(url);
            // The body holds one part, "file", streamed from in as binary with the file name
            // "data".
            HttpEntity body = MultipartEntityBuilder.create()
                    .addPart("file", new InputStreamBody(in, ContentType.DEFAULT_BINARY, "data"))
                    .build();
            // A status of 300 or more is thrown like an I/O error, as the upload did not store the data
            post.setHeader("Type", SOURCE_TYPE_NAME);
            post.setEntity(body);
            CloseableHttpResponse response = client.execute(post);
            // Only the status line is read after this, so the response is closed straight away.
            IOUtils.closeQuietly(response);
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            throw e;
        } finally {
            // Both the client and the stream are closed whether the upload succeeded or failed, so
            // the caller's stream is always consumed.
            IOUtils.closeQuietly(client);
            IOUtils.closeQuietly(in);
        }
        // The returned URL is the exact address posted to, with the same '~' and '!' encoding, and
        // is returned only when the POST stored the data.
        return new URL(url);
    }
}
