/*
 * Decodes a binary P6 PPM stream into rows of RGB samples scaled to 0-255. readHeader must run
 * first: it checks the magic word, parses width, height and maxval, and passes maxval to the base
 * class, which determines bytes per sample. getNextRasterLine then reads one row per call and
 * returns null once the stream is exhausted.
 */
package us.lanrenix.gpx2map.image.netpbm;

import java.io.IOException;
import java.io.InputStream;

public class PpmImage extends AbstractNetpbmImage {
	/** The Netpbm magic string for PPM image files */
	public static final String NETPBM_PPM_MAGIC_NUMBER = "P6";
	
	/** PPM files are always RGB */
	private static final int DEPTH = 3;

	/**
	 * Raw bytes of one row, allocated on first use and reused for every later row.
	 */
	private byte[] rasterLineData;
	/**
	 * Decoded row indexed [x][channel]; the same array is returned and overwritten on each call,
	 * so callers must copy any row they keep.
	 */
	private int[][] rasterLine;
	
	/* package */ PpmImage(InputStream input) {
		super(input);
	}
	
	/* (non-Javadoc)
	 * @see us.lanrenix.gpx2map.image.netpbm.NetpbmImage#hasAlphaChannel()
	 */
	@Override
	public boolean hasAlphaChannel() {
		return false;
	}

	/* (non-Javadoc)
	 * @see us.lanrenix.gpx2map.image.netpbm.NetpbmImage#getDepth()
	 */
	@Override
	public int getDepth() {
		return DEPTH;
	}

	/* (non-Javadoc)
	 * @see us.lanrenix.gpx2map.image.netpbm.NetpbmImage#getNextRasterLine()
	 */
	@Override
	public int[][] getNextRasterLine() throws IOException {
		// depth is always 3 in PPM
		final int originalBytesPerPixelPerColor = getOriginalBytesPerPixelPerColor();
		if (rasterLineData == null) {
			// With width 800, a one-byte sample gives 800*3*1 = 2400 bytes and a two-byte sample
			// gives 4800.
			rasterLineData = new byte[width * DEPTH * originalBytesPerPixelPerColor];
		}
				
		// A single read call must fill the whole row buffer; a short read counts as a truncated
		// file.
		int bytesRead = input.read(rasterLineData);
		if (bytesRead == -1) {
			return null;
		} else if (bytesRead != rasterLineData.length) {
			throw new IOException("Premature end-of-stream");
		}
		
		if (rasterLine == null) {
			rasterLine = new int[width][DEPTH];
		}
		
		for (int x = 0; x < width; x++) {
			final int offset = x * DEPTH * originalBytesPerPixelPerColor;
			if (originalBytesPerPixelPerColor == 1) {
				// one byte per sample -- convert byte value to unsigned, and scale.
				for (int c = 0; c < DEPTH; c++) {
					// Masking turns a signed byte such as -1 into 255.
					int value = rasterLineData[offset + c] & 0xff;
					rasterLine[x][c] = adjustToMaxVal255(value);
				}				
			} else {
				// two bytes per sample (big-endian)
				for (int c = 0; c < DEPTH; c++) {
					final int cOffset = c * 2;
					// The high byte comes first, so bytes 0x01 and 0x2C give 256 + 44 = 300 before
					// scaling.
					int value = ((rasterLineData[offset + cOffset] & 0xff) << 8) + (rasterLineData[offset + cOffset + 1] & 0xff);
					rasterLine[x][c] = adjustToMaxVal255(value);
				}
			}
		}
		
		return rasterLine;
	}

	/* (non-Javadoc)
	 * @see us.lanrenix.gpx2map.image.netpbm.AbstractNetpbmImage#readHeader()
	 */
	@Override
	protected void readHeader() throws IOException {
		header = new StringBuffer();
		String magic = readWord(true);
		if (!magic.equals(NETPBM_PPM_MAGIC_NUMBER)) {
			throw new IOException("invalid ppm file -- bad magic");
		}
		
		try {
			width = Integer.parseInt(readWord(true));
		} catch (NumberFormatException e) {
			IOException ioe = new IOException("invalid ppm file -- bad width");
			ioe.initCause(e);
			throw ioe;
		}
		
		if (width < 1) {
			throw new IOException("invalid ppm file -- bad width: " + width);
		}
		
		try {
			height = Integer.parseInt(readWord(true));
		} catch (NumberFormatException e) {
			IOException ioe = new IOException("invalid ppm file -- bad height");
			ioe.initCause(e);
			throw ioe;
		}
		
		if (height < 1) {
			throw new IOException("invalid ppm file -- bad height: " + height);
		}
		
		int maxVal;
		try {
			maxVal = Integer.parseInt(readWord(false));
		} catch (NumberFormatException e) {
			IOException ioe = new IOException("invalid ppm file -- bad max val");
			ioe.initCause(e);
			throw ioe;
		}
		
		 // the sample values will be scaled to 8-bit quantities
		if ((maxVal < 1) || (maxVal > 65535)) {
			throw new IOException("invalid ppm file -- invalid max val: " + maxVal);
		}
		
		setOriginalMaxVal(maxVal);
	}
}
