package com.dorvador.ofd.custom.agent;

/**
 * Events of moving a packet to the server and its result back.
 */
public interface TransferCallback {

    void onPackStart();

    void onPackEnd();

    void onUploadStart();

    void onUploadEnd();

    void onTicket(String ticket);

    void onDownloadStart();

    void onDownloadEnd();
}
