package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.text.ParseException;

/**
 *
 * An eseal structure that is written as and read from an ASN.1 SEQUENCE.<br>
 *
 */
public interface SES {

	/**
	 * Build the ASN.1 SEQUENCE of this structure.<br>
	 *
	 * @return the SEQUENCE<br>
	 */
	DERSequence build();

	/**
	 * Read this structure's fields from the SEQUENCE parser, in order.<br>
	 *
	 * @param parser the SEQUENCE parser<br>
	 * @throws IOException  Exception thrown when IO<br>
	 * @throws ParseException  Exception thrown when parsing fail<br>
	 */
	void parse(ASN1SequenceParser parser) throws IOException, ParseException;

}
