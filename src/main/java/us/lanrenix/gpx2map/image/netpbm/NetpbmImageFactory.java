/*
 * Loads PPM (P6) and PAM (P7) images from a file or URL, or only checks whether they can be
 * loaded, whether or not the bytes are gzip-compressed. Each public call wraps its source in a
 * GzipRetryLogic, which opens the stream with gzip on or off as guessed from a .gz suffix and
 * hands it to a target. If the target yields null, it reopens with the opposite setting and tries
 * once more. makeImage peeks at the two magic bytes with mark/reset, builds the matching reader
 * and parses its header at once. A header failure is held in an ExceptionHolder and thrown only if
 * both attempts give nothing.
 */
package us.lanrenix.gpx2map.image.netpbm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import us.lanrenix.gpx2map.image.ImageFactory;
import us.lanrenix.gpx2map.image.ImageFormatDescriptor;

public class NetpbmImageFactory implements ImageFactory {
	public static final ImageFormatDescriptor PAM_IMAGE_FORMAT_DESCRIPTOR = new ImageFormatDescriptor(
			"Netpbm PAM Images (*.pam)", ".pam");

	public static final ImageFormatDescriptor PPM_IMAGE_FORMAT_DESCRIPTOR = new ImageFormatDescriptor(
			"Netpbm PPM Images (*.ppm)", ".ppm");

	public static final NetpbmImageFactory instance = new NetpbmImageFactory();
	
	private static final List<ImageFormatDescriptor> formatDescriptors = Collections
			.unmodifiableList(Arrays.asList(new ImageFormatDescriptor[] {
					PAM_IMAGE_FORMAT_DESCRIPTOR, PPM_IMAGE_FORMAT_DESCRIPTOR }));

	private NetpbmImageFactory() {
	}

	public List<ImageFormatDescriptor> getSupportedImageFormats() {
		return formatDescriptors;
	}

	public boolean canLoad(File imageFile) throws IOException {
		GzipRetryLogic logic = new GzipRetryLogic(imageFile);
		return canLoad(logic);
	}

	public boolean canLoad(URL imageUrl) throws IOException {
		GzipRetryLogic logic = new GzipRetryLogic(imageUrl);
		return canLoad(logic);
	}

	/**
	 * Holds the two magic characters, or null when neither attempt produced them; null matches
	 * neither constant, so the result is false.
	 */
	private boolean canLoad(GzipRetryLogic logic) throws IOException {
		String magicNumber = (String) logic.execute(new CanLoadLogicTarget());

		if (PamImage.NETPBM_PAM_MAGIC_NUMBER.equals(magicNumber)) {
			return true;
		} else if (PpmImage.NETPBM_PPM_MAGIC_NUMBER.equals(magicNumber)) {
			return true;
		} else {
			return false;
		}
	}

	public NetpbmImage loadImage(File netpbmImageFile) throws IOException,
			UnknownNetpbmFormatException {
		GzipRetryLogic logic = new GzipRetryLogic(netpbmImageFile);
		return loadImage(logic);
	}

	public NetpbmImage loadImage(URL netpbmImageUrl) throws IOException,
			UnknownNetpbmFormatException {
		GzipRetryLogic logic = new GzipRetryLogic(netpbmImageUrl);
		return loadImage(logic);
	}

	/**
	 * A null image means neither gzip setting yielded a known magic and a header without error,
	 * and no header error was held to throw.
	 */
	private NetpbmImage loadImage(GzipRetryLogic logic) throws IOException,
			UnknownNetpbmFormatException {
		NetpbmImage image = (NetpbmImage) logic.execute(new LoadImageLogicTarget());

		if (image == null) {
			throw new UnknownNetpbmFormatException(logic.getFileName());
		}

		return image;
	}

