/*
 * Joins a grid of equally sized Netpbm tiles into one PPM file. The constructor loads every tile
 * up front, and each tile keeps its stream open. execute then streams the output without holding
 * whole tiles in memory. For each tile row it pulls one line from each tile in order, lays the
 * lines side by side and writes that output line, then closes the row's tiles once all their lines
 * are used.
 */
package us.lanrenix.gpx2map.image.netpbm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.lanrenix.gpx2map.util.ProgressMeter;

public class NetpbmStitcher {
	private final List<List<NetpbmImage>> tileImages =
		new ArrayList<List<NetpbmImage>>();

	public NetpbmStitcher(List<List<File>> tileFiles, boolean gzipped)
		throws IOException {

		for (List<File> row : tileFiles) {
			List<NetpbmImage> copiedRow = new ArrayList<NetpbmImage>();
			for (File tileFile : row) {
				copiedRow.add(NetpbmImageFactory.instance.loadImage(tileFile));
			}
			this.tileImages.add(copiedRow);
		}
	}

	public void execute(File outputFile, ProgressMeter meter) throws IOException {
		int rows = tileImages.size();

		// -1 means not yet set: the first tile seen fixes each value and later tiles must match
		// it. The column count comes from the first row only.
		int columns = -1;
		int width = -1;
		int height = -1;
		int maxVal = -1;
		int depth = -1;

		for (List<NetpbmImage> tileImagesRow : tileImages) {
			if (columns < 0) {
				columns = tileImagesRow.size();
			}

			for (NetpbmImage tileImage : tileImagesRow) {
				if (width < 0) {
					width = tileImage.getWidth();
				} else if (width != tileImage.getWidth()) {
					throw new IllegalStateException("all images must be the same width");
				}

				if (height < 0) {
					height = tileImage.getHeight();
				} else if (height != tileImage.getHeight()) {
					throw new IllegalStateException("all images must be the same height");
				}

				if (depth < 0) {
					depth = tileImage.getDepth();
				} else if (depth != tileImage.getDepth()) {
					throw new IllegalStateException("all images must have same depth");
				}

				// The largest maxval any tile reports becomes the output's maxval.
				maxVal = Math.max(maxVal, tileImage.getMaxVal());
			}
		}

		meter.reset();
		// Progress advances once per finished tile row.
		meter.setCount(rows);

		WritablePpmImage output = new WritablePpmImage(outputFile,
																					 width * columns,
																					 height * rows,
																					 maxVal,
																					 false);

		// One output line is reused for every write, and tile k of a row starts at x = k*width.
		// With 256-pixel tiles in 2 columns it holds 512 pixels, and the second tile fills
		// 256..511. Only three channels are kept, so a fourth value is dropped.
		int[][] raster = new int[width * columns][3];
		int count = 0;
		for (List<NetpbmImage> tileImagesRow : tileImages) {
			for (int h = 0; h < height; h++) {
				int x = 0;
				for (NetpbmImage tileImage : tileImagesRow) {
					int[][] tileImageRaster =
						tileImage.getNextRasterLine();

					for (int i = 0; i < width; i++) {
						for (int c = 0; c < 3; c++) {
							// a grey tile (depth 1, or 2 with alpha) gives its grey to each colour
							raster[x + i][c] = tileImageRaster[i][depth < 3 ? 0 : c];
						}
					}

					x += width;
				}
				output.writeRaster(raster);
			}
			for (NetpbmImage tileImage : tileImagesRow) {
				tileImage.close();
			}
			count++;
			meter.updateProgress(count);
		}

		output.close();
	}
}
