package com.melvovio.boost.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * usage: Bitmap scaledBitmap = ScaleUtil.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, ScalingLogic.FIT);
 */
public class ScaleUtil {

	public enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * The first pass reads only the bounds. The second decodes subsampled, not at the exact size;
	 * use createScaledBitmap for that.
	 */
	public static Bitmap decodeResource(final Resources resources, final int resId, final int dstWidth, final int dstHeight, final ScalingLogic scalingLogic) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		// Must be reset, or the second decode also returns no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		return BitmapFactory.decodeResource(resources, resId, options);
	}
	
	public static Bitmap decodeFile(final String pathName, final int dstWidth, final int dstHeight, final ScalingLogic scalingLogic) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		return BitmapFactory.decodeFile(pathName, options);
	}

	public static Bitmap createScaledBitmap(final Bitmap unscaledBitmap, final int dstWidth, final int dstHeight,
			final ScalingLogic scalingLogic) {
		// Both rects use the unscaled size. CROP trims the source, and FIT shrinks the
		// destination.
		final Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
		final Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
		// Output size follows dstRect, so with FIT one side can be smaller than requested.
		final Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(scaledBitmap);
		// FILTER_BITMAP_FLAG smooths the image while it is resized.
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	/**
	 * Calculates sample size.
	 * 
	 * 
	 * @param srcWidth
	 *            Source image width.
	 * @param srcHeight
	 *            Source image height.
	 * @param dstWidth
	 *            Destination area width.
	 * @param dstHeight
	 *            Destination area height.
	 * @param scalingLogic
	 *            Data scaling logic.
	 * @return Sample size.
	 */
	public static int calculateSampleSize(final int srcWidth, final int srcHeight, final int dstWidth, final int dstHeight,
			final ScalingLogic scalingLogic) {
		// FIT divides along the side that limits the fit; integer division rounds down, so the
		// decoded image is never smaller than needed. For example, 4000x3000 into 800x800 gives
		// 4000/800 = 5. A zero destination size throws ArithmeticException.
		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return srcWidth / dstWidth;
			} else {
				return srcHeight / dstHeight;
			}
		} else {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			// CROP divides along the other side, since the longer one gets cropped. For example,
			// 4000x3000 into 800x800 gives 3000/800 = 3.
			if (srcAspect > dstAspect) {
				return srcHeight / dstHeight;
			} else {
				return srcWidth / dstWidth;
			}
		}
	}

	/**
	 * Calculates source rectangle for scaling bitmap
	 * 
	 * 
	 * @param srcWidth
	 *            Source image width.
	 * @param srcHeight
	 *            Source image height.
	 * @param dstWidth
	 *            Destination area width.
	 * @param dstHeight
	 *            Destination area height.
	 * @param scalingLogic
	 *            Data scaling logic.
	 * @return Optimal source rectangle.
	 */
	public static Rect calculateSrcRect(final int srcWidth, final int srcHeight, final int dstWidth, final int dstHeight,
			final ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.CROP) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			// A wider source keeps its full height and takes a centred strip of width srcHeight *
			// dstAspect. For example, 4000x3000 into 800x800 gives Rect(500, 0, 3500, 3000).
			if (srcAspect > dstAspect) {
				final int srcRectWidth = (int) (srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
			} else {
				// A taller source keeps its full width and takes a centred band of height srcWidth
				// / dstAspect.
				final int srcRectHeight = (int) (srcWidth / dstAspect);
				final int srcRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
			}
		} else {
			// FIT draws the whole source.
			return new Rect(0, 0, srcWidth, srcHeight);
		}
	}

	/**
	 * Calculates destination rectangle for scaling bitmap
	 * 
	 * 
	 * @param srcWidth
	 *            Source image width.
	 * @param srcHeight
	 *            Source image height.
	 * @param dstWidth
	 *            Destination area width.
	 * @param dstHeight
	 *            Destination area height.
	 * @param scalingLogic
	 *            Data scaling logic.
	 * @return Optimal destination rectangle.
	 */
	public static Rect calculateDstRect(final int srcWidth, final int srcHeight, final int dstWidth, final int dstHeight,
			final ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			// A wider source fills dstWidth and derives the height. For example, 4000x3000 into
			// 800x800 gives 800x600.
			if (srcAspect > dstAspect) {
				return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			} else {
				return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
			}
		} else {
			// CROP fills the destination exactly; the source rect already matches its aspect.
			return new Rect(0, 0, dstWidth, dstHeight);
		}
	}

}
