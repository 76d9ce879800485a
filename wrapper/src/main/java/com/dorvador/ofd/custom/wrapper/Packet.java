package com.dorvador.ofd.custom.wrapper;

import com.dorvador.ofd.custom.wrapper.io.IOTools;
import com.dorvador.ofd.custom.wrapper.model.Common;
import com.dorvador.ofd.custom.wrapper.model.GetTogether;
import com.dorvador.ofd.custom.wrapper.model.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A conversion packet: one zip with the FileRoot document (main.xml), the MetaRoot document
 * (meta.xml) when metadata was set, and every entry preset put in, under the location preset
 * returned for it.
 */
public class Packet extends MainXML<Packet, PackEntry> {
    public static final String MAIN_XML = "main.xml", META_XML = "meta.xml";
    private static final String RES = "res/";

    private final Map<PackEntry, String> entries = new LinkedHashMap<>();
    private int seq;

    @Override
    protected Packet init() {
        return this;
    }

    /**
     * A URI entry is referred to as is; any other entry is put into the packet once, at res/n.
     */
    @Override
    protected String preset(PackEntry in) {
        if (in.uri() != null) return in.uri().toString();
        String loc = entries.get(in);
        if (loc == null) {
            loc = RES + (seq++);
            entries.put(in, loc);
        }
        return loc;
    }

    /**
     * Adds a File component. PageWidth and ImageDPI are written when above 0. A GetTogether main
     * page and its items go into one folder under their own relative paths.
     */
    public String file(Common common) {
        List<Pair<String, String>> ps = new ArrayList<>();
        if (common.getWidth() > 0) ps.add(new Pair<>("PageWidth", String.valueOf(common.getWidth())));
        if (common.getDpi() > 0) ps.add(new Pair<>("ImageDPI", String.valueOf(common.getDpi())));
        PackEntry in;
        GetTogether gt = common.getGetTogether();
        if (gt != null) {
            String dir = RES + (seq++) + "/";
            for (Map.Entry<String, PackEntry> item : gt.getItems().entrySet()) {
                entries.put(item.getValue(), dir + item.getKey());
            }
            in = gt.getMainPath().value();
            entries.put(in, dir + gt.getMainPath().key());
        } else {
            in = PackEntry.wrap(common.getUri());
        }
        return file(in, common.getName(), common.getFormat(), ps.toArray(new Pair[0]));
    }

    /**
     * Writes the zip; os is finished but not closed. Each entry's stream is closed once copied.
     */
    public void write(OutputStream os) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(os);
        zos.putNextEntry(new ZipEntry(MAIN_XML));
        writeXML(main, zos);
        zos.closeEntry();
        if (metadata != null) {
            zos.putNextEntry(new ZipEntry(META_XML));
            writeXML(metadata, zos);
            zos.closeEntry();
        }
        for (Map.Entry<PackEntry, String> en : entries.entrySet()) {
            zos.putNextEntry(new ZipEntry(en.getValue()));
            InputStream in = en.getKey().open();
            try {
                IOTools.copy(in, zos);
            } finally {
                IOTools.closeQuietly(in);
            }
            zos.closeEntry();
        }
        zos.finish();
    }

    @Override
    public void close() {
        for (PackEntry entry : entries.keySet()) {
            entry.close();
        }
        entries.clear();
    }
}
