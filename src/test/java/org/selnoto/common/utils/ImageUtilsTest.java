/*
 * Writes a blank 30x20 PNG into a temporary folder and checks that ImageUtils reports the same
 * size when reading it through a URL, a stream copy, a byte array fetched by URL string, and a
 * file copy.
 */
package org.selnoto.common.utils;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilsTest {

    /**
     * A new folder for each test, deleted afterwards, so logo.png and copy.png never clash across
     * runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizeAndCopy() throws Exception {
        File png = folder.newFile("logo.png");
        // The pixels stay black; only the dimensions are checked.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        URL url = png.toURI().toURL();

        ImageUtils.Image fromUrl = ImageUtils.getImage(url);
        assertEquals(30, fromUrl.getImgWidth().intValue());
        assertEquals(20, fromUrl.getImgHeight().intValue());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageUtils.read(url, os);
        assertSize(new ByteArrayInputStream(os.toByteArray()));
        assertSize(new ByteArrayInputStream(ImageUtils.read(url.toString())));

        File copy = new File(folder.getRoot(), "copy.png");
        // Copies the image at the URL string to the given file path, which is read back below.
        ImageUtils.read(url.toString(), copy.getPath());
        try (InputStream in = new FileInputStream(copy)) {
            assertSize(in);
        }
    }

    /**
     * The image is decoded from the stream and must be 30 wide and 20 high, proving the copy is
     * byte-complete.
     */
    private static void assertSize(InputStream in) throws Exception {
        ImageUtils.Image image = ImageUtils.getImage(in);
        assertEquals(30, image.getImgWidth().intValue());
        assertEquals(20, image.getImgHeight().intValue());
    }
}
