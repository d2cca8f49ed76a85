/*
 * Reads the PAM (P7) format: a keyword header ending in ENDHDR, then rows of tuples with one or
 * two bytes per sample. readHeader parses WIDTH, HEIGHT, DEPTH, MAXVAL and TUPLTYPE and checks
 * each value as it is read. After ENDHDR it checks that the tuple type agrees with the depth, and
 * it records the maxval with the base class. getNextRasterLine then decodes one row per call into
 * samples scaled to 0..255, reusing its buffers across calls.
 */
package us.lanrenix.gpx2map.image.netpbm;

import java.io.IOException;
import java.io.InputStream;

public class PamImage extends AbstractNetpbmImage {
	public static final String NETPBM_PAM_MAGIC_NUMBER = "P7";

	private static final String WIDTH_HEADER = "WIDTH";

	private static final String HEIGHT_HEADER = "HEIGHT";

	private static final String DEPTH_HEADER = "DEPTH";

	private static final String MAXVAL_HEADER = "MAXVAL";

	private static final String TUPLTYPE_HEADER = "TUPLTYPE";

	private static final String TUPLTYPE_RGB = "RGB";

	private static final String TUPLTYPE_GRAYSCALE = "GRAYSCALE";

	private static final String TUPLTYPE_BLACKANDWHITE = "BLACKANDWHITE";

	private static final String TUPLTYPE_ALPHA_SUFFIX = "_ALPHA";

	/**
	 * Set from the TUPLTYPE prefix; RGB leaves both this and grayscale false.
	 */
	private boolean blackWhite;

	private boolean grayscale;

	private int depth;

	private boolean hasAlphaChannel;

	/**
	 * Raw bytes of one row and its decoded samples, allocated on the first call and overwritten by
	 * each later one, so a caller must copy a row before asking for the next.
	 */
	private byte[] rasterLineData;

	private int[][] rasterLine;

	PamImage(InputStream pamInputStream) {
		super(pamInputStream);
	}

