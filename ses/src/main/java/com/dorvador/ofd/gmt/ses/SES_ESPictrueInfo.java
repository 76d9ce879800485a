package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROctetStringParser;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;

/**
 *
 * Eseal's picture info.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * ESPictureInfo::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;type &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;IA5String,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;data &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;OCTET STRING,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;width &nbsp;&nbsp;&nbsp;&nbsp;INTEGER,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;height &nbsp;&nbsp;&nbsp;INTEGER<br>
 * }<br>
 *
 */
public class SES_ESPictrueInfo implements SES {

	/** Picture type. */
	private String type;

	/** Picture data. */
	private byte[] data;

	/** Picture width. */
	private int width;

	/** Picture height. */
	private int height;

	public byte[] getData() {
		return data;
	}

	@Override
	public DERSequence build() {
		ASN1EncodableVector aev = new ASN1EncodableVector();
		aev.add(new DERIA5String(type));
		aev.add(new DEROctetString(data));
		aev.add(new ASN1Integer(width));
		aev.add(new ASN1Integer(height));
		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException {
		// Every element is read, so the parser stands after this SEQUENCE when done.
		type = DERIA5String.getInstance(parser.readObject()).toString();
		DEROctetStringParser dosp=(DEROctetStringParser) parser.readObject();
		data = ASN1OctetString.getInstance(dosp.getLoadedObject()).getOctets();
		width = ASN1Integer.getInstance(parser.readObject()).getValue().intValue();
		height = ASN1Integer.getInstance(parser.readObject()).getValue().intValue();
	}

}
