/*
 * Defines the signature operations, each a constant Operate named "signature.<class name>" and
 * built in a static initialiser. It also defines the input and output shapes Gson maps to the
 * remote JSON. Input fields are written under their exact capitalised field names, and output
 * fields are filled from matching keys in the reply.
 */
package com.dorvador.ofd.api.opt;

import com.google.gson.stream.JsonWriter;
import com.dorvador.ofd.api.Operate;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class Signature {

    private static final String ROOT = "signature";

    public enum Type {
        All, // 所有签章（骑缝章+普通签章+个人签名）
        Seal, // 盖章（骑缝章+普通签章）
        Sign, // 个人签名
    }

    /**
     * 获取签章数量
     * 参数：
     *     Type
     * 数据类型：
     *     int
     */
    public static final class GetSignCount {
        public static final Operate<Type, Integer> OPERATE;

        static {
            String name = BaseOpt.compound(ROOT, GetSignCount.class.getSimpleName());

            // Type is sent as an object with one key, so Seal becomes {"type":"Seal"}. This
            // adapter is write-only, and the Integer count is decoded by Gson's default handling.
            OPERATE = BaseOpt.of(name, Type.class, Integer.class, new TAF.TAW<Type>() {
                @Override
                public void write(JsonWriter out, Type value) throws IOException {
                    out.beginObject();
                    out.name("type").value(value.toString());
                    out.endObject();
                }
            }, null);
        }
    }

    /**
     * 获取签章信息
     */
    public static final class GetSignInfo {
        public static final Operate<Input, Output> OPERATE;

        static {
            String name = BaseOpt.compound(ROOT, GetSignInfo.class.getSimpleName());
            OPERATE = BaseOpt.of(name, Input.class, Output.class);
        }

        public static final class Input {
            /**
             * An unset Range is still sent, as null, because API's Gson serialises nulls.
             */
            private Common.Range Range;

            public void setRange(Common.Range range) {
                Range = range;
            }
        }

        public static final class Output {
            /**
             * Each signature's details stay an untyped key-value map, as given by the reply.
             */
            private List<Map<String, Object>> SignInfos;

            public List<Map<String, Object>> getSignInfos() {
                return SignInfos;
            }
        }

    }

    /**
     * 验证签名（签章）
     */
    public static final class Verify {

        public static final Operate<Input, Output> OPERATE;

        static {
            String name = BaseOpt.compound(ROOT, Verify.class.getSimpleName());

            OPERATE = BaseOpt.of(name, Input.class, Output.class);
        }

        public static final class Input {
            private Common.Range Range;
            /**
             * Stays Offline unless setVerifyType(true) is called; the flag maps to the strings
             * Online and Offline.
             */
            private String VerifyType = "Offline";

            public void setRange(Common.Range range) {
                Range = range;
            }

            public void setVerifyType(boolean online) {
                VerifyType = online ? "Online" : "Offline";
            }
        }

        public static final class Output {
            private List<Info> VerifyInfos;

            public List<Info> getVerifyInfos() {
                return VerifyInfos;
            }

            /**
             * One entry per verified signature; SignIndex and VerifyRet are filled from reply keys
             * of the same names.
             */
            public static final class Info {
                private int SignIndex;
                private String VerifyRet;

                public int getSignIndex() {
                    return SignIndex;
                }

                public String getVerifyRet() {
                    return VerifyRet;
                }
            }
        }
    }

}
