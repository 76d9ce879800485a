package com.dorvador.ofd.custom.agent;

public interface HTTPConvertConfig {
     int getMaxThreadCount();
     /**
      * url receives the base URL; len is the available byte count, or -1 when unknown.
      */
     int getConnectTimeoutInMissecond(String url, int len);
     int getReadTimeoutInMissecond(String url, int len);
}
