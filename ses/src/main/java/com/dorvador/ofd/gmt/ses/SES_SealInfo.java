/*
 * Encodes and decodes the seal body: a header, an IA5 ID string, a property record, a picture
 * record and an optional list of extension entries. build asks each nested object for its own DER
 * sequence and appends them in that order, adding the extensions as one nested SEQUENCE only when
 * the list has entries. parse walks the same order, creating each nested object and handing it the
 * matching sub-parser, so the two methods must stay aligned.
 */
package com.dorvador.ofd.gmt.ses;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * The body of eseal.<br>
 *
 * <b>ASN.1 Struct:</b><br>
 *
 * SealInfo::=  SEQUENCE{<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;header &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Header,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;esID &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;IA5String,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;property &nbsp;&nbsp;ESPropertyInfo,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;picture &nbsp;&nbsp;&nbsp;ESPictureInfo,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;extDatas &nbsp;&nbsp;&nbsp;&nbsp;ExtData O<br>
 * }<br>
 *
 */
public class SES_SealInfo implements SES {

	/** Eseal Header. */
	private SES_Header header;

	/** The ID of eseal. */
	private String esID;

	/** Eseal properties. */
	private SES_ESPropertyInfo property;

	/** Eseal draw info. */
	private SES_ESPictrueInfo picture;

	/** Eseal extension data or info. */
	private List<ExtData> extDatas;

	public SES_Header getHeader() {
		return header;
	}

	public void setHeader(SES_Header header) {
		this.header = header;
	}

	public String getEsID() {
		return esID;
	}

	public void setEsID(String esID) {
		this.esID = esID;
	}

	public SES_ESPropertyInfo getProperty() {
		return property;
	}

	public void setProperty(SES_ESPropertyInfo property) {
		this.property = property;
	}

	public SES_ESPictrueInfo getPicture() {
		return picture;
	}

	public void setPicture(SES_ESPictrueInfo picture) {
		this.picture = picture;
	}

	public List<ExtData> getExtDatas() {
		return extDatas;
	}

	public void setExtDatas(List<ExtData> extDatas) {
		this.extDatas = extDatas;
	}

	@Override
	public String toString() {
		return "SES_SealInfo [header=" + header + ", esID=" + esID + ", property=" + property + ", picture=" + picture
				+ ", extDatas=" + extDatas + "]";
	}

	/**
	 * Creates the list on first use and ignores null, so extDatas stays null until a real entry is
	 * added.
	 */
	public void addExtData(ExtData extData) {
		if(extData==null) {
			return;
		}
		if(extDatas==null) {
			extDatas=new ArrayList<ExtData>();
		}
		extDatas.add(extData);
	}

	@Override
	public DERSequence build() {

		ASN1EncodableVector aev = new ASN1EncodableVector();
		// header, property and picture are dereferenced unconditionally, so each must be set
		// before build is called.
		aev.add(header.build());
		aev.add(new DERIA5String(esID));
		aev.add(property.build());
		aev.add(picture.build());
		// Leaving the field out when there are no extensions keeps the output to four elements,
		// which parse accepts because the trailing element is optional.
		if(extDatas!=null&&!extDatas.isEmpty()) {
			ASN1EncodableVector eaev = new ASN1EncodableVector();
			for(ExtData ed:extDatas) {
				eaev.add(ed.build());
			}
			aev.add(new DERSequence(eaev));
		}

		return new DERSequence(aev);
	}

	@Override
	public void parse(ASN1SequenceParser parser) throws IOException, ParseException {
		SES_Header header=new SES_Header();
		header.parse((ASN1SequenceParser)parser.readObject());
		setHeader(header);

		String esID = DERIA5String.getInstance(parser.readObject()).toString();
		setEsID(esID);

		SES_ESPropertyInfo propertyInfo=new SES_ESPropertyInfo();
		propertyInfo.parse((ASN1SequenceParser)parser.readObject());
		setProperty(propertyInfo);

		// Skip one element if the picture info is not the next sequence
		ASN1Encodable next=parser.readObject();
		if(!(next instanceof ASN1SequenceParser)) {
			next=parser.readObject();
		}

		SES_ESPictrueInfo pictureInfo=new SES_ESPictrueInfo();
		pictureInfo.parse((ASN1SequenceParser)next);
		setPicture(pictureInfo);

		// readObject returns null when the sequence is exhausted, so when there is no extension
		// field the instanceof test fails and extDatas stays as it was.
		ASN1Encodable ae=parser.readObject();
		if(ae instanceof ASN1SequenceParser) {
			ASN1SequenceParser asp=(ASN1SequenceParser)ae;
			while((ae=asp.readObject())!=null) {
				// Only nested sequences are parsed as ExtData; any other element in the list is
				// ignored.
				if(ae instanceof ASN1SequenceParser) {
					ExtData ed=new ExtData();
					ed.parse((ASN1SequenceParser)ae);
					addExtData(ed);
				}
			}
		}
	}

}
