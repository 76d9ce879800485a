/*
 * Builds an OFD package as a zip of XML parts held in an insertion-ordered map from entry name to
 * content, then writes each entry in that order. Text, path and image objects, page sizes and
 * resource IDs are chosen so render tests can predict pixel positions. Cross-references tie the
 * parts together: Document.xml lists Pages/Page_i/Content.xml, the annotation index points at
 * Page_1/Annotation.xml, and each signature carries the SM3 digest of a part already in the map.
 * Parts that a signature digests must therefore be added before the signature loop.
 */
package com.dorvador.ofd.render;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Writes a small OFD for the tests: three A4 pages of text (the second 148 x 210 mm, the third
 * with two paths and an image too), outlines, a bookmark, an annotation on page 1, an attachment,
 * a custom tag and two signatures, SM3 digests of page 0 and of page 1's annotations.
 */
final class TestOfd {

	/**
	 * Starts with a space so it can be appended straight after an element name.
	 */
	static final String NS = " xmlns:ofd=\"http://www.ofdspec.org/2016\"";

	/** Page texts: each string one text object, 10 mm below the previous, 5 mm font. */
	static final String[][] TEXTS = {{"Hello", "World \uFF21\uFF22\uFF23"}, {"hello again", "Helloworld"},
			{"HELLO there"}};

	static File write(File file) throws IOException {
		return write(file, true);
	}

