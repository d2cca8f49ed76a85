package us.lanrenix.gpx2map.image.netpbm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Support for writing raster images in PPM format to a file.
 */
public class WritablePpmImage {
	private static final String MAGIC = "P6";
	private static final String NL = "\n";

	private final File ppmImageFile;
	private final StringBuffer header;
	private final boolean gzip;
	private final int width;
	private final int height;
	private final int maxVal;
	/**
	 * Set to 1 when maxVal < 256, otherwise 2, with each sample written high byte first.
	 */
	private final int bytesPerPixelPerColor;
	
	private OutputStream output;
	private int rastersWritten;
	
	/**
	 * Create a WritablePpmImage which has the same header information as the
	 * supplied PPM image.
	 * 
	 * @param ppmImageFile File for persisting the ppm image data
	 * @param headerSource a PpmImage instance for reusing metadata associated with the PPM file
	 * @param gzip true if the PPM data should be gzipped
	 */
	public WritablePpmImage(File ppmImageFile, PpmImage headerSource, boolean gzip) throws IOException {
		this.ppmImageFile = ppmImageFile;
		// The source header text is written out verbatim, while width, height and maxVal still
		// come from the source so the rows match it.
		this.header = new StringBuffer(headerSource.getHeader());
		this.gzip = gzip;
		this.width = headerSource.getWidth();
		this.height = headerSource.getHeight();
		this.maxVal = headerSource.getMaxVal();
		// Example: maxVal 255 gives 1 byte per sample, and maxVal 256 gives 2.
		this.bytesPerPixelPerColor = maxVal < 256 ? 1 : 2;
	}
	
	/**
	 * Create a WritablePpmImage with the specified header information.
	 * 
	 * @param ppmImageFile File for persisting the ppm image data
	 * @param width pixels per row
	 * @param height number of rows
	 * @param maxVal the maximum color sample val
	 * @param gzip true if the PPM data should be gzipped
	 */
	public WritablePpmImage(File ppmImageFile, int width, int height, int maxVal, boolean gzip) {
		// Same range as the reader accepts. Width and height are not checked here.
		if ((maxVal < 1) || (maxVal > 65535)) {
			throw new IllegalArgumentException("maxval must be between 1 and 65535, inclusive");
		}
		this.ppmImageFile = ppmImageFile;
		this.width = width;
		this.height = height;
		this.maxVal = maxVal;
		this.bytesPerPixelPerColor = maxVal < 256 ? 1 : 2;
		this.gzip = gzip;
		// A null header makes writeHeader build one from the fields.
		this.header = null; // header is implicit
	}

	/**
	 * Write the next raster of data to the image file.
	 * 
	 * @param raster a width x 3 int array of samples
	 * @throws IOException if an I/O error occurs on writing the file
	 * @throws IllegalArgumentException if this is not the expected raster
	 */
	public void writeRaster(int[][] raster) throws IOException {
		this.writeRaster(raster, 0);
	}

	/**
	 * Write a partial raster of data to the image file.
	 * 
	 * @param raster a width x 3 int array of samples
	 * @param offset the start of the partial raster to write
	 * @throws IOException if an I/O error occurs on writing the file
	 * @throws IllegalArgumentException if this is not the expected raster
	 */
	public void writeRaster(int[][] raster, int offset) throws IOException {
		// The file is created and the header written only on the first raster, so constructing
		// this object never touches the disk.
		if (output == null) {
			output = new FileOutputStream(ppmImageFile);
			if (gzip) {
				output = new GZIPOutputStream(output);
			}
			// The buffer is outermost so single-byte writes are batched before they reach gzip or
			// the file.
			output = new BufferedOutputStream(output);
			writeHeader();
			rastersWritten = 0;
		}
		
		// Writing more than height rows throws and leaves earlier rows in place.
		if (rastersWritten >= height) {
			throw new IllegalArgumentException("only " + height + " rasters allowed in this file");
		}
		
		// Exactly width pixels are written, starting at offset. Example: width 500 and offset 100
		// need length >= 600; any pixels after that are ignored.
		if ((raster.length - offset) < width) {
			throw new IllegalArgumentException("rasters must have " + width + " pixels");
		}

		final int end = width + offset;
		if (bytesPerPixelPerColor == 1) {
			for (int x = offset; x < end; x++) {
				for (int c = 0; c < 3; c++) {
					// write(int) keeps only the low 8 bits, so samples must already be in
					// 0..maxVal.
					output.write(raster[x][c]);
				}
			}
		} else {
			for (int x = offset; x < end; x++) {
				for (int c = 0; c < 3; c++) {
					// Big-endian: 300 is written as 0x01, then 0x2C.
					output.write(raster[x][c] >> 8);
					output.write(raster[x][c]);
				}
			}
		}
		
		rastersWritten++;
	}
	
	/**
	 * Flush and close the image.
	 * 
	 * @throws IOException if an I/O error occurs closing the file
	 */
	public void close() throws IOException {
		// The stream is closed before the row count is checked, so the file is released even when
		// this throws.
		output.flush();
		output.close();
		
		if (rastersWritten != height) {
			throw new IllegalStateException("PPM file written with premature end");
		}
	}
	
	/**
	 * Write the file header.
	 * 
	 * @throws IOException if an I/O error occurs on writing
	 */
	private void writeHeader() throws IOException {
		if (header != null) {
			String headerString = header.toString();
			output.write(headerString.getBytes("US-ASCII"));
			// Makes sure one whitespace character separates the copied header from the raster
			// bytes.
			if (!Character.isWhitespace(headerString.charAt(headerString.length() - 1))) {
				output.write(NL.getBytes("US-ASCII"));
			}
		} else {
			output.write(MAGIC.getBytes());
			output.write(NL.getBytes());
			output.write(String.valueOf(width).getBytes("US-ASCII"));
			output.write(NL.getBytes());
			output.write(String.valueOf(height).getBytes("US-ASCII"));
			output.write(NL.getBytes());
			output.write(String.valueOf(maxVal).getBytes("US-ASCII"));
			output.write(NL.getBytes());
		}
	}
}
