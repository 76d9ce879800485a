/*
 * Static helpers that pull a seal's picture bytes out of an SESeal and decode them into an image,
 * and convert between byte arrays and strings, passing null through.
 */
package com.dorvador.ofd.gmt.ses.util;

import org.bouncycastle.util.Strings;
import com.dorvador.ofd.gmt.ses.SES_ESPictrueInfo;
import com.dorvador.ofd.gmt.ses.SES_SealInfo;
import com.dorvador.ofd.gmt.ses.SESeal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SESHelper {

	/**
	 * 获取签章图片
	 * 
	 * @param seal
	 * @return
	 * @throws IOException
	 */
	public static BufferedImage sealImage(SESeal seal) throws IOException {
		// A missing link anywhere in the chain from seal to picture data gives null rather than an
		// exception.
		if(seal == null) {
			return null;
		}
		
		SES_SealInfo sesSealInfo = seal.getSealInfo();
		if(sesSealInfo == null) {
			return null;
		}
		
		SES_ESPictrueInfo picture = sesSealInfo.getPicture();
		if(picture == null) {
			return null;
		}
		
		byte []bytes = picture.getData();
		if(bytes == null) {
			return null;
		}

		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		// ImageIO.read also returns null when no installed reader recognises the bytes.
		return ImageIO.read(bis);
	}
	
	public static String fromBuffer(byte buffer[])
	{
		if(buffer == null) {
			return null;
		}
		
		// Each byte becomes one char.
		return Strings.fromByteArray(buffer);
	}
	
	public static byte[] toBuffer(String value)
	{
		if(value == null) {
			return null;
		}
		
		// Each char keeps only its low byte.
		return Strings.toByteArray(value);
	}

}
