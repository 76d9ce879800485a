package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;

/**
 *
 * Eseal Header.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * Header::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;id &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;IA5String,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;version &nbsp;&nbsp;INTEGER,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;vid &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;IA5String<br>
 * }<br>
 *
 */
public class SES_Header implements SES {

	/** Eseal ID, always "ES". */
	private final String id = "ES";

	/** Eseal version. */
	private int version;

	/** Eseal vid. */
	private String vid;


	public String getId() {
		return id;
	}

	/**
	 * Set eseal id.<br>
	 * The value of this filed is preset , can NOT be adjusted.
	 * @param id The eseal id, the final value is "ES"
	 */
	public void setId(String id) {
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}


	@Override
	public String toString() {
		return "SES_Header [id=" + id + ", version=" + version + ", vid=" + vid + "]";
	}

	@Override
	public DERSequence build() {
		// The order id, version, vid must match parse, which reads by position.
		ASN1EncodableVector aev = new ASN1EncodableVector();
		// id is always written as "ES", whatever the parsed input held.
		aev.add(new DERIA5String(getId()));
		aev.add(new ASN1Integer(version));
		aev.add(new DERIA5String(vid));
		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException{
		// The id is read only to advance past the first field. setId discards it, so a parsed
		// header still reports "ES".
		String id=DERIA5String.getInstance(parser.readObject()).toString();
		// intValue keeps only the low 32 bits; larger versions wrap.
		int version = ASN1Integer.getInstance(parser.readObject()).getValue().intValue();
		String vid= DERIA5String.getInstance(parser.readObject()).toString();

		setId(id);
		setVersion(version);
		setVid(vid);
	}

}
