/*
 * Builds a complete SESeal from its parts, writes it with store and reads it back with load,
 * checking that the encoding and every field survive, with and without extension data. The helpers
 * here are shared with SES_SignatureTest: parse feeds a DER encoding to an SES object the way
 * loading does, and seal builds the fixture. Other tests alter one element of a built SEQUENCE to
 * check how parse handles extra or missing content. The rest check SESHelper's picture decoding
 * and string buffers on null and empty input.
 */
package com.dorvador.ofd.gmt.ses;

import static org.junit.Assert.*;

import com.dorvador.ofd.gmt.ses.util.SESHelper;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

public class SESealTest {

	static final String SM2 = "1.2.156.10197.1.501";

	/** Parses the DER encoding of seq into target the way load does. */
	static <T extends SES> T parse(T target, ASN1Encodable seq) throws Exception {
		// Encodes seq to DER and reads it back as a stream; the first object must be a SEQUENCE or
		// the cast fails.
		target.parse((ASN1SequenceParser) new ASN1StreamParser(seq.toASN1Primitive().getEncoded()).readObject());
		return target;
	}

	static byte[] png(int w, int h) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank ARGB image encoded as PNG; its size is later compared with what
		// SESHelper.sealImage decodes.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	/** The picture has no setters: it is made the way a loaded seal gets it. */
	static SES_ESPictrueInfo picture(byte[] data) throws Exception {
		// Width 4 and height 3 match the png(4, 3) data that seal passes in.
		return parse(new SES_ESPictrueInfo(), new DERSequence(new ASN1Encodable[] {
				new DERIA5String("png"), new DEROctetString(data), new ASN1Integer(4), new ASN1Integer(3) }));
	}

	static SESeal seal(boolean withExt) throws Exception {
		SES_Header header = new SES_Header();
		header.setVersion(4);
		header.setVid("V1");
		SES_ESPropertyInfo prop = new SES_ESPropertyInfo();
		prop.setType(2);
		prop.setName("合同专用章");
		prop.setCerts(Arrays.asList(new byte[] { 1, 2, 3 }, new byte[] { 9 }));
		// Fixed millisecond times make the Date comparisons after loading exact.
		prop.setCreateDate(new Date(1700000000000L));
		prop.setValidStart(new Date(1700000001000L));
		prop.setValidEnd(new Date(2000000000000L));
		SES_SealInfo info = new SES_SealInfo();
		info.setHeader(header);
		info.setEsID("ES-0001");
		info.setProperty(prop);
		info.setPicture(picture(png(4, 3)));
		if (withExt) {
			ExtData ext = new ExtData();
			ext.setExtnID("1.2.3.4");
			ext.setCritical(true);
			ext.setExtnValue(new byte[] { 7, 8 });
			// The seal gets a single extension only when withExt is true; otherwise no ExtData is
			// added.
			info.addExtData(ext);
		}
		SES_SignInfo sign = new SES_SignInfo();
		sign.setCert(new byte[] { 5, 6 });
		sign.setSignatureAlgorithm(SM2);
		sign.setSignData(new byte[] { 10, 11, 12 });
		SESeal seal = new SESeal();
		seal.setSealInfo(info);
		seal.setSignInfo(sign);
		return seal;
	}