	public boolean hasAlphaChannel() {
		return hasAlphaChannel;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * Each row is width*depth*bytesPerPixel bytes; 256 RGB pixels at maxval 65535 take 256*3*2 =
	 * 1536 bytes. End-of-stream gives null, and a short read throws.
	 */
	public int[][] getNextRasterLine() throws IOException {
		int bytesPerPixel = getOriginalBytesPerPixelPerColor();

		if (rasterLineData == null) {
			rasterLineData = new byte[width * depth * bytesPerPixel];
		}

		int bytesRead = input.read(rasterLineData);

		if (bytesRead == -1) {
			return null;
		} else if (bytesRead != rasterLineData.length) {
			throw new IOException("Premature end-of-stream");
		}

		if (rasterLine == null) {
			rasterLine = new int[width][depth];
		}

		for (int x = 0; x < width; x++) {
			// Byte offset of pixel x; the samples of one pixel sit next to each other.
			int offset = x * depth * bytesPerPixel;

			if (bytesPerPixel == 1) {
				for (int c = 0; c < depth; c++) {
					int value = rasterLineData[offset + c] & 0xFF;
					rasterLine[x][c] = adjustToMaxVal255(value);
				}
			} else {
				for (int c = 0; c < depth; c++) {
					int cOffset = c * 2;
					// Two-byte samples are big-endian, so bytes 0x12 and 0x34 give 0x1234.
					int value = (((rasterLineData[offset + cOffset] & 0xFF) << 8) + (rasterLineData[offset
							+ cOffset + 1] & 0xFF)) & 0xFFFF;
					rasterLine[x][c] = adjustToMaxVal255(value);
				}
			}
		}

		return rasterLine;
	}

	@Override
	protected void readHeader() throws IOException {
		// Starts a fresh header copy that readWord and skipWS append to.
		header = new StringBuffer();

		// -1 marks each required field as not yet seen; all of them are checked after ENDHDR.
		int maxVal = -1;
		depth = -1;
		height = -1;
		width = -1;

		// The factory's reset leaves the magic in the stream, so it is read and checked again
		// here.
		String magic = readWord(true);

		if (!magic.equals(NETPBM_PAM_MAGIC_NUMBER)) {
			throw new IOException("invalid pam file -- bad magic");
		}

		String tupleType = null;
		while (true) {
			// Unrecognised keywords and their value words are read one word at a time and ignored;
			// a repeated keyword overwrites the earlier value.
			String keyword = readWord(false);

			if (WIDTH_HEADER.equals(keyword)) {
				try {
					width = Integer.parseInt(readWord(false));
				} catch (NumberFormatException e) {
					IOException ioe =
							new IOException("invalid pam file -- bad width");
					ioe.initCause(e);
					throw ioe;
				}

				if (width < 1) {
					throw new IOException(
							"invalid pam file -- bad width: " + width);
				}
			} else if (HEIGHT_HEADER.equals(keyword)) {
				try {
					height = Integer.parseInt(readWord(false));
				} catch (NumberFormatException e) {
					IOException ioe =
							new IOException("invalid pam file -- bad height");
					ioe.initCause(e);
					throw ioe;
				}

				if (height < 1) {
					throw new IOException("invalid pam file -- bad height: "
							+ height);
				}
			} else if (DEPTH_HEADER.equals(keyword)) {
				try {
					depth = Integer.parseInt(readWord(false));
				} catch (NumberFormatException e) {
					IOException ioe =
							new IOException("invalid pam file -- bad depth");
					ioe.initCause(e);
					throw ioe;
				}

				if (depth < 1) {
					throw new IOException(
							"invalid pam file -- depth too small: " + depth);
				}

				// Depth is capped at 4, the most that any accepted tuple type uses (RGB_ALPHA).
				if (depth > 4) {
					throw new IOException(
							"invalid pam file -- depth too large for gpx2map: "
									+ depth);
				}
			} else if (MAXVAL_HEADER.equals(keyword)) {
				try {
					maxVal = Integer.parseInt(readWord(false));
				} catch (NumberFormatException e) {
					IOException ioe =
							new IOException("invalid pam file -- bad max val");
					ioe.initCause(e);
					throw ioe;
				}

				// Two bytes per sample is the most the reader decodes, so 65535 is the ceiling.
				if (maxVal < 1 || maxVal > 65535) {
					throw new IOException(
							"invalid pam file -- invalid max val: " + maxVal);
				}
				
				setOriginalMaxVal(maxVal);
			} else if (TUPLTYPE_HEADER.equals(keyword)) {
				tupleType = readWord(false);

				// The base type is stripped from the front, and the remainder must be empty or
				// _ALPHA. GRAYSCALE_ALPHA sets grayscale and hasAlphaChannel, while RGBX is
				// rejected.
				if (tupleType.startsWith(TUPLTYPE_BLACKANDWHITE)) {
					blackWhite = true;
					tupleType =
							tupleType
									.substring(TUPLTYPE_BLACKANDWHITE.length());
				} else if (tupleType.startsWith(TUPLTYPE_GRAYSCALE)) {
					grayscale = true;
					tupleType =
							tupleType.substring(TUPLTYPE_GRAYSCALE.length());
				} else if (tupleType.startsWith(TUPLTYPE_RGB)) {
					tupleType = tupleType.substring(TUPLTYPE_RGB.length());
				} else {
					throw new IOException(
							"invalid pam file -- unknown tuple type "
									+ tupleType);
				}

				if (tupleType.equals(TUPLTYPE_ALPHA_SUFFIX)) {
					hasAlphaChannel = true;
				} else if (tupleType.length() != 0) {
					throw new IOException(
							"invalid pam file -- unknown tuple type "
									+ tupleType);
				}
			}

			// ENDHDR is the only way out of the loop; without it, readWord eventually throws at
			// end-of-stream.
			if ("ENDHDR".equals(keyword)) {
				break;
			}
		}

		if (width < 0) {
			throw new IOException("invalid pam file: missing width header");
		}

		if (height < 0) {
			throw new IOException("invalid pam file: missing height header");
		}

		if (depth < 0) {
			throw new IOException("invalid pam file: missing depth header");
		}

		if (maxVal < 0) {
			throw new IOException("invalid pam file: missing maxval header");
		}

		if (tupleType == null) {
			throw new IOException("invalid pam file: missing tupltype header");
		}

		// Consumes any CR or LF bytes left after ENDHDR, so reading the raster starts past the
		// header.
		skipWS(true);

		// verify the tupleType matches the depth
		if (!blackWhite && !grayscale) {
			// Colour needs depth 3, or 4 with alpha; the grey types below need 1, or 2 with alpha.
			if (hasAlphaChannel) {
				if (depth != 4) {
					throw new IOException("invalid pam file: " + tupleType
							+ "requires depth 4, not " + depth);
				}
			} else {
				if (depth != 3) {
					throw new IOException("invalid pam file: " + tupleType
							+ "requires depth 3, not " + depth);
				}
			}
		} else {
			if (hasAlphaChannel) {
				if (depth != 2) {
					throw new IOException("invalid pam file: " + tupleType
							+ "requires depth 2, not " + depth);
				}
			} else {
				if (depth != 1) {
					throw new IOException("invalid pam file: " + tupleType
							+ " requires depth 1, not " + depth);
				}
			}

			// A black-and-white sample is 0 or 1, which adjustToMaxVal255 spreads to 0 or 255.
			if (blackWhite && maxVal != 1) {
				throw new IOException("invalid pam file: " + tupleType
						+ " requires maxval 1, not " + maxVal);
			}
		}
	}
}
