/*
 * JAXB adapter that maps string values both ways: reading copies each value into a new String, and
 * writing passes null through unchanged.
 */
package com.dorvador.ofd.custom.wrapper.pkg;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * 处理文档中的字符串空值等。
 */
public class Adapter1 extends XmlAdapter<String, String> {


	public Adapter1() {
	}


	/**
	 * 字符串转换
	 */
	public String unmarshal(String value) {
		return (new String(value));
	}


	/**
	 * 字符串转换
	 */
	public String marshal(String value) {
		// Returning null here leaves the value out of the written XML instead of calling toString
		// on null.
		if (value == null) {
			return null;
		}
		return (value.toString());
	}

}
