/*
 * Describes one call: a module name, a method name, and the call's named arguments, which are held
 * in the map itself. A call starts from one of the module constants. Its build takes a constant of
 * that module's enum and uses the constant's name as the method, and arguments are then chained on
 * with add.
 */
package com.dorvador.ofd.custom.wrapper.model;

import java.util.HashMap;

public class InvokePair<K, V> extends HashMap<K, V> {

    private String module;
    private String method;

    public static enum DM {
        HandOfficialDoc, MergeBookMark, ChangePageSize, ApplyBrightnessContrast, AddPageNumber
    }
    /** 文档基本处理模块 */
    public static final InvokeModule<DM, String, Object> DOM = new InvokeModule<DM, String, Object>() {
        @Override
        public String getName() {
            return "dom";
        }
    };

    public static enum SAM {
        ApplyProtection, AddProtectedContent, KeywordsProtection
    }
    /** 电子保密标识模块 */
    public static final InvokeModule<SAM, String, Object> SAFEMARK = new InvokeModule<SAM, String, Object>() {
        @Override
        public String getName() {
            return "safemark";
        }
    };

    public static enum SIGNAM {
        RemoveSignature
    }
    /** 数字信封模块 */
    public static final InvokeModule<ENLPM, String, Object> ENVELOPE = new InvokeModule<ENLPM, String, Object>() {
        @Override
        public String getName() {
            return "envelope";
        }
    };

    public static enum ENLPM {
        Encrypt
    }
    /** 电子签名模块 */
    public static final InvokeModule<SIGNAM, String, Object> SIGNATURE = new InvokeModule<SIGNAM, String, Object>() {
        @Override
        String getName() {
            return "signature";
        }
    };

    public static enum OPM {
        assembly
    }
    /** 大纲调整模块 */
    public static final InvokeModule<OPM, String, Object> OUTLINE = new InvokeModule<OPM, String, Object>() {
        @Override
        String getName() {
            return "outline";
        }
    };

    private InvokePair(String module, String method) {
        this.module = module;
        this.method = method;
    }

    /**
     * Used by the static build, which leaves module and method null and so gives a bare argument
     * map with no target.
     */
    private InvokePair() {
    }

    public String getModule() {
        return module;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Same as put, but it returns this so calls can be chained, and a repeated key replaces the
     * earlier value.
     */
    public InvokePair<K, V> add(K k, V v) {
        this.put(k, v);
        return this;
    }

    public static <K, V> InvokePair<K, V> build() {
        return new InvokePair<K, V>();
    }

    /**
     * The enum bound ties each module constant to its own method enum, so passing a constant from
     * another enum fails to compile.
     */
    public abstract static class InvokeModule<T extends Enum, K, V> {
        /**
         * For example, DOM.build(DM.AddPageNumber) gives module "dom" and method "AddPageNumber".
         */
        public InvokePair<K, V> build(T t) {
            return new InvokePair<K, V>(this.getName(), t.name());
        }

        abstract String getName();
    }
}
