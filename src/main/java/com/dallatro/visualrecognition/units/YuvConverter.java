/*
 * Converts YUV byte frames to ARGB_8888 bitmaps with RenderScript's YuvToRGB intrinsic. The input
 * and output allocations are cached across calls and rebuilt only when the byte length or the
 * width and height change. A ReentrantLock serializes calls because those allocations are shared.
 * Any exception is printed and the method returns null.
 */
package com.dallatro.visualrecognition.units;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.dallatro.visualrecognition.context.AppContext;

import java.util.concurrent.locks.ReentrantLock;

public class YuvConverter {
	private final ReentrantLock lock = new ReentrantLock();
	private final RenderScript renderScript = RenderScript.create(AppContext.getApplication().getApplicationContext());
	private final ScriptIntrinsicYuvToRGB yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
	private Type inputType;
	private Allocation inputAllocation;
	private Type outputType;
	private Allocation outputAllocation;

	/**
	 * Exceptions from locking and unlocking are swallowed.
	 */
	private void lockConverter() {
		try {
			lock.lock();
		} catch (Exception e) {
		}
	}

	private void unlockConverter() {
		try {
			lock.unlock();
		} catch (Exception e) {
		}
	}

	public Bitmap convert(byte[] yuvBytes, int width, int height, Bitmap reusedBitmap) {
		try {
			lockConverter();
			// Rebuilds the one-dimensional byte input only when the frame length changes, so
			// frames of the same size reuse it.
			if (inputType != null && inputType.getX() != yuvBytes.length) {
				inputType = null;
				if (inputAllocation != null) {
					inputAllocation.destroy();
					inputAllocation = null;
				}
			}
			if (inputAllocation == null) {
				inputType = new Type.Builder(renderScript, Element.U8(renderScript))
						.setX(yuvBytes.length)
						.create();
				inputAllocation = Allocation.createTyped(renderScript, inputType, Allocation.USAGE_SCRIPT);
			}
			// The RGBA output is sized by width and height, and is rebuilt when either one
			// changes.
			if (outputType != null && (outputType.getX() != width || outputType.getY() != height)) {
				outputType = null;
				if (outputAllocation != null) {
					outputAllocation.destroy();
					outputAllocation = null;
				}
			}
			if (outputAllocation == null) {
				outputType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
						.setX(width)
						.setY(height)
						.create();
				outputAllocation = Allocation.createTyped(renderScript, outputType, Allocation.USAGE_SCRIPT);
			}
			// Copies the bytes into the input, points the intrinsic at it, and runs the conversion
			// into the output.
			inputAllocation.copyFrom(yuvBytes);
			yuvToRgb.setInput(inputAllocation);
			yuvToRgb.forEach(outputAllocation);

			// A usable bitmap of matching size is filled in place; otherwise a new one is created.
			// Callers must use the returned bitmap.
			if (reusedBitmap == null
					|| reusedBitmap.isRecycled()
					|| reusedBitmap.getWidth() != width
					|| reusedBitmap.getHeight() != height) {
				reusedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} else {
				reusedBitmap.setConfig(Bitmap.Config.ARGB_8888);
			}
			outputAllocation.copyTo(reusedBitmap);
			return reusedBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			unlockConverter();
		}
		return null;
	}
}
