/*
 * Rebuilds images from resources that are stored without a shared section. The constructor reads
 * one resource raw into the static chunkData. Each later load writes an eight-byte header into
 * out, copies a resource or a length-prefixed block from it, and inserts chunkData after the first
 * 25 copied bytes. The buffer is then decoded with Image.createImage. A loader must be constructed
 * before any load, because chunkData is filled there.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngLoader
{
    public PngLoader (String path) {
	try {
	    out = new ByteArrayOutputStream();
	    // With writeOnly true, no header is written and no insert happens, so the still-unset
	    // chunkData is never read.
	    copyResource(path, true);
	    chunkData = out.toByteArray();
	    out.close();
	}
	catch (Exception e) {}
    }

    /**
     * Draws the decoded image on the given mutable image at posX and posY, with anchor 20
     * (TOP|LEFT). Any failure is swallowed.
     */
    public final void drawResource(String path, Image data, int posX, int posY) {
	out = new ByteArrayOutputStream();
	try {
	    copyResource(path, false);
	    Image imgRes = null;
	    if (data == null) {
		data = Image.createImage(out.toByteArray(), 0, out.size());
	    }
	    else {
		imgRes = Image.createImage(out.toByteArray(), 0, out.size());
		data.getGraphics().drawImage(imgRes, posX, posY, 20);
	    }

	    out.close();
	}
	catch (Exception e) {}
    }

    /**
     * Returns null after printing the exception if reading or decoding fails.
     */
    public final Image loadImage(String path) {
	out = new ByteArrayOutputStream();
	try {
	    copyResource(path, false);
	    Image img = Image.createImage(out.toByteArray(), 0, out.size());
	    out.close();
	    return img;
	}
	catch (Exception e) {
	    System.out.println(e);
	    return null;
	}
    }

    /**
     * readPos is the byte offset of the block's four-byte length within the resource.
     */
    public final Image loadImageAt(String path, int readPos) {
	out = new ByteArrayOutputStream();
	try {
	    copyBinResource(path, readPos);
	    Image img = Image.createImage(out.toByteArray(), 0, out.size());
	    out.close();
	    return img;
	}
	catch (Exception e) {
	    System.out.println("GetRawPNGBing:" + e);
	    return null;
	}
    }

    private final void copyResource(String path, boolean writeOnly) {
	// the shared chunk data goes in after the first 25 bytes of the resource
	int chunkPos = 25;
	try
	{
	    InputStream inStr = getClass().getResourceAsStream(path);
	    if (!writeOnly)
		out.write(new byte[] {
		(byte)-119, 80, 78, 71, 13, 10, 26, 10
	    });
	    // chunkPos reaches 0 right after the 25th byte is written, so the insert happens once.
	    // Resources shorter than 25 bytes get no insert.
	    for (int readByte; (readByte = inStr.read()) >= 0; ) {
		out.write(readByte);
		if (chunkPos >= 0) chunkPos--;
		if (chunkPos == 0 && !writeOnly) {
		    out.write(chunkData, 0, chunkData.length);
		    writeOnly = true;
		}
	    }
	    inStr.close();
	}
	catch (IOException e) {
	    System.out.println(e);
	}
    }

    private final void copyBinResource(String path, int readPos) {
	int blockPos = 0;
	int blockSize = 0;
	try {
	    out.write(new byte[] {
		(byte)-119, 80, 78, 71, 13, 10, 26, 10
	    });
	    DataInputStream inStr = new DataInputStream(getClass().getResourceAsStream(path));
	    inStr.skipBytes(readPos);
	    // block length is stored big-endian in front of the block
	    byte[] block = new byte[inStr.readInt()];
	    // A single read may return fewer bytes than asked, so the block is read until it is full.
	    inStr.readFully(block, 0, block.length);
	    // A block shorter than 25 bytes makes this write throw an unchecked exception, which only
	    // loadImageAt's general catch handles.
	    out.write(block, 0, 25);
	    out.write(chunkData, 0, chunkData.length);
	    out.write(block, 25, block.length - 25);
	    inStr.close();
	}
	catch (IOException e) {
	    System.out.println("BinLoad:" + e);
	}
    }

    static byte[] chunkData;
    ByteArrayOutputStream out;
}
