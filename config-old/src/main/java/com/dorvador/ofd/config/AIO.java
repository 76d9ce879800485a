/*
 * Gives process-wide handles to two INI files, service.ini and node.ini, looked up under the
 * directory named by the aio.path system property or, failing that, /AIOCfg. Each holder class
 * builds its Cfg the first time service() or node() is called. That Cfg asks Finder to locate the
 * file through its default search order. cfg() then parses the located URL as INI through
 * Config.load, which caches the result per URL and type.
 */
package com.dorvador.ofd.config;

import java.net.URL;

/**
 *
 * 对应于AIO配置文件的访问，包含 <br>
 * 1. 平台配置：service.ini <br>
 * 2. 节点配置：node.ini <br>
 */
public final class AIO {

    public final static String NAME_SERVICE = "service.ini";
    public final static String NAME_NODE = "node.ini";
    public final static String PATH_KEY = "aio.path";
    public final static String DEFAULT_PATH = "/AIOCfg";

    /**
     * 获取平台配置（service.ini）
     *
     * @return   平台配置
     *
     */
    public static Cfg service() {
        return ServiceHolder.Service;
    }

    /**
     * 获取节点配置（node.ini）
     *
     * @return   节点配置
     *
     */
    public static Cfg node() {
        return NodeHolder.Node;
    }

    private static class ServiceHolder {
        /**
         * The holder is initialised once, so aio.path is read only on the first service() call;
         * changing the property afterwards does not move this instance.
         */
        private static Cfg Service = new Cfg(NAME_SERVICE);
    }

    private static class NodeHolder {
        private static Cfg Node = new Cfg(NAME_NODE);
    }

    public static class Cfg {

        private String name;
        private URL url;

        private Cfg(String name) {
            String path = System.getProperty(PATH_KEY);
            if (path == null) {
                path = DEFAULT_PATH;
            }
            // url stays null when no location has the file; cfg() then returns null because
            // Config.load rejects a null URL.
            this.url = Finder.find(path + "/" + name, AIO.class, Finder.DEFAULT);
        }

        /**
         * 定位到本机上的配置文件真实位置
         *
         * @return   配置文件位置
         *
         */
        public URL url() {
            return url;
        }

        /**
         * 访问结构化的配置 <br>
         *
         * 需要遵循有关规范来解析真实文件
         *
         * @return   配置
         *
         */
        public Config cfg() {
            return Config.load(url(), Config.Type.INI);
        }

    }

}
