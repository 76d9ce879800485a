/*
 * Encodes and decodes the data that is signed: a version number, a complete nested SESeal, time
 * and hash bit strings, a property string, the signer certificate and the signature algorithm.
 * build emits these seven elements in that fixed order and delegates the seal to SESeal.build.
 * parse reads them back in the same order and delegates the seal to SESeal.parse. The algorithm is
 * the one field that accepts two encodings on input but is written in a single OID form on output.
 */
package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROctetStringParser;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.Strings;

import java.io.IOException;
import java.text.ParseException;

/**
 *
 * The object of signature.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * TBS-Sign::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;version &nbsp;&nbsp;&nbsp;INTEGER,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;eseal &nbsp;&nbsp;&nbsp;&nbsp;SESeal,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;timeInfo &nbsp;&nbsp;BIT STRING,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;dataHash &nbsp;&nbsp;BIT STRING,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;propertyInfo &nbsp;&nbsp;IA5String,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;cert &nbsp;&nbsp;&nbsp;OCTET STRING,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;signatureAlgorithm &nbsp;&nbsp;OBJECT IDENTIFIER (or OCTET STRING)<br>
 * }<br>
 *
 */
public class TBS_Sign implements SES {

	/** Signature version. */
	private int version;

	/** Eseal. */
	private SESeal eseal;

	/** Time info. */
	private byte[] timeInfo;

	/** Data hash value. */
	private byte[] dataHash;

	/** Property info. */
	private String propertyInfo;

	/** Signer's certification, public key. */
	private byte[] cert;

	/** Signature algorithm OID. */
	private String signatureAlgorithm;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public SESeal getEseal() {
		return eseal;
	}

	public void setEseal(SESeal eseal) {
		this.eseal = eseal;
	}

	public byte[] getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(byte[] timeInfo) {
		this.timeInfo = timeInfo;
	}

	public byte[] getDataHash() {
		return dataHash;
	}

	public void setDataHash(byte[] dataHash) {
		this.dataHash = dataHash;
	}

	public String getPropertyInfo() {
		return propertyInfo;
	}

	public void setPropertyInfo(String propertyInfo) {
		this.propertyInfo = propertyInfo;
	}

	public byte[] getCert() {
		return cert;
	}

	public void setCert(byte[] cert) {
		this.cert = cert;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	@Override
	public String toString() {
		return "TBS_Sign [version=" + version + ", eseal=" + eseal + ", timeInfo=" + timeInfo + ", dataHash="
				+ dataHash + ", propertyInfo=" + propertyInfo + ", cert=" + cert + ", signatureAlgorithm="
				+ signatureAlgorithm + "]";
	}

	@Override
	public DERSequence build() {
		ASN1EncodableVector aev = new ASN1EncodableVector();
		aev.add(new ASN1Integer(version));
		// eseal is dereferenced unconditionally, so it must be set before build is called.
		aev.add(eseal.build());
		// timeInfo and dataHash are written with zero padding bits, which matches the getBytes
		// calls in parse.
		aev.add(new DERBitString(timeInfo));
		aev.add(new DERBitString(dataHash));
		aev.add(new DERIA5String(propertyInfo));
		aev.add(new DEROctetString(cert));
		// The algorithm is always written as an OBJECT IDENTIFIER, so a signatureAlgorithm read
		// from the text form must still be a dotted OID, or this constructor throws
		// IllegalArgumentException.
		aev.add(new ASN1ObjectIdentifier(signatureAlgorithm));

		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException,ParseException{

		// The version is narrowed with BigInteger.intValue, which keeps only the low 32 bits.
		setVersion(ASN1Integer.getInstance(parser.readObject()).getValue().intValue());

		SESeal eseal=new SESeal();
		eseal.parse((ASN1SequenceParser)parser.readObject());
		setEseal(eseal);

		DERBitString bits=(DERBitString) (parser.readObject());
		setTimeInfo(bits.getBytes());

		bits=(DERBitString)parser.readObject();
		setDataHash(bits.getBytes());

		DERIA5String propertyInfo=DERIA5String.getInstance(parser.readObject());
		setPropertyInfo(propertyInfo.toString());

		// Like the bit strings above, the certificate is read by a direct cast and fails with a
		// ClassCastException if another type appears.
		DEROctetStringParser dsp=(DEROctetStringParser) parser.readObject();
		byte[] cert=ASN1OctetString.getInstance(dsp.getLoadedObject()).getOctets();
		setCert(cert);

		ASN1Encodable ae=parser.readObject();
		// The OID form is stored as its dotted text through getId.
		if(ae instanceof ASN1ObjectIdentifier) {
			ASN1ObjectIdentifier obj=(ASN1ObjectIdentifier)ae;
			setSignatureAlgorithm(obj.getId());
		}else if(ae instanceof DEROctetStringParser) {
			DEROctetStringParser osp=(DEROctetStringParser)ae;
			DEROctetString os=(DEROctetString)osp.getLoadedObject();
			// The octet-string form is decoded by Strings.fromByteArray, which turns each byte
			// into one char, so the result matches the text only when that text uses single-byte
			// characters such as ASCII.
			setSignatureAlgorithm(Strings.fromByteArray(os.getOctets()));
		} else {
			// Any other element type is rejected with a ParseException whose offset is -1.
			throw new ParseException("signatureAlgorithm's type is "+ae.getClass(), -1);
		}
	}

}
