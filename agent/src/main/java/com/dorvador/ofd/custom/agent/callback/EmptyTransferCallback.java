/*
 * Each of the seven TransferCallback events has an empty body, so passing this ignores all pack,
 * upload, ticket and download progress.
 */
package com.dorvador.ofd.custom.agent.callback;

import com.dorvador.ofd.custom.agent.TransferCallback;

/**
 * A TransferCallback that does nothing.
 */
public class EmptyTransferCallback implements TransferCallback {

    public void onPackStart() {
    }

    public void onPackEnd() {
    }

    public void onUploadStart() {
    }

    public void onUploadEnd() {
    }

    public void onTicket(String ticket) {
    }

    public void onDownloadStart() {
    }

    public void onDownloadEnd() {
    }
}
