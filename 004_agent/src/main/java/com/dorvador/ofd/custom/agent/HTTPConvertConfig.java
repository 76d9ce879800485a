package com.dorvador.ofd.custom.agent;

public interface HTTPConvertConfig {
     int getMaxThreadCount();
     /**
      * file receives the base URL; len is the available byte count, or -1 when unknown.
      */
     int getConnectTimeoutInMissecond(String file, int len);
     int getReadTimeoutInMissecond(String file, int len);
}
