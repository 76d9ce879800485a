/*
 * Maps one extension entry to and from a DER SEQUENCE of an OID, a critical flag and an
 * octet-string value. build encodes the three fields in a fixed order, and parse reads them back
 * in the same order from a streaming sequence parser, so the two methods must change together if
 * the layout changes.
 */
package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROctetStringParser;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.text.ParseException;

/**
 *
 * Extension data in eseal.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * ExtData::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;extnID &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;OBJECT IDENTIFIER,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;critical &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;BOOLEAN,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;extnValue &nbsp;&nbsp;OCTET STRING<br>
 * }<br>
 *
 */
public class ExtData implements SES {

	/** Extension OID identifier. */
	private String extnID;

	/** Whether the extension data is critical or not. */
	private boolean critical;

	/** Extension data value. */
	private byte[] extnValue;

	public String getExtnID() {
		return extnID;
	}

	public void setExtnID(String extnID) {
		this.extnID = extnID;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public byte[] getExtnValue() {
		return extnValue;
	}

	public void setExtnValue(byte[] extnValue) {
		this.extnValue = extnValue;
	}

	@Override
	public String toString() {
		// Reports only the length of extnValue, or 0 when it is null, rather than its bytes.
		return "ExtData [extnID=" + extnID + ", critaical=" + critical + ", extnValue="
				+ (extnValue == null ? 0 : extnValue.length) + "]";
	}

	@Override
	public DERSequence build() {
		ASN1EncodableVector aev = new ASN1EncodableVector();
		// ASN1ObjectIdentifier rejects a string that is not a dotted OID with an
		// IllegalArgumentException, so extnID must hold a valid OID before build is called.
		aev.add(new ASN1ObjectIdentifier(getExtnID()));
		aev.add(ASN1Boolean.getInstance(isCritical()));
		aev.add(new DEROctetString(getExtnValue()));

		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException, ParseException {
		String  eID = ASN1ObjectIdentifier.getInstance(parser.readObject()).getId();
		boolean eCri= ASN1Boolean.getInstance(parser.readObject()).isTrue();
		// The value must arrive as a definite-length DER octet string; any other element type
		// fails this cast with a ClassCastException. getLoadedObject loads the whole string, so
		// getOctets returns all of its bytes.
		DEROctetStringParser octe=(DEROctetStringParser)parser.readObject();
		byte[]  eVal= ASN1OctetString.getInstance(octe.getLoadedObject()).getOctets();

		// The fields are assigned only after all three elements have parsed, so a failure partway
		// leaves this object unchanged.
		setExtnID(eID);
		setCritical(eCri);
		setExtnValue(eVal);
	}

}
