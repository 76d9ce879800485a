/*
 * Locates the service and node INI files under one base directory and hands each location to
 * Config for parsing. The base is the aio.path system property, else dorvador.cfg.dir, else the
 * relative AIOCfg, and Finder searches its default locations for base plus file name. Each Cfg is
 * built once, when service() or node() is first called.
 */
package com.dorvador.ofd.config;

import java.net.URL;

/**
 * all in one config files.
 */
public final class AIO {
    ///////////////////////////////////////////////////////////////////
    //
    //  property define

    /**
     * file name define
     */
    public static final String NAME_SERVICE = "service.ini";
    public static final String NAME_NODE    = "node.ini";

    /**
     * system property define
     */
    public static final String PATH_KEY    = "aio.path";
    public static final String DOCKER_KEY  = "dorvador.cfg.dir";
    public static final String DEFAULT_PATH= "AIOCfg";

    ///////////////////////////////////////////////////////////////////
    //
    //  to fetch config of service / node

    /**
     * fetch service config
     */
    public static Cfg service() {
        return ServiceHolder.Service;
    }

    /**
     * fetch node config
     */
    public static Cfg node() {
        return NodeHolder.Node;
    }

    /**
     * singleton
     */
    private static class ServiceHolder {
        /**
         * The holder class is initialised only on first access, so the properties are read then,
         * and later changes to them are not seen.
         */
        private static Cfg Service = new Cfg(NAME_SERVICE);
    }

    private static class NodeHolder {
        private static Cfg Node = new Cfg(NAME_NODE);
    }

    public static class Cfg {
        private URL url;

        private Cfg(String name) {
            // For example, with only dorvador.cfg.dir set to /etc/app, the lookup name becomes
            // /etc/app/service.ini, which REAL_PATH matches if that file exists.
            String path = System.getProperty(PATH_KEY);
            if (path==null) path = System.getProperty(DOCKER_KEY);
            if (path==null) path = DEFAULT_PATH;
            // url stays null when no location yields the file.
            url  = Finder.find(path + "/" + name, AIO.class,
                    Finder.DEFAULT);
        }

        public URL url() {
            return url;
        }

        public Config cfg() {
            // Each call hands the URL to Config.load again; nothing parsed is cached here.
            return Config.load(url(), Config.Type.INI);
        }
    }

}