	static SESeal storeAndLoad(SESeal seal) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		seal.store(out);
		return SESeal.load(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void storeAndLoadKeepEveryField() throws Exception {
		for (boolean withExt : new boolean[] { true, false }) {
			SESeal seal = seal(withExt);
			SESeal back = storeAndLoad(seal);
			assertArrayEquals(seal.build().getEncoded(), back.build().getEncoded());

			SES_SealInfo info = back.getSealInfo();
			// No id is set on the header above, yet the loaded header reports "ES".
			assertEquals("ES", info.getHeader().getId());
			assertEquals(4, info.getHeader().getVersion());
			assertEquals("V1", info.getHeader().getVid());
			assertEquals("ES-0001", info.getEsID());
			SES_ESPropertyInfo prop = info.getProperty();
			assertEquals(2, prop.getType());
			assertEquals("合同专用章", prop.getName());
			assertEquals(2, prop.getCerts().size());
			assertArrayEquals(new byte[] { 1, 2, 3 }, prop.getCerts().get(0));
			assertArrayEquals(new byte[] { 9 }, prop.getCerts().get(1));
			assertEquals(new Date(1700000000000L), prop.getCreateDate());
			assertEquals(new Date(1700000001000L), prop.getValidStart());
			assertEquals(new Date(2000000000000L), prop.getValidEnd());
			assertArrayEquals(png(4, 3), info.getPicture().getData());
			if (withExt) {
				ExtData ext = info.getExtDatas().get(0);
				assertEquals(1, info.getExtDatas().size());
				assertEquals("1.2.3.4", ext.getExtnID());
				assertTrue(ext.isCritical());
				assertArrayEquals(new byte[] { 7, 8 }, ext.getExtnValue());
			} else {
				// Without the extension, getExtDatas reads back as null rather than an empty list.
				assertNull(info.getExtDatas());
			}
			assertArrayEquals(new byte[] { 5, 6 }, back.getSignInfo().getCert());
			assertEquals(SM2, back.getSignInfo().getSignatureAlgorithm());
			assertArrayEquals(new byte[] { 10, 11, 12 }, back.getSignInfo().getSignData());
		}
	}

	@Test
	public void loadNullAndNonSequenceRoot() throws Exception {
		assertNull(SESeal.load(null));
		try {
			// A valid DER value that is not a SEQUENCE is rejected by load with IOException.
			SESeal.load(new ByteArrayInputStream(new DEROctetString(new byte[] { 1 }).getEncoded()));
			fail("root OCTET STRING accepted");
		} catch (IOException e) {
			assertEquals("Root struct is not ASN.1 SEQUENCE", e.getMessage());
		}
	}

	@Test
	public void sealImageAndBuffers() throws Exception {
		BufferedImage img = SESHelper.sealImage(seal(false));
		assertEquals(4, img.getWidth());
		assertEquals(3, img.getHeight());

		SESeal noData = seal(false);
		// A picture with no data and a missing picture both give null, as does a seal with no seal
		// info.
		noData.getSealInfo().setPicture(new SES_ESPictrueInfo());
		assertNull(SESHelper.sealImage(noData));
		noData.getSealInfo().setPicture(null);
		assertNull(SESHelper.sealImage(noData));
		assertNull(SESHelper.sealImage(new SESeal()));

		// toBuffer and fromBuffer round-trip a string and pass null through as null.
		assertEquals("ES-0001", SESHelper.fromBuffer(SESHelper.toBuffer("ES-0001")));
		assertNull(SESHelper.fromBuffer(null));
		assertNull(SESHelper.toBuffer(null));
	}

	@Test
	public void sealInfoSkipsOneElementBeforePicture() throws Exception {
		// Index 3 of the built seal info is the picture, so the extra IA5String lands between
		// property and picture; parse must skip it and still find the picture and the extension
		// after it.
		DERSequence built = seal(true).getSealInfo().build();
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < built.size(); i++) {
			if (i == 3) {
				v.add(new DERIA5String("unexpected"));
			}
			v.add(built.getObjectAt(i));
		}
		SES_SealInfo info = parse(new SES_SealInfo(), new DERSequence(v));
		assertArrayEquals(png(4, 3), info.getPicture().getData());
		assertEquals("1.2.3.4", info.getExtDatas().get(0).getExtnID());
	}

	@Test
	public void propertyWithoutCertsReadsOneEmptyCert() throws Exception {
		SES_ESPropertyInfo prop = seal(false).getSealInfo().getProperty();
		prop.setCerts(null);
		// Null certs build and parse back as a list with one zero-length entry; validEnd, read
		// after the certs, still matches, so the fields after them stay aligned.
		SES_ESPropertyInfo back = parse(new SES_ESPropertyInfo(), prop.build());
		assertEquals(1, back.getCerts().size());
		assertEquals(0, back.getCerts().get(0).length);
		assertEquals(new Date(2000000000000L), back.getValidEnd());
	}

}
