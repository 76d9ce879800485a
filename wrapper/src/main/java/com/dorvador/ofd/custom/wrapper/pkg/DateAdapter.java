/*
 * Converts between Date and yyyy-MM-dd text in both directions, so any time of day is dropped, and
 * null maps to null.
 */
package com.dorvador.ofd.custom.wrapper.pkg;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Date as yyyy-MM-dd text, as MainXML writes ModDate.
 */
public class DateAdapter extends XmlAdapter<String, Date> {

    @Override
    public Date unmarshal(String value) throws Exception {
        // A fresh SimpleDateFormat is made per call because that class is not thread safe; trim
        // removes whitespace around the element text before parsing.
        return value == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(value.trim());
    }

    @Override
    public String marshal(Date value) {
        return value == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(value);
    }
}
