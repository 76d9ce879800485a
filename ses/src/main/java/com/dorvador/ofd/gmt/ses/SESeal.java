package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

/**
 *
 *  An {@link SESeal} object.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * eseal::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;sealInfo &nbsp;&nbsp;&nbsp;SES-SealInfo<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;signInfo &nbsp;&nbsp;SES-SignInfo<br>
 * }<br>
 *
 */
public class SESeal implements SES {

	/** Eseal body. */
	private SES_SealInfo sealInfo;

	/**
	 * Eseal signature info.<br>
	 * The eseal content consists of two parts: eseal and signature<br>
	 * eseal ::= SEQUENCE { <br>
	 *     esealInfo  SES-SealInfo,<br>
	 *     SES-SignInfo  SES-SignInfo } <br>
	 */
	private SES_SignInfo signInfo;

	public SES_SealInfo getSealInfo() {
		return sealInfo;
	}

	public void setSealInfo(SES_SealInfo sealInfo) {
		this.sealInfo = sealInfo;
	}

	public SES_SignInfo getSignInfo() {
		return signInfo;
	}

	public void setSignInfo(SES_SignInfo signInfo) {
		this.signInfo = signInfo;
	}

	@Override
	public String toString() {
		return "SESeal{" + "esealInfo=" + sealInfo + ", signInfo=" + signInfo + '}';
	}

	@Override
	public DERSequence build() {
		ASN1EncodableVector aev = new ASN1EncodableVector();
		// sealInfo and signInfo must both be set; a null one throws NullPointerException.
		aev.add(sealInfo.build());
		aev.add(signInfo.build());

		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException,ParseException{

		SES_SealInfo sealInfo=new SES_SealInfo();
		// Elements are read by position, SealInfo first and then SignInfo. Each must be a SEQUENCE
		// or the cast throws.
		sealInfo.parse((ASN1SequenceParser)parser.readObject());
		setSealInfo(sealInfo);

		SES_SignInfo signInfo=new SES_SignInfo();
		// sealInfo is already set if this fails, so a failed parse can leave a half-filled object.
		signInfo.parse((ASN1SequenceParser)parser.readObject());

		setSignInfo(signInfo);
	}

	/**
	 * Load eseal from Stream.<br>
	 *
	 * @param in   Input stream<br>
	 * @return   Eseal<br>
	 * @throws IOException  Exception thrown when IO<br>
	 * @throws ParseException  Exception thrown when parsing eseal fail<br>
	 */
	public static SESeal load(InputStream in) throws IOException,ParseException{
		// A null stream returns null rather than throwing.
		if(in==null) return null;
		try {
			ASN1StreamParser asp=new ASN1StreamParser(in);
			ASN1Encodable enc=asp.readObject();
			if(!(enc instanceof ASN1SequenceParser)) {
				throw new IOException("Root struct is not ASN.1 SEQUENCE");
			}

			ASN1SequenceParser parser=(ASN1SequenceParser) enc;
			SESeal ret=new SESeal();
			ret.parse(parser);
			return ret;
		}finally {
			// The stream is closed on every path, including parse failures.
			in.close();
		}
	}

	/**
	 *  Write the {@link SESeal} to the output stream.<br>
	 *
	 * @param out OutputStream<br>
	 * @throws IOException  Exception thrown when IO<br>
	 */
	public void store(OutputStream out) throws IOException {
		// A null stream makes store silently do nothing.
		if(out==null) {
			return;
		}

		ASN1OutputStream aos = new ASN1OutputStream(out);

		try{
			aos.writeObject(this.build());
		}finally{
			// aos is closed even if build throws.
			aos.close();
		}

	}

}
