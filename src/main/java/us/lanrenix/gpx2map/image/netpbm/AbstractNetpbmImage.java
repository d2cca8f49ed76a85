/*
 * Holds the shared state and parsing for the PPM and PAM readers, which pull image data from a
 * single input stream. A subclass's readHeader fills header, width, height and the original maxval
 * using readWord and skipWS, and both of these copy each header byte they consume into header.
 * Pixel values are then scaled to 0..255 through adjustToMaxVal255. getRaster reads every row
 * through the subclass's getNextRasterLine, copies the rows into one cached array and closes the
 * stream, so it must follow the header read, and rows a caller has already pulled are not read
 * again.
 */
package us.lanrenix.gpx2map.image.netpbm;

import java.io.IOException;
import java.io.InputStream;

/*
 * Implements common functionality for manipulate PPM (P6) and PAM (P7) image data.
 */
abstract class AbstractNetpbmImage implements NetpbmImage {
	/**
	 * Raw header text as read, including comments and whitespace; it stays null until readHeader
	 * runs, and getHeader uses that null as its cue to parse.
	 */
	protected StringBuffer header;

	protected final InputStream input;

	protected int width;

	protected int height;

	/**
	 * Maxval declared in the file; it decides both how many bytes each sample takes and how
	 * samples are scaled to 255.
	 */
	private int originalMaxVal;

	/**
	 * Cache filled by the first complete getRaster call.
	 */
	private int[][][] imageData;

	AbstractNetpbmImage(InputStream input) {
		this.input = input;
	}

	abstract void readHeader() throws IOException;

	public String getHeader() throws IOException {
		if (header == null) {
			readHeader();
		}
		return header.toString();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Reports the scale that adjustToMaxVal255 maps samples onto, not the file's own maxval.
	 */
	public int getMaxVal() {
		return 255;
	}

	/**
	 * A maxval of 255 or less fits each sample in one byte; 256 up to 65535 needs two bytes.
	 */
	protected int getOriginalBytesPerPixelPerColor() {
		if (originalMaxVal < 256) {
			return 1;
		} else {
			return 2;
		}
	}

	public void close() throws IOException {
		input.close();
	}

	/**
	 * Each line is copied element by element because a subclass may return the same reused array
	 * on every call. The stream is closed once all rows are read, so later calls depend on the
	 * cached copy.
	 */
	public int[][][] getRaster() throws IOException {
		if (imageData != null) {
			return imageData;
		}

		int height = getHeight();
		int width = getWidth();
		int numChannels = getDepth();

		int[][][] data = new int[height][width][numChannels];

		for (int h = 0; h < height; h++) {
			int[][] singleRaster = getNextRasterLine();

			for (int w = 0; w < width; w++) {
				for (int c = 0; c < numChannels; c++) {
					data[h][w][c] = singleRaster[w][c];
				}
			}
		}

		close();

		imageData = data;
		return imageData;
	}

	/**
	 * Reads one whitespace-terminated token and appends every byte, comments included, to header.
	 * A '#' swallows the rest of its line and any CR/LF after it, then ch is set to 0, which is
	 * not whitespace, so the loop goes on to the real token. The terminating whitespace enters
	 * word but is removed by trim; skipPostFieldWS also consumes any further whitespace.
	 */
	protected String readWord(boolean skipPostFieldWS) throws IOException {
		StringBuffer word = new StringBuffer();
		char ch;

		do {
			ch = readHeaderChar();
			header.append(ch);
			if (ch == '#') {
				// comment, skip to end of line
				do {
					ch = readHeaderChar();
					header.append(ch);
				} while (ch != '\r' && ch != '\n');
				skipWS(true);
				ch = 0;
			} else {
				word.append(ch);
			}
		} while (!Character.isWhitespace(ch));

		if (skipPostFieldWS) {
			skipWS(false);
		}

		return word.toString().trim();
	}

	// reads one header character, failing instead of looping forever at end-of-stream
	private char readHeaderChar() throws IOException {
		int read = input.read();
		if (read == -1) {
			throw new IOException("Premature end-of-stream");
		}
		return (char) read;
	}

	protected void skipWS(boolean crLfOnly) throws IOException {
		while (true) {
			// Marking before each read lets a byte that doesn't match be pushed back with reset,
			// so the stream must support mark. With crLfOnly only CR and LF are consumed;
			// otherwise any whitespace is.
			input.mark(10);
			char ch = (char) input.read();
			if (!crLfOnly ? !Character.isWhitespace(ch) : (ch != '\r' && ch != '\n')) {
				input.reset();
				return;
			}
			header.append(ch);
		}
	}

	protected void setOriginalMaxVal(int originalMaxVal) {
		this.originalMaxVal = originalMaxVal;
	}

	/**
	 * Scales a sample from 0..originalMaxVal to 0..255. A maxval of 255 passes through, and 65535
	 * keeps the high byte, so 0xABCD becomes 0xAB. Any other maxval is scaled and rounded down:
	 * 512 at maxval 1023 gives 512*255/1023 = 127. The product stays below 2^24, so it cannot
	 * overflow an int.
	 */
	protected int adjustToMaxVal255(int value) {
		if (originalMaxVal == 255) {
			return value;
		} else if (originalMaxVal == 65535) {
			return value >> 8;
		} else {
			return (value * 255) / originalMaxVal;
		}
	}

}
