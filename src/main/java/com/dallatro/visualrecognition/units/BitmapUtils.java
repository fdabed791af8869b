/*
 * Turns a one-byte-per-pixel frame into a Bitmap by wrapping it in an 8-bit palettized BMP and
 * decoding that with BitmapFactory. convertYuv offers a second route through the shared
 * RenderScript YuvConverter. toBmp concatenates a file header, a 40-byte info header, a 256-entry
 * gray palette and the pixel rows in bottom-up order. The temporary arrays come from
 * ByteArrayPools and are recycled once they have been copied.
 */
package com.dallatro.visualrecognition.units;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalsario.pools.array.ByteArrayPools;

public class BitmapUtils {
	/**
	 * One converter is shared by every convertYuv call; it serializes callers with its own lock.
	 */
	private static final YuvConverter converter = new YuvConverter();

	public static Bitmap decodeYuv(byte[] yuvBytes, int width, int height, Bitmap reusedBitmap) {
		byte[] bmpBytes = toBmp(yuvBytes, width, height);
		if (bmpBytes == null) {
			return null;
		}
		try {
			return decodeBytes(bmpBytes, reusedBitmap);
		} finally {
			ByteArrayPools.getInstance().recycle(bmpBytes);
		}
	}

	/**
	 * Returns null for null or empty input. A live reusedBitmap is passed as inBitmap with
	 * inMutable set, so the decode can write into it. Otherwise BitmapFactory allocates a new
	 * bitmap.
	 */
	public static Bitmap decodeBytes(byte[] rawBytes, Bitmap reusedBitmap) {
		if (rawBytes == null || rawBytes.length == 0) {
			return null;
		}
		BitmapFactory.Options options = null;
		if (reusedBitmap != null && !reusedBitmap.isRecycled()) {
			options = new BitmapFactory.Options();
			options.inBitmap = reusedBitmap;
			options.inMutable = true;
		}
		if (options == null) {
			return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);
		}
		return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, options);
	}

	/**
	 * Builds the BMP file header: "BM", the total file size, four reserved zero bytes, then the
	 * offset to the pixel data, all little-endian. For a 640x480 frame, headerSize = 14 + 1024 +
	 * 40 = 1078 and fileSize = 1078 + 307200 = 308278.
	 */
	private static byte[] buildBmpHeader(int imageDataSize, int paletteSize) {
		byte[] header = ByteArrayPools.getInstance().obtain(14);

		int headerSize = header.length + paletteSize;
		int fileSize = headerSize + imageDataSize;

		header[0] = 'B';
		header[1] = 'M';

		header[2] = (byte) (fileSize >> 0);
		header[3] = (byte) (fileSize >> 8);
		header[4] = (byte) (fileSize >> 16);
		header[5] = (byte) (fileSize >> 24);

		header[6] = 0;
		header[7] = 0;
		header[8] = 0;
		header[9] = 0;

		header[10] = (byte) (headerSize >> 0);
		header[11] = (byte) (headerSize >> 8);
		header[12] = (byte) (headerSize >> 16);
		header[13] = (byte) (headerSize >> 24);

		return header;
	}

	/**
	 * Entry i has blue, green and red all equal to i, so an 8-bit pixel value maps straight to
	 * that gray level.
	 */
	private static byte[] buildGrayPalette(int width, int height) {
		byte[] palette = ByteArrayPools.getInstance().obtain(256 * 4);
		for (int i = 0; i < 256; ++i) {
			palette[4 * i + 0] = (byte) i;
			palette[4 * i + 1] = (byte) i;
			palette[4 * i + 2] = (byte) i;
			palette[4 * i + 3] = 0; // pixel[3] is unused.
		}
		return palette;
	}

	/**
	 * Builds the 40-byte info header. It stores the width and height, 1 plane, 8 bits per pixel,
	 * zero compression and a zero image size, the value 20000 in both resolution fields, and zero
	 * colours-used and colours-important fields, which means the whole palette is used.
	 */
	private static byte[] buildInfoHeader(int width, int height) {
		byte[] infoHeader = ByteArrayPools.getInstance().obtain(40);

		int infoHeaderSize = infoHeader.length;
		int bitCount = 8;

		infoHeader[0] = (byte) (infoHeaderSize >> 0);
		infoHeader[1] = (byte) (infoHeaderSize >> 8);
		infoHeader[2] = (byte) (infoHeaderSize >> 16);
		infoHeader[3] = (byte) (infoHeaderSize >> 24);

		infoHeader[4] = (byte) (width >> 0);
		infoHeader[5] = (byte) (width >> 8);
		infoHeader[6] = (byte) (width >> 16);
		infoHeader[7] = (byte) (width >> 24);

		// A positive height marks the rows as stored bottom-up, which is why toBmp flips them.
		infoHeader[8] = (byte) (height >> 0);
		infoHeader[9] = (byte) (height >> 8);
		infoHeader[10] = (byte) (height >> 16);
		infoHeader[11] = (byte) (height >> 24);

		infoHeader[12] = (byte) (1 >> 0);
		infoHeader[13] = (byte) (1 >> 8);

		infoHeader[14] = (byte) (bitCount >> 0);
		infoHeader[15] = (byte) (bitCount >> 8);

		infoHeader[16] = 0;
		infoHeader[17] = 0;
		infoHeader[18] = 0;
		infoHeader[19] = 0;

		infoHeader[20] = 0;
		infoHeader[21] = 0;
		infoHeader[22] = 0;
		infoHeader[23] = 0;

		infoHeader[24] = (byte) (20000 >> 0);
		infoHeader[25] = (byte) (20000 >> 8);
		infoHeader[26] = (byte) (20000 >> 16);
		infoHeader[27] = (byte) (20000 >> 24);

		infoHeader[28] = (byte) (20000 >> 0);
		infoHeader[29] = (byte) (20000 >> 8);
		infoHeader[30] = (byte) (20000 >> 16);
		infoHeader[31] = (byte) (20000 >> 24);

		infoHeader[32] = 0;
		infoHeader[33] = 0;
		infoHeader[34] = 0;
		infoHeader[35] = 0;

		infoHeader[36] = 0;
		infoHeader[37] = 0;
		infoHeader[38] = 0;
		infoHeader[39] = 0;

		return infoHeader;
	}

	public static byte[] toBmp(byte[] yuv, int width, int height) {
		if (yuv == null || yuv.length == 0 || width <= 0 || height <= 0) {
			return null;
		}

		int pixelCount = yuv.length;
		byte[] inversion = ByteArrayPools.getInstance().obtain(pixelCount);
		// Output row h takes input row height-1-h. With height 480, output row 0 is input row 479.
		for (int h = 0; h < height; ++h) {
			System.arraycopy(yuv, (height - h - 1) * width, inversion, h * width, width);
		}

		byte[] palette = buildGrayPalette(width, height);
		byte[] infoHeader = buildInfoHeader(width, height);
		// The offset to the pixels counts the palette and the info header together with the file
		// header.
		byte[] header = buildBmpHeader(inversion.length, palette.length + infoHeader.length);

		int bmpLength = header.length + infoHeader.length + palette.length + inversion.length;

		byte[] bmp = ByteArrayPools.getInstance().obtain(bmpLength);

		System.arraycopy(header, 0, bmp, 0, header.length);
		System.arraycopy(infoHeader, 0, bmp, header.length, infoHeader.length);
		System.arraycopy(palette, 0, bmp, header.length + infoHeader.length, palette.length);
		System.arraycopy(inversion, 0, bmp, header.length + infoHeader.length + palette.length, inversion.length);

		// Only the parts are recycled. The caller owns bmp, and decodeYuv recycles it after
		// decoding.
		ByteArrayPools.getInstance().recycle(inversion);
		ByteArrayPools.getInstance().recycle(palette);
		ByteArrayPools.getInstance().recycle(infoHeader);
		ByteArrayPools.getInstance().recycle(header);

		return bmp;
	}

	public static Bitmap convertYuv(byte[] yuvBytes, int width, int height, Bitmap reusedBitmap) {
		return converter.convert(yuvBytes, width, height, reusedBitmap);
	}
}
