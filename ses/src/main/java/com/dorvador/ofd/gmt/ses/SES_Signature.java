package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

/**
 *
 * Eseal SignedInfo.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * SignedInfo::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;toSign &nbsp;&nbsp;&nbsp;TBS-Sign,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;signedValue &nbsp;&nbsp;BIT STRING<br>
 * }<br>
 *
 */
public class SES_Signature implements SES {

	/** The sign Object. */
	private TBS_Sign toSign;

	/** The sign data. */
	private byte[] signature;

	public TBS_Sign getToSign() {
		return toSign;
	}

	public void setToSign(TBS_Sign toSign) {
		this.toSign = toSign;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}


	@Override
	public String toString() {
		return "SES_Signature [toSign=" + toSign + ", signature=" + signature + "]";
	}

	@Override
	public DERSequence build() {
		ASN1EncodableVector aev = new ASN1EncodableVector();
		aev.add(toSign.build());
		aev.add(new DERBitString(signature));

		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException, ParseException {
		TBS_Sign toSign = new TBS_Sign();
		toSign.parse((ASN1SequenceParser)parser.readObject());
		// The signature is read before either field is set, so a failure here leaves both fields
		// unchanged.
		DERBitString bits=(DERBitString) parser.readObject();
		setToSign(toSign);
		setSignature(bits.getBytes());
	}

	/**
	 * Load eseal signature from Stream.<br>
	 *
	 * @param in   Input stream<br>
	 * @return     Eseal signature<br>
	 * @throws IOException     Exception thrown when IO<br>
	 * @throws ParseException  Exception thrown when parsing eseal fail<br>
	 */
	public static SES_Signature load(InputStream in) throws IOException,ParseException{
		// A null stream returns null rather than throwing.
		if(in==null) return null;
		try {
			ASN1StreamParser asp=new ASN1StreamParser(in);
			ASN1Encodable enc=asp.readObject();
			// Only the first root element is read; bytes after it are not examined.
			if(!(enc instanceof ASN1SequenceParser)) {
				throw new IOException("Root struct is not ASN.1 SEQUENCE");
			}

			ASN1SequenceParser parser=(ASN1SequenceParser) enc;
			SES_Signature ret=new SES_Signature();
			ret.parse(parser);
			return ret;
		}finally {
			// The stream is closed on every path, including parse failures, so callers cannot
			// reuse it.
			in.close();
		}
	}

	/**
	 * Store the SES Signature into the out.<br>
	 *
	 * @param signature The {@link SES_Signature} Object<br>
	 * @param out  The OutputStream for eseal signature blob<br>
	 * @throws IOException Exception thrown when IO<br>
	 */
	public static void store(SES_Signature signature,OutputStream out) throws IOException {
		// If either argument is null, the call silently does nothing.
		if(signature==null||out==null) {
			return;
		}

		ASN1OutputStream aos=new ASN1OutputStream(out);
		try {
			aos.writeObject(signature.build());
		}finally{
			// aos is closed even when build throws, for example on a null toSign.
			aos.close();
		}
	}


}
