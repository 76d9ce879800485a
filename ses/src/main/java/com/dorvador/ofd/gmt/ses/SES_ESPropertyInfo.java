/*
 * Encodes and decodes the seal's property record: an integer type, a UTF-8 name, a sequence of
 * certificate byte arrays and three UTCTime dates. build writes the six elements in that order,
 * and parse consumes them in the same order from a sequence parser, storing each as a plain Java
 * field through its setter. The certificate list is the only nested structure, and both sides
 * handle the case where it is empty.
 */
package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROctetStringParser;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * Eseal's property info.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * ESPropertyInfo::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;type &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;INTEGER,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;name &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;UTF8String,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;certList &nbsp;&nbsp;SEQUENCE OF OCTET STRING,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;createDate &nbsp;UTCTime,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;validStart &nbsp;UTCTime,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;validEnd &nbsp;UTCTime<br>
 * }<br>
 *
 */
public class SES_ESPropertyInfo implements SES {

	/** Eseal type. */
	private int type;

	/** Eseal name. */
	private String name;

	/**
	 * Signers certification info.<br>
	 * - Each cert is an OctetString holding the encoded certificate.<br>
	 */
	private List<byte[]> certs;

	/** Eseal's create date. */
	private Date createDate;

	/** Eseal's valid start date. */
	private Date validStart;

	/** Eseal's valid end date. */
	private Date validEnd;


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<byte[]> getCerts() {
		return certs;
	}

	public void setCerts(List<byte[]> certs) {
		this.certs = certs;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getValidStart() {
		return validStart;
	}

	public void setValidStart(Date validStart) {
		this.validStart = validStart;
	}

	public Date getValidEnd() {
		return validEnd;
	}

	public void setValidEnd(Date validEnd) {
		this.validEnd = validEnd;
	}

	@Override
	public String toString() {
		return "SES_ESPropertyInfo [type=" + type + ", name=" + name + ", certs=" + certs + ", createDate=" + createDate
				+ ", validStart=" + validStart + ", validEnd=" + validEnd + "]";
	}

	@Override
	public DERSequence build() {
		ASN1EncodableVector aev = new ASN1EncodableVector();
		aev.add(new ASN1Integer(type));
		aev.add(new DERUTF8String(name));
		ASN1EncodableVector v = new ASN1EncodableVector();
		// A null or empty list is still written as a SEQUENCE holding one zero-length OCTET
		// STRING, so the sequence is never empty. Parsing that back gives a list with one byte[0]
		// entry rather than null.
		if(certs!=null && !certs.isEmpty()) {
			for(byte[] b : certs) {
				v.add(new DEROctetString(b));
			}
		}else {
			v.add(new DEROctetString(new byte[]{}));
		}

		aev.add(new DERSequence(v));
		// DERUTCTime keeps a two-digit year and whole seconds, so the milliseconds of each Date
		// are dropped on encoding.
		aev.add(new DERUTCTime(createDate));
		aev.add(new DERUTCTime(validStart));
		aev.add(new DERUTCTime(validEnd));

		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException, ParseException {
		// BigInteger.intValue keeps only the low 32 bits, so a type value outside the int range
		// comes back wrapped.
		int type = ASN1Integer.getInstance(parser.readObject()).getValue().intValue();
		setType(type);

		String name = DERUTF8String.getInstance(parser.readObject()).toString();
		setName(name);

		// The third element is cast directly to a sequence parser; any other type fails with a
		// ClassCastException.
		ASN1SequenceParser certSeq=(ASN1SequenceParser) parser.readObject();
		List<byte[]> list=new ArrayList<byte[]>();
		ASN1Encodable o;
		while((o=certSeq.readObject())!=null) {
			// Elements of the certificate sequence that are not octet strings are skipped without
			// error.
			if(o instanceof DEROctetStringParser) {
				byte[] cert=ASN1OctetString.getInstance(((DEROctetStringParser)o).getLoadedObject()).getOctets();
				if(cert!=null) {
					list.add(cert);
				}
			}
		}
		// When no certificate is found, the field is left as it was, which is null for a fresh
		// instance.
		if(!list.isEmpty()) {
			setCerts(list);
		}

		// getAdjustedDate maps a two-digit year below 50 to 20xx and 50 or above to 19xx, so 49
		// becomes 2049 and 50 becomes 1950. It throws ParseException on a malformed time.
		Date cDate = DERUTCTime.getInstance(parser.readObject()).getAdjustedDate();
		setCreateDate(cDate);

		Date validStart = DERUTCTime.getInstance(parser.readObject()).getAdjustedDate();
		setValidStart(validStart);

		Date validEnd = DERUTCTime.getInstance(parser.readObject()).getAdjustedDate();
		setValidEnd(validEnd);


	}

}
