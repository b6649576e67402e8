/*
 * Reads images with ImageIO, either to learn their pixel size or to copy an image fetched from a
 * URL into a stream, a byte array or a file. Each read method passes its work to read(URL,
 * OutputStream), which decodes the image and encodes it again rather than copying its bytes.
 */
package org.selnoto.common.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * 
 * 图片类
 *
 */
public class ImageUtils {

	/* ---------------------------- read ---------------------------- */
	
	public static Image getImage(InputStream inputStream) throws IOException {
		// 将图片文件输入流转成java中的BufferedImage对象
		BufferedImage inputBufImage = ImageIO.read(inputStream);
		// Only width and height are filled in, and imgSize is left null.
		Image image = new Image();
		image.setImgWidth(inputBufImage.getWidth());
		image.setImgHeight(inputBufImage.getHeight());
		return image;
	}
	
	public static Image getImage(URL url) throws IOException {
		// 将图片文件输入流转成java中的BufferedImage对象
		BufferedImage inputBufImage = ImageIO.read(url);
		Image image = new Image();
		image.setImgWidth(inputBufImage.getWidth());
		image.setImgHeight(inputBufImage.getHeight());
		return image;
	}
	
	public static void read(URL url, OutputStream os) throws IOException {
		BufferedImage image = null;
		try {
			image = ImageIO.read(url);
			// The format is the text after the last dot of the URL path, e.g. "/img/logo.png"
			// gives "png". The query string is not part of the path.
			String format = url.getPath().substring(url.getPath().lastIndexOf(".") + 1);//得到图片的格式
			ImageIO.write(image, format, os);
		} finally {
			// The stream is closed here even on failure, so callers must not reuse it.
			os.close();
		}
	}
	
	public static byte[] read(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		// The whole image is held in memory before its bytes are returned.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		read(url, bos);
		return bos.toByteArray();
	}
	
	public static void read(String urlStr, String filePath) throws IOException {
		URL url = new URL(urlStr);
		// The file is created or truncated before the download starts, and read(URL, OutputStream)
		// closes it.
		FileOutputStream os = new FileOutputStream(filePath);
		read(url, os);
	}
	
	/* ---------------------------- for test ---------------------------- */

	public static void main(String[] args) throws IOException {
	}

	
	/**
	 * 图片信息
	 *
	 */
	public static class Image {
		private Integer imgWidth;//宽度
		private Integer imgHeight;//高度
		private Integer imgSize;//大小
		public Integer getImgWidth() {
			return imgWidth;
		}
		public void setImgWidth(Integer imgWidth) {
			this.imgWidth = imgWidth;
		}
		public Integer getImgHeight() {
			return imgHeight;
		}
		public void setImgHeight(Integer imgHeight) {
			this.imgHeight = imgHeight;
		}
		public Integer getImgSize() {
			return imgSize;
		}
		public void setImgSize(Integer imgSize) {
			this.imgSize = imgSize;
		}
	}

}
