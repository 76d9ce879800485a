/*
 * Round-trips a TBS_Sign and an SES_Signature through build, store and load, comparing DER
 * encodings and each field. It also rebuilds a TBS_Sign SEQUENCE with a different algorithm
 * element to check which ASN.1 types parse accepts there. It also checks the null cases of store
 * and load.
 */
package com.dorvador.ofd.gmt.ses;

import static org.junit.Assert.*;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;

public class SES_SignatureTest {

	/**
	 * The seal comes from SESealTest.seal(true), so the nested eseal carries an extension too.
	 */
	static TBS_Sign tbs() throws Exception {
		TBS_Sign tbs = new TBS_Sign();
		tbs.setVersion(4);
		tbs.setEseal(SESealTest.seal(true));
		tbs.setTimeInfo(new byte[] { 1, 2 });
		tbs.setDataHash(new byte[] { 3, 4, 5 });
		tbs.setPropertyInfo("/Doc_0/Signs/Sign_0/Signature.xml");
		tbs.setCert(new byte[] { 6 });
		tbs.setSignatureAlgorithm(SESealTest.SM2);
		return tbs;
	}

	/** The TBS_Sign SEQUENCE with its last element, the algorithm, replaced. */
	static DERSequence withAlgorithm(org.bouncycastle.asn1.ASN1Encodable alg) throws Exception {
		// Relies on the algorithm being the last element of the built SEQUENCE; everything before
		// it is copied unchanged.
		DERSequence built = tbs().build();
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < built.size() - 1; i++) {
			v.add(built.getObjectAt(i));
		}
		v.add(alg);
		return new DERSequence(v);
	}

	@Test
	public void storeAndLoadSignature() throws Exception {
		SES_Signature sig = new SES_Signature();
		sig.setToSign(tbs());
		sig.setSignature(new byte[] { 9, 8, 7 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SES_Signature.store(sig, out);
		SES_Signature back = SES_Signature.load(new ByteArrayInputStream(out.toByteArray()));

		// Equal encodings show every field survived the round trip; the checks below name them one
		// by one.
		assertArrayEquals(sig.build().getEncoded(), back.build().getEncoded());
		assertArrayEquals(new byte[] { 9, 8, 7 }, back.getSignature());
		TBS_Sign t = back.getToSign();
		assertEquals(4, t.getVersion());
		assertEquals("ES-0001", t.getEseal().getSealInfo().getEsID());
		assertArrayEquals(new byte[] { 1, 2 }, t.getTimeInfo());
		assertArrayEquals(new byte[] { 3, 4, 5 }, t.getDataHash());
		assertEquals("/Doc_0/Signs/Sign_0/Signature.xml", t.getPropertyInfo());
		assertArrayEquals(new byte[] { 6 }, t.getCert());
		assertEquals(SESealTest.SM2, t.getSignatureAlgorithm());
	}

	@Test
	public void algorithmAsOctetStringOrOtherType() throws Exception {
		// An OCTET STRING holding the OID's ASCII bytes reads back as the same string, and
		// rebuilding gives the same bytes as tbs().build().
		TBS_Sign t = SESealTest.parse(new TBS_Sign(),
				withAlgorithm(new DEROctetString(SESealTest.SM2.getBytes("US-ASCII"))));
		assertEquals(SESealTest.SM2, t.getSignatureAlgorithm());
		assertArrayEquals(tbs().build().getEncoded(), t.build().getEncoded());
		try {
			// An IA5String in the algorithm position is rejected with ParseException rather than
			// read as text.
			SESealTest.parse(new TBS_Sign(), withAlgorithm(new DERIA5String(SESealTest.SM2)));
			fail("IA5String algorithm accepted");
		} catch (ParseException e) {
			assertTrue(e.getMessage().startsWith("signatureAlgorithm's type is "));
		}
	}

	@Test
	public void storeWithNullArgumentWritesNothing() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// store with a null signature writes no bytes, and load of a null stream returns null
		// instead of throwing.
		SES_Signature.store(null, out);
		assertEquals(0, out.size());
		assertNull(SES_Signature.load(null));
	}

}
