/*
 * Groups one required main entry with any number of extra entries, each keyed by a string path. An
 * instance comes only from build, is filled by chained addItem calls, and is then turned into a
 * Common along with a title and a format.
 */
package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.PackEntry;

import java.util.HashMap;
import java.util.Map;

public class GetTogether {
    private Map<String, PackEntry> items = new HashMap<>();
    private Pair<String, PackEntry> mainPath;

    private GetTogether() {
    }

    public static GetTogether build(Pair<String, PackEntry> main) {
        GetTogether getTogether = new GetTogether();
        if (main != null) {
            getTogether.mainPath = main;
        } else {
            // A null main pair is rejected here, so getMainPath never returns null on a built
            // instance.
            throw new IllegalArgumentException("Invalid parameter !");
        }
        return getTogether;
    }

    public GetTogether addItem(Pair<String, PackEntry> pair) {
        if (pair != null) {
            // A null pair is ignored, and a later pair with the same key replaces the earlier
            // entry.
            items.put(pair.key(), pair.value());
        }
        return this;
    }

    public Pair<String, PackEntry> getMainPath() {
        return mainPath;
    }

    public Map<String, PackEntry> getItems() {
        return items;
    }

    public Common toCommon(String title, String format) {
        return new Common(title, format, this);
    }
}