	/**
	 * bookmarks false leaves the Bookmarks element out of Document.xml; every other part is the
	 * same.
	 */
	static File write(File file, boolean bookmarks) throws IOException {
		Map<String, String> parts = new LinkedHashMap<>();
		parts.put("OFD.xml", "<ofd:OFD" + NS + " Version=\"1.0\" DocType=\"OFD\"><ofd:DocBody><ofd:DocInfo>"
				+ "<ofd:DocID>d1</ofd:DocID><ofd:Title>Test</ofd:Title><ofd:CreationDate>2024-03-01</ofd:CreationDate>"
				+ "<ofd:Keywords><ofd:Keyword>a</ofd:Keyword><ofd:Keyword>b</ofd:Keyword></ofd:Keywords>"
				+ "<ofd:CustomDatas><ofd:CustomData Name=\"k\">v</ofd:CustomData></ofd:CustomDatas></ofd:DocInfo>"
				+ "<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot><ofd:Signatures>Doc_0/Signs/Signatures.xml"
				+ "</ofd:Signatures></ofd:DocBody></ofd:OFD>");
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < TEXTS.length; i++) {
			// Page IDs are 1-based (i + 1) while part directories use the 0-based index, so PageID
			// 2 elsewhere means Page_1.
			pages.append("<ofd:Page ID=\"").append(i + 1).append("\" BaseLoc=\"Pages/Page_").append(i).append("/Content.xml\"/>");
			StringBuilder objs = new StringBuilder();
			for (int k = 0; k < TEXTS[i].length; k++) {
				// Object IDs are 10 × (page + 1) + k: page 0 gets 10 and 11, page 1 gets 20 and
				// 21, and page 2 gets 30. These stay below the path and image IDs 40–42 and
				// MaxUnitID 100. Each boundary starts at x 20 mm and y 20 + 10k mm, and DeltaX "g
				// 40 4" gives 40 advances of 4 mm.
				objs.append("<ofd:TextObject ID=\"").append(10 * (i + 1) + k).append("\" Boundary=\"20 ").append(20 + 10 * k)
					.append(" 170 10\" Font=\"3\" Size=\"5\"><ofd:FillColor Value=\"255 0 0\"/>")
					.append("<ofd:TextCode X=\"0\" Y=\"5\" DeltaX=\"g 40 4\">").append(TEXTS[i][k]).append("</ofd:TextCode></ofd:TextObject>");
			}
			// Only page 2 also gets a closed path (C), an even-odd path with one cubic (B), and an
			// image object referring to resource 99.
			if (i == 2) {
				objs.append("<ofd:PathObject ID=\"40\" Boundary=\"10 100 20 10\"><ofd:AbbreviatedData>M 0 0 L 20 0 L 20 10 C")
					.append("</ofd:AbbreviatedData></ofd:PathObject><ofd:PathObject ID=\"41\" Boundary=\"10 120 20 20\" Rule=\"Even-Odd\">")
					.append("<ofd:AbbreviatedData>M 0 0 B 5 0 10 5 10 10</ofd:AbbreviatedData></ofd:PathObject>")
					.append("<ofd:ImageObject ID=\"42\" Boundary=\"50 100 30 40\" ResourceID=\"99\"/>");
			}
			// Only page 1 overrides the page area, with 148 × 210; the others take the 210 × 297
			// box from Document.xml's CommonData.
			parts.put("Doc_0/Pages/Page_" + i + "/Content.xml", "<ofd:Page" + NS + ">"
					+ (i == 1 ? "<ofd:Area><ofd:PhysicalBox>0 0 148 210</ofd:PhysicalBox></ofd:Area>" : "")
					+ "<ofd:Content><ofd:Layer ID=\"" + (5 + i) + "\">" + objs + "</ofd:Layer></ofd:Content></ofd:Page>");
		}
		// Outline "One" goes to page ID 1, with child "One.1" going to page ID 3; "Two" opens a
		// URI instead.
		parts.put("Doc_0/Document.xml", "<ofd:Document" + NS + "><ofd:CommonData><ofd:MaxUnitID>100</ofd:MaxUnitID>"
				+ "<ofd:PageArea><ofd:PhysicalBox>0 0 210 297</ofd:PhysicalBox></ofd:PageArea>"
				+ "<ofd:PublicRes>PublicRes.xml</ofd:PublicRes></ofd:CommonData><ofd:Pages>" + pages + "</ofd:Pages>"
				+ "<ofd:Outlines><ofd:OutlineElem Title=\"One\">" + go(1) + "<ofd:OutlineElem Title=\"One.1\">" + go(3)
				+ "</ofd:OutlineElem></ofd:OutlineElem><ofd:OutlineElem Title=\"Two\"><ofd:Actions><ofd:Action Event=\"CLICK\">"
				+ "<ofd:URI URI=\"http://localhost/\"/></ofd:Action></ofd:Actions></ofd:OutlineElem></ofd:Outlines>"
				+ (bookmarks ? "<ofd:Bookmarks><ofd:Bookmark Name=\"mark\"><ofd:Dest Type=\"XYZ\" PageID=\"2\" Left=\"10\" Top=\"20\"/>"
				+ "</ofd:Bookmark></ofd:Bookmarks>" : "") + "<ofd:Annotations>Annots/Annotations.xml</ofd:Annotations>"
				+ "<ofd:Attachments>Attachs/Attachments.xml</ofd:Attachments><ofd:CustomTags>Tags/CustomTags.xml"
				+ "</ofd:CustomTags></ofd:Document>");
		parts.put("Doc_0/PublicRes.xml", "<ofd:Res" + NS + " BaseLoc=\"Res\"><ofd:Fonts><ofd:Font ID=\"3\""
				+ " FontName=\"Serif\" FamilyName=\"Serif\"/></ofd:Fonts></ofd:Res>");
		parts.put("Doc_0/Annots/Annotations.xml", "<ofd:Annotations" + NS + "><ofd:Page PageID=\"2\">"
				+ "<ofd:FileLoc>Page_1/Annotation.xml</ofd:FileLoc></ofd:Page></ofd:Annotations>");
		parts.put("Doc_0/Annots/Page_1/Annotation.xml", "<ofd:PageAnnot" + NS + "><ofd:Annot ID=\"50\" Type=\"Highlight\""
				+ " Creator=\"t\" LastModDate=\"2024-03-01\"><ofd:Remark>note</ofd:Remark><ofd:Appearance"
				+ " Boundary=\"1 2 3 4\"/></ofd:Annot></ofd:PageAnnot>");
		parts.put("Doc_0/Attachs/Attachments.xml", "<ofd:Attachments" + NS + "><ofd:Attachment ID=\"60\" Name=\"note\""
				+ " Format=\"txt\" CreationDate=\"2024-03-02T10:00:00\"><ofd:FileLoc>note.txt</ofd:FileLoc>"
				+ "</ofd:Attachment></ofd:Attachments>");
		parts.put("Doc_0/Attachs/note.txt", "attached text");
		parts.put("Doc_0/Tags/CustomTags.xml", "<ofd:CustomTags" + NS + "><ofd:CustomTag><ofd:FileLoc>Tag.xml</ofd:FileLoc>"
				+ "</ofd:CustomTag></ofd:CustomTags>");
		// The ObjectRef points at object 10 on page ID 1, which is the first text object ("Hello")
		// of page 0.
		parts.put("Doc_0/Tags/Tag.xml", "<Invoice" + NS + "><Number><ofd:ObjectRef PageRef=\"1\">10</ofd:ObjectRef>"
				+ "</Number><Buyer/></Invoice>");
		parts.put("Doc_0/Signs/Signatures.xml", "<ofd:Signatures" + NS + "><ofd:Signature ID=\"7\" BaseLoc="
				+ "\"Sign_0/Signature.xml\"/><ofd:Signature ID=\"9\" BaseLoc=\"Sign_1/Signature.xml\"/></ofd:Signatures>");
		// SM3 named by its name, then by its OID
		String[][] signs = {{"SM3", "Pages/Page_0/Content.xml"}, {"1.2.156.10197.1.401", "Annots/Page_1/Annotation.xml"}};
		// Each CheckValue is the Base64 SM3 digest of the referenced part's UTF-8 bytes as stored
		// in the zip; FileRef is the same path prefixed with "/Doc_0/".
		for (int i = 0; i < signs.length; i++) {
			parts.put("Doc_0/Signs/Sign_" + i + "/Signature.xml", "<ofd:Signature" + NS + "><ofd:SignedInfo><ofd:Provider"
					+ " ProviderName=\"p\" Version=\"2.0\" Company=\"c\"/><ofd:SignatureMethod>1.2.156.10197.1.501"
					+ "</ofd:SignatureMethod><ofd:SignatureDateTime>20240301</ofd:SignatureDateTime>"
					+ "<ofd:References CheckMethod=\"" + signs[i][0] + "\"><ofd:Reference FileRef=\"/Doc_0/" + signs[i][1] + "\">"
					+ "<ofd:CheckValue>" + sm3(parts.get("Doc_0/" + signs[i][1])) + "</ofd:CheckValue></ofd:Reference></ofd:References>"
					+ "<ofd:StampAnnot ID=\"8\" PageRef=\"3\" Boundary=\"5 6 40 40\"/></ofd:SignedInfo>"
					+ "<ofd:SignedValue>SignedValue.dat</ofd:SignedValue></ofd:Signature>");
		}
		// LinkedHashMap iteration keeps the zip entries in the order they were put in.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, String> e : parts.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return file;
	}

	/**
	 * Builds a CLICK action holding a Goto to an XYZ destination on the given page ID.
	 */
	private static String go(int pageId) {
		return "<ofd:Actions><ofd:Action Event=\"CLICK\"><ofd:Goto><ofd:Dest Type=\"XYZ\" PageID=\"" + pageId
				+ "\"/></ofd:Goto></ofd:Action></ofd:Actions>";
	}

	/**
	 * The Bouncy Castle provider is passed in directly, so it need not be registered; any failure
	 * is rethrown unchecked, so write declares only IOException.
	 */
	private static String sm3(String s) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SM3", new BouncyCastleProvider())
					.digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
