/*
 * Decodes images from a file path or an input stream into Bitmaps sized to a requested box, in one
 * of three modes: crop, fit inside, or fill. A decode first reads only the image bounds through
 * getImageSize, and createOptions turns them into a subsample factor. BitmapFactory then decodes
 * at that reduced size, and resizeCrop, resizeFitIn or resizeFitOut scales the result to the box;
 * the intermediate bitmap is recycled unless the resize returned it unchanged. Path-based decodes
 * first try a file produced by ConversionUtils.getAssetFromPath, which is deleted after decoding,
 * and fall back to reading the path itself when that throws. Rotation, recycling, an existence
 * check and opening a file stream are also offered.
 */
package com.rentalio.bookreader.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.notifier.GlobalDataManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

	/**
	 * Mode values passed to decodeBitmap as bitmapType; each one selects one of the three resize
	 * methods.
	 */
	private final static int KFitCrop = 0; // 裁剪
	private final static int KFitIn = 1; // 适应
	private final static int KFitOut = 2; // 充满

	/**
	 * Skips null and already recycled bitmaps, so calling it more than once on the same bitmap is
	 * harmless.
	 */
	public static void recycle(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled())
			bmp.recycle();
	}

	public static class Size {
		public Size(int w, int h) {
			width = w;
			height = h;
		}

		public int width;
		public int height;
	}

	/**
	 * Decodes only the header with inJustDecodeBounds, so no pixel memory is allocated; the stream
	 * is consumed but not closed. Returns null for a null stream or when the reported width times
	 * height is zero.
	 */
	public static Size getImageSize(InputStream is) {
		Size size = null;
		if (is != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			if (opts.outWidth * opts.outHeight != 0) {
				size = new Size(opts.outWidth, opts.outHeight);
			}
		}
		return size;
	}

	public static Size getImageSize(String imgPath) {
		// getInputStream yields null when the file cannot be opened, which makes the result null;
		// the opened stream is not closed here.
		return getImageSize(getInputStream(imgPath));
	}

	/**
	 * 对应的Logo的bitmap
	 */
	public static Bitmap getLogoBitmap(Context _context, String imgPath,
			int reqWidth, int reqHeight) {
		// Logos use the lower-memory ARGB_4444 format and crop mode.
		return decodeBitmap(_context, imgPath, reqWidth, reqHeight,
				Config.ARGB_4444, BitmapHelper.KFitCrop);
	}

	/**
	 * 按比例裁剪
	 */
	public static Bitmap getFitCropBitmap(Context _context, String imgPath,
			int reqWidth, int reqHeight, Config pre) {
		return decodeBitmap(_context, imgPath, reqWidth, reqHeight, pre,
				BitmapHelper.KFitCrop);
	}

	/**
	 * 按比例缩放以适应目标大小
	 */
	public static Bitmap getFitInBitmap(Context _context, String imgPath,
			int reqWidth, int reqHeight, Config pre) {
		return decodeBitmap(_context, imgPath, reqWidth, reqHeight, pre,
				BitmapHelper.KFitIn);
	}

	/**
	 * 按比例交大，图片缩小一边即可
	 */
	public static Bitmap getFitOutBitmap(Context _context, String imgPath,
			int reqWidth, int reqHeight, Config pre) {
		return decodeBitmap(_context, imgPath, reqWidth, reqHeight, pre,
				BitmapHelper.KFitOut);
	}

	/**
	 * 按比例缩放以适应目标大小
	 */
	public static Bitmap getFitInBitmap(InputStream is, int reqWidth,
			int reqHeight, Config pre) {
		return decodeBitmap(is, reqWidth, reqHeight, pre, BitmapHelper.KFitIn);
	}

	/**
	 * 按比例交大，图片缩小一边即可
	 */
	public static Bitmap getFitOutBitmap(InputStream is, int reqWidth,
			int reqHeight, Config pre) {
		return decodeBitmap(is, reqWidth, reqHeight, pre, BitmapHelper.KFitOut);
	}

	/**
	 * 按比例裁剪
	 */
	public static Bitmap getFitCropBitmap(InputStream is, int reqWidth,
			int reqHeight, Config pre) {
		return decodeBitmap(is, reqWidth, reqHeight, pre,
				BitmapHelper.KFitCrop);
	}

	/**
	 * 根据源图片，以裁剪方式得到目标 dst_width, dst_height
	 */
	public static Bitmap resizeCrop(Bitmap src_bitmap, int dst_width,
			int dst_height) {
		Bitmap dst_bitmap = null;

		if (src_bitmap != null && dst_height > 0 && dst_width > 0) {
			int src_width = src_bitmap.getWidth();
			int src_height = src_bitmap.getHeight();

			int srcRectWidth = src_width;
			int srcRectHeight = src_height;
			// Compares aspect ratios by cross-multiplying: a source wider than the target loses
			// width, otherwise it loses height. Example: a 400x200 source into 100x100 gives 40000
			// > 20000, so srcRectWidth = 100*200/100 = 200, srcXOffset = 100, and a centred
			// 200x200 window is used.
			if (srcRectWidth * dst_height > dst_width * srcRectHeight) {
				srcRectWidth = (dst_width * srcRectHeight) / dst_height;
			} else {
				srcRectHeight = (dst_height * srcRectWidth) / dst_width;
			}
			int srcXOffset = (src_width - srcRectWidth) / 2;
			int srcYOffset = (src_height - srcRectHeight) / 2;

			// These factors map the centred window exactly onto the box. In the 400x200 example
			// both are 0.5, which yields 100x100.
			float sx = (dst_width * 1.0f) / srcRectWidth;
			float sy = (dst_height * 1.0f) / srcRectHeight;

			Matrix matrix = new Matrix();
			matrix.setScale(sx, sy);

			dst_bitmap = Bitmap.createBitmap(src_bitmap, srcXOffset, srcYOffset,
					srcRectWidth, srcRectHeight, matrix, true);
		}
		return dst_bitmap;
	}

	/**
	 * 根据源图片，以适应方式得到目标 dst_width, dst_height
	 */
	public static Bitmap resizeFitIn(Bitmap src_bitmap, int dst_width,
			int dst_height) {
		Bitmap dst_bitmap = null;

		if (src_bitmap != null && dst_height > 0 && dst_width > 0) {
			int src_width = src_bitmap.getWidth();
			int src_height = src_bitmap.getHeight();

			int scaleWidth = dst_width;
			int scaleHeight = dst_height;
			// Keeps the limiting side equal to the box and scales the other proportionally, so the
			// result fits inside. Example: 400x200 into 100x100 gives 40000 < 20000 as false, so
			// scaleHeight = 200*100/400 = 50 and the result is 100x50.
			if (src_width * dst_height < dst_width * src_height) {
				scaleWidth = (src_width * dst_height) / src_height;
			} else {
				scaleHeight = (src_height * dst_width) / src_width;
			}

			dst_bitmap = Bitmap.createScaledBitmap(src_bitmap, scaleWidth,
					scaleHeight, true);
		}

		return dst_bitmap;
	}

	/**
	 * 根据源图片，以充满方式得到目标 dst_width, dst_height
	 */
	public static Bitmap resizeFitOut(Bitmap src_bitmap, int dst_width,
			int dst_height) {
		Bitmap dst_bitmap = null;

		if (src_bitmap != null && dst_height > 0 && dst_width > 0) {
			int src_width = src_bitmap.getWidth();
			int src_height = src_bitmap.getHeight();

			int scaleWidth = dst_width;
			int scaleHeight = dst_height;
			// Uses the opposite comparison, so one side matches the box and the other is at least
			// as large. Example: 400x200 into 100x100 gives scaleWidth = 400*100/200 = 200 and a
			// result of 200x100.
			if (src_width * dst_height > dst_width * src_height) {
				scaleWidth = (src_width * dst_height) / src_height;
			} else {
				scaleHeight = (src_height * dst_width) / src_width;
			}

			dst_bitmap = Bitmap.createScaledBitmap(src_bitmap, scaleWidth,
					scaleHeight, true);
		}

		return dst_bitmap;
	}

	public static Bitmap rotate(Bitmap bit, float degrees) {

		if (bit == null)
			return null;

		int width = bit.getWidth();
		int height = bit.getHeight();
		int src_x = 0;
		int src_y = 0;

		Matrix matrix = new Matrix();
		// createBitmap sizes the output to the bounds of the rotated image, so 90 degrees swaps
		// width and height.
		matrix.setRotate(degrees);

		Bitmap dst_bitmap = Bitmap.createBitmap(bit, src_x, src_y, width,
				height, matrix, true);

		return dst_bitmap;
	}

	private final static BitmapFactory.Options createOptions(String imgPath,
			int reqWidth, int reqHeight) {

		Size size = getImageSize(imgPath);
		if (size == null) {
			return null;
		}
		Options opts = new BitmapFactory.Options(); // 计算inSampleSize
		// Divides by the ratio of the side that limits the fit, so the decoded image stays at
		// least as large as the box on that side. Example: a 1600x800 image with a 200x200 box
		// gives 320000 < 160000 as false, so inSampleSize = 800/200 = 4. An image smaller than the
		// box gives 0, which BitmapFactory treats as 1.
		if (size.width * reqHeight < size.height * reqWidth) {
			opts.inSampleSize = size.width / reqWidth;
		} else {
			opts.inSampleSize = size.height / reqHeight;
		}

		return opts;
	}

	/**
	 * This variant consumes the stream while reading the bounds, so the stream must be rewound
	 * before the real decode.
	 */
	private final static BitmapFactory.Options createOptions(InputStream is,
			int reqWidth, int reqHeight) {

		Size size = getImageSize(is);
		if (size == null) {
			return null;
		}
		Options opts = new BitmapFactory.Options(); // 计算inSampleSize
		if (size.width * reqHeight < size.height * reqWidth) {
			opts.inSampleSize = size.width / reqWidth;
		} else {
			opts.inSampleSize = size.height / reqHeight;
		}

		return opts;
	}

	private static Bitmap decodeBitmap(InputStream is, int dst_width,
			int dst_height, Bitmap.Config config, int bitmapType) {

		// The size pass reads the stream, so it is buffered and marked here and rewound for the
		// decode.
		if (is != null) {
			is = new BufferedInputStream(is);
			is.mark(Integer.MAX_VALUE);
		}
		// A null stream also ends here with null, because getImageSize returns null for it.
		Options opts = createOptions(is, dst_width, dst_height);
		if (opts == null) {
			return null;
		}

		opts.inPreferredConfig = config;
		Bitmap dst_bitmap = null;
		// 正式拿结果了
		if (dst_width * dst_height > 1024 * 1024) {
			// Boxes larger than 1024x1024 pixels request a garbage collection before the full-size
			// decode allocates memory.
			System.gc();
		}

		try {
			// Returns to the mark set before the bounds pass. If that fails, the stack trace is
			// printed and decoding continues from the current position.
			is.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap src_bitmap = BitmapFactory.decodeStream(is, null, opts);
		if (src_bitmap != null) {

			// The decoded source is recycled unless the resize returned it as it is. A bitmapType
			// other than the three modes returns null.
			if (bitmapType == BitmapHelper.KFitIn) {
				dst_bitmap = resizeFitIn(src_bitmap, dst_width, dst_height);
			} else if (bitmapType == BitmapHelper.KFitOut) {
				dst_bitmap = resizeFitOut(src_bitmap, dst_width, dst_height);
			} else if (bitmapType == BitmapHelper.KFitCrop) {
				dst_bitmap = resizeCrop(src_bitmap, dst_width, dst_height);
			}

			if (src_bitmap != dst_bitmap)
				src_bitmap.recycle();
		}

		return dst_bitmap;
	}

	private static Bitmap decodeBitmap(Context _context, String imgPath,
			int dst_width, int dst_height, Bitmap.Config config, int bitmapType) {

		// The bounds are read from imgPath directly, before the asset lookup below.
		Options opts = createOptions(imgPath, dst_width, dst_height);
		if (opts == null) {
			return null;
		}

		opts.inPreferredConfig = config;
		Bitmap dst_bitmap = null;
		// 正式拿结果了
		if (dst_width * dst_height > 1024 * 1024) {
			System.gc();
		}

		Bitmap src_bitmap;
		try {
			// The file is named from the current book's ISBN plus the image file name. It is
			// decoded and then deleted, and any exception, including a null result, falls back to
			// decoding imgPath as it is.
			File file = (File) ConversionUtils.getAssetFromPath(
					_context,
					imgPath,
					4,
					GlobalDataManager.getInstance().getLocalBookData()
							.getBookISBN()
							+ new File(imgPath).getName());
			src_bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
			file.delete();
		} catch (Exception e) {
			// 无法取得资源时直接读取原路径
			src_bitmap = BitmapFactory.decodeFile(imgPath, opts);
		}

		if (src_bitmap != null) {

			if (bitmapType == BitmapHelper.KFitIn) {
				dst_bitmap = resizeFitIn(src_bitmap, dst_width, dst_height);
			} else if (bitmapType == BitmapHelper.KFitOut) {
				dst_bitmap = resizeFitOut(src_bitmap, dst_width, dst_height);
			} else if (bitmapType == BitmapHelper.KFitCrop) {
				dst_bitmap = resizeCrop(src_bitmap, dst_width, dst_height);
			}

			// Same ownership rule as the stream variant: only the bitmap that is returned
			// survives.
			if (src_bitmap != dst_bitmap)
				src_bitmap.recycle();
		}

		return dst_bitmap;
	}

	public static Bitmap decodeFile(String path, Bitmap.Config config) {

		Bitmap bitmap = null;
		// A null or missing path returns null without attempting a decode.
		if (exists(path)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = config;
			bitmap = BitmapFactory.decodeFile(path, opts);
		}

		return bitmap;
	}

	public final static boolean exists(String fileName) {
		boolean exist = false;

		if (fileName != null) {
			File file = new File(fileName);
			exist = file.exists();
		}

		return exist;
	}

	public static InputStream getInputStream(String path) {
		InputStream stream = null;

		try {
			// A failure to open prints the stack trace and returns null; the caller is responsible
			// for closing a returned stream.
			stream = new FileInputStream(path);
		} catch (Exception NOTFound) {
			NOTFound.printStackTrace();
		}

		return stream;
	}
}
