/*
 * Encodes and decodes the signer record: the certificate bytes as an OCTET STRING, the algorithm
 * as an OBJECT IDENTIFIER and the signature bytes as a BIT STRING, in that order. parse reads the
 * same three elements back with direct casts, so an element of any other type ends the parse with
 * a ClassCastException.
 */
package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROctetStringParser;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;

/**
 *
 * Eseal signature info.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * SignInfo::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;cert &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;OCTET STRING,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;signatureAlgorithm &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;OBJECT IDENTIFIER,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;signData &nbsp;&nbsp;&nbsp;BIT STRING<br>
 * }<br>
 *
 */
public class SES_SignInfo implements SES {

	/**
	 * Signer's public key certification.<br>
	 * - An OctetString holding the encoded certificate.<br>
	 */
	private byte[] cert;

	/** Signature algorithm OID. */
	private String signatureAlgorithm;

	/** Signature data. */
	private byte[] signData;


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

	public byte[] getSignData() {
		return signData;
	}

	public void setSignData(byte[] signData) {
		this.signData = signData;
	}

	@Override
	public String toString() {
		// Shows the array lengths, or 0 for null, instead of the raw bytes.
		return "SES_SignInfo [cert=" + (cert == null ? 0 : cert.length) + ", signatureAlgorithm=" + signatureAlgorithm
				+ ", signData=" + (signData == null ? 0 : signData.length) + "]";
	}

	@Override
	public DERSequence build() {
		ASN1EncodableVector aev = new ASN1EncodableVector();
		aev.add(new DEROctetString(cert));
		aev.add(new ASN1ObjectIdentifier(signatureAlgorithm));
		// The byte[] constructor builds a BIT STRING with no padding bits, so getBytes in parse
		// returns the same bytes.
		aev.add(new DERBitString(signData));
		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException {
		DEROctetStringParser dosp=(DEROctetStringParser) parser.readObject();
		// getLoadedObject loads the octet string in full, so getOctets can return the complete
		// certificate.
		byte[] cert=ASN1OctetString.getInstance(dosp.getLoadedObject()).getOctets();
		setCert(cert);

		// The algorithm is stored as the dotted OID text from getId, which build passes back to
		// ASN1ObjectIdentifier.
		ASN1ObjectIdentifier obj=(ASN1ObjectIdentifier)parser.readObject();
		setSignatureAlgorithm(obj.getId());

		DERBitString bits=(DERBitString) parser.readObject();
		setSignData(bits.getBytes());

	}

}