	/**
	 * Returns null rather than throwing when gzip is requested but the stream won't open as gzip,
	 * so the retry logic treats this as a failed attempt. When the GZIPInputStream constructor
	 * throws, inputStream still refers to the plain stream, and that is what gets closed.
	 * Buffering supplies the mark/reset that readMagic and skipWS need.
	 */
	private BufferedInputStream makeInputStream(File file, boolean useGzip)
			throws IOException {

		InputStream inputStream = new FileInputStream(file);

		if (useGzip) {
			try {
				inputStream = new GZIPInputStream(inputStream);
			} catch (IOException e) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					// ignore
				}

				return null;
			}
		}

		return new BufferedInputStream(inputStream);
	}

	/**
	 * Same as the File version, but reads from the URL's stream.
	 */
	private BufferedInputStream makeInputStream(URL url, boolean useGzip)
			throws IOException {

		InputStream inputStream = url.openStream();

		if (useGzip) {
			try {
				inputStream = new GZIPInputStream(inputStream);
			} catch (IOException e) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					// ignore
				}

				return null;
			}
		}

		return new BufferedInputStream(inputStream);
	}

	/**
	 * Closes the stream and returns null for an unknown magic or a header IOException, and returns
	 * null for a null input. The header error is stored so it can be thrown if the other gzip
	 * attempt also fails. An IOException while reading the magic is thrown at once instead. On
	 * success the stream stays open and belongs to the returned image.
	 */
	private NetpbmImage makeImage(InputStream input,
			ExceptionHolder exceptionHolder) throws IOException {
		if (input == null) {
			return null;
		}

		String magic;
		try {
			magic = readMagic(input);
		} catch (IOException e) {
			closeQuietly(input);
			throw e;
		}

		AbstractNetpbmImage image;
		if (PpmImage.NETPBM_PPM_MAGIC_NUMBER.equals(magic)) {
			image = new PpmImage(input);
		} else if (PamImage.NETPBM_PAM_MAGIC_NUMBER.equals(magic)) {
			image = new PamImage(input);
		} else {
			closeQuietly(input);
			return null;
		}

		try {
			image.readHeader();
		} catch (IOException e) {
			exceptionHolder.setException(e);
			closeQuietly(input);
			return null;
		}

		return image;
	}

	/**
	 * mark(2) covers the two bytes read, and reset puts them back so the image's header parser
	 * sees the magic again. m2 stays -1 if the first read already hit end-of-stream, so streams of
	 * zero or one byte fail the same way.
	 */
	private String readMagic(InputStream input) throws IOException {
		if (!input.markSupported()) {
			throw new IOException("Stream mark and reset not supported");
		}

		input.mark(2);

		int m1 = input.read();
		int m2 = -1;

		if (m1 != -1) {
			m2 = input.read();
		}

		if (m2 == -1) {
			throw new IOException("image file not long enough to read magic");
		}

		input.reset();

		return new String(new char[] { (char) m1, (char) m2 });
	}

	private void closeQuietly(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException ex) {
				// ignore
			}
		}
	}

	/**
	 * One attempt of a retried operation; a null result means the other gzip setting is tried.
	 */
	private interface GzipRetryLogicTarget {
		public Object performAction(BufferedInputStream input,
				ExceptionHolder exceptionHolder) throws IOException;
	}

	private class LoadImageLogicTarget implements GzipRetryLogicTarget {

		public Object performAction(BufferedInputStream input,
				ExceptionHolder exceptionHolder) throws IOException {
			return makeImage(input, exceptionHolder);
		}
	}

	private class CanLoadLogicTarget implements GzipRetryLogicTarget {

		/**
		 * The stream is needed only for the magic, so it is closed whether or not reading
		 * succeeds.
		 */
		public Object performAction(BufferedInputStream input,
				ExceptionHolder exceptionHolder) throws IOException {
			if (input == null) {
				return null;
			}

			try {
				return readMagic(input);
			} finally {
				closeQuietly(input);
			}
		}
	}

	/**
	 * Holds exactly one of a File or a URL; the other is null.
	 */
	private class GzipRetryLogic {
		private final File imageFile;

		private final URL imageUrl;

		GzipRetryLogic(File imageFile) {
			this.imageFile = imageFile;
			this.imageUrl = null;
		}

		GzipRetryLogic(URL imageUrl) {
			this.imageUrl = imageUrl;
			this.imageFile = null;
		}

		String getFileName() {
			if (imageFile != null) {
				return imageFile.toString();
			}

			return imageUrl.toString();
		}

		/**
		 * Case-insensitive, so "map.PPM.GZ" is also tried as gzip first.
		 */
		private boolean guessGzip() {
			return getFileName().toLowerCase().endsWith(".gz");
		}

		private BufferedInputStream makeInputStream(boolean useGzip)
				throws IOException {
			if (imageFile != null) {
				return NetpbmImageFactory.this
						.makeInputStream(imageFile, useGzip);
			}

			return NetpbmImageFactory.this.makeInputStream(imageUrl, useGzip);
		}

		/**
		 * A non-null first result skips the second attempt. An exception from opening the stream
		 * or from the target ends the call at once, with no retry.
		 */
		Object execute(GzipRetryLogicTarget target) throws IOException {
			boolean tryGzipFirst = guessGzip();
			ExceptionHolder exceptionHolder = new ExceptionHolder();

			BufferedInputStream input = makeInputStream(tryGzipFirst);

			Object result = target.performAction(input, exceptionHolder);

			if (result == null) {
				// first try failed, try the other gzip setting
				input = makeInputStream(!tryGzipFirst);

				result = target.performAction(input, exceptionHolder);
			}

			if (result == null) {
				exceptionHolder.throwIfSet();
			}

			return result;
		}
	}

	/**
	 * Keeps only the first exception, so a later failure cannot replace the earlier one.
	 */
	private static class ExceptionHolder {
		private IOException exception;

		void setException(IOException e) {
			if (exception == null) {
				exception = e;
			}
		}

		void throwIfSet() throws IOException {
			if (exception != null) {
				throw exception;
			}
		}
	};
}
