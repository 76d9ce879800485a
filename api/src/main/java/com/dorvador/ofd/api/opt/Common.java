/*
 * Holds types shared by several operations. Range describes a set of signature positions and is
 * written as one string through the adapter it registers in TAF when the class initialises.
 */
package com.dorvador.ofd.api.opt;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

public final class Common {

    public static final class Range implements Serializable {

        static {
            TAF.instance().put(Range.class, new TypeAdapter<Range>() {
                @Override
                public void write(JsonWriter out, Range value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else if (value == ALL) {
                        out.value("All");
                    } else {
                        // A Range with nothing added has a null string, which JsonWriter writes as
                        // JSON null.
                        out.value(value.range);
                    }
                }

                @Override
                public Range read(JsonReader in) throws IOException {
                    return null;
                }
            });

        }

        public static final Range ALL = new Range();

        private String range;

        /**
         * Stores 0-based indexes as 1-based text joined by commas; new Range().add(0).add(2, 4)
         * yields "1,3-5".
         */
        public Range add(int index) {
            int v = index + 1;

            if (range == null)
                range = "" + v;
            else
                range += "," + v;

            return this;
        }

        public Range add(int begin, int end) {
            int b = begin + 1;
            int e = end   + 1;

            if (range == null)
                range = b + "-" + e;
            else
                range += "," + b + "-" + e;

            return this;
        }

    }

}
