package com.rentalio.bookreader.guide;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class helps to manage bitmap:
 * Decode bitmap from file. Fit image into given size.
 *
 */
public class BitmapHelper {
	
	/**
	 * These select the resize step in decodeBitmap. Any other value leaves the result null, but
	 * the decoded source is still recycled.
	 */
	private static final int KFitCrop = 0;
	private static final int KFitIn = 1;
	private static final int KFitOut = 2;

	/**
	 * Release bitmap.
	 * 
	 * @param bitmap
	 */
	public static void recycle(final Bitmap bitmap) {
		// This is null-safe and may be called again on an already recycled bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	/**
	 * Image size, using BitmapFactory.decodeStream
	 * 
	 * @param is
	 * @return Size of image.
	 */
	public static Size getImageSize(InputStream is) {
		Size size = null;

		if (is != null) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the header is read, so no pixel memory is allocated. The stream is still
			// advanced by the read.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			// A zero width or height yields null rather than a Size.
			if (opts.outWidth * opts.outHeight != 0) {
				size = new Size(opts.outWidth, opts.outHeight);
			}
		}
		return size;
	}

	public static Size getImageSize(String imgPath) {
		return getImageSize(getInputStream(imgPath));
	}

	public static Size getImageSize(String imgPath, Context context, boolean isAsset) {
		return getImageSize(getInputStream(imgPath, context, isAsset));
	}

	/**
	 * Same as getFitCropBitmap, but use ARGB_4444 config.
	 * 
	 * @param imgPath
	 * @param dst_width
	 * @param dst_height
	 * @return Scaled bitmap.
	 */
	public static Bitmap getLogoBitmap(String imgPath, int dst_width, int dst_height) {
		return decodeBitmap(imgPath, dst_width, dst_height, Bitmap.Config.ARGB_4444, KFitCrop);
	}

	
	/**
	 * Load image from file, scale it and crop it to (dst_width, dst_height).
	 * 
	 * @param imgPath
	 *            bitmap file path.
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @param config
	 *            bitmap configuration
	 * @return Scaled bitmap.
	 */
	public static Bitmap getFitCropBitmap(String imgPath, int dst_width, int dst_height, Bitmap.Config config) {
		return decodeBitmap(imgPath, dst_width, dst_height, config, KFitCrop);
	}

	/**
	 * Load image from file and scale it to (dst_width, dst_height), and the aspect ratio remains.
	 * 
	 * @param imgPath
	 *            bitmap file path.
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @param config
	 *            bitmap configuration
	 * @return Scaled bitmap.
	 */
	public static Bitmap getFitInBitmap(String imgPath, int dst_width, int dst_height,
			Bitmap.Config config) {
		return decodeBitmap(imgPath, dst_width, dst_height, config, KFitIn);
	}

	/**
	 * Load image from file and scale it to (dst_width, dst_height), and the aspect ratio remains.
	 * 
	 * @param imgPath
	 *            bitmap file path.
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @param config
	 *            bitmap configuration
	 * @return Scaled bitmap.
	 */
	public static Bitmap getFitInBitmap(String imgPath, int dst_width, int dst_height,
			Bitmap.Config config, Context context, boolean isAsset) {
		return decodeBitmap(imgPath, dst_width, dst_height, config, KFitIn, context, isAsset);
	}

	
	/**
	 * Load image from file and scale it to (dst_width, dst_height), and the aspect ratio remains.
	 * 
	 * @param imgPath
	 *            bitmap file path.
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @param config
	 *            bitmap configuration
	 * @return Scaled bitmap.
	 */
	public static Bitmap getFitOutBitmap(String imgPath, int dst_width, int dst_height,
			Bitmap.Config config) {
		return decodeBitmap(imgPath, dst_width, dst_height, config, KFitOut);
	}

	
	
	/**
	 * Load image from stream, scale it and crop it to (dst_width, dst_height).
	 * 
	 * @param is
	 *            bitmap input stream.
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @param config
	 *            bitmap configuration
	 * @return Scaled bitmap.
	 */
	public static Bitmap getFitCropBitmap(InputStream is, int dst_width, int dst_height,
			Bitmap.Config config) {
		return decodeBitmap(is, dst_width, dst_height, config, KFitCrop);
	}

	
	/**
	 * Load image from stream and scale it to (dst_width, dst_height), and the aspect ratio remains.
	 * 
	 * @param is
	 *            bitmap input stream.
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @param config
	 *            bitmap configuration
	 * @return Scaled bitmap.
	 */
	public static Bitmap getFitInBitmap(InputStream is, int dst_width, int dst_height,
			Bitmap.Config config) {
		return decodeBitmap(is, dst_width, dst_height, config, KFitIn);
	}

	
	/**
	 * Load image from stream and scale it to (dst_width, dst_height), and the aspect ratio remains.
	 * 
	 * @param is
	 *            bitmap input stream.
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @param config
	 *            bitmap configuration
	 * @return Scaled bitmap.
	 */
	public static Bitmap getFitOutBitmap(InputStream is, int dst_width, int dst_height,
			Bitmap.Config config) {
		return decodeBitmap(is, dst_width, dst_height, config, KFitOut);
	}

	/**
	 * Scale and crop bitmap to (dst_width, dst_height)
	 * 
	 * @param src_bitmap
	 *            source bitmap
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @return Scaled and cropped bitmap.
	 */
	public static Bitmap resizeCrop(Bitmap src_bitmap, int dst_width, int dst_height) {
		int center_x, center_y, scaled_width, scaled_height;
		Bitmap scaled_bitmap = null;
		Matrix mat;
		float scale_x, scale_y;

		if (src_bitmap != null && dst_height > 0 && dst_width > 0) {
			int src_width = src_bitmap.getWidth();
			int src_height = src_bitmap.getHeight();

			// Aspect ratios are compared by cross-multiplying, which avoids division. The products
			// must fit in an int.
			if (src_width * dst_height > dst_width * src_height) {
				// The source is wider than the target ratio, so it keeps full height and trims
				// width. For example, a 400x200 source and a 100x100 target give a 200x200 region
				// at x=100, scaled by 0.5.
				scaled_width = dst_width * src_height / dst_height;
				scaled_height = src_height;
			} else {
				scaled_width = src_width;
				scaled_height = dst_height * src_width / dst_width;
			}
			// These offsets centre the kept region, so equal amounts are trimmed from both sides.
			// Integer division drops an odd pixel.
			center_x = (src_width - scaled_width) / 2;
			center_y = (src_height - scaled_height) / 2;

			scale_x = (float) dst_width * 1.f / (float) scaled_width;
			scale_y = (float) dst_height * 1.f / (float) scaled_height;

			mat = new Matrix();
			mat.setScale(scale_x, scale_y);
			scaled_bitmap = Bitmap.createBitmap(src_bitmap, center_x, center_y, scaled_width, scaled_height, mat, true);

		}
		return scaled_bitmap;
	}

	/**
	 * Scale to (dst_width, dst_height), and the aspect ratio will remain.
	 * 
	 * @param src_bitmap
	 *            source bitmap
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @return Scaled bitmap.
	 */
	public static Bitmap resizeFitIn(Bitmap src_bitmap, int dst_width, int dst_height) {
		int scaled_width, scaled_height;
		Bitmap scaled_bitmap = null;

		if (src_bitmap != null && dst_height > 0 && dst_width > 0) {
			int src_width = src_bitmap.getWidth();
			int src_height = src_bitmap.getHeight();

			// The side that hits the target first is pinned. For example, a 400x200 source and a
			// 100x100 target give 100x50, fully inside the target.
			if (src_width * dst_height < dst_width * src_height) {
				scaled_width = src_width * dst_height / src_height;
				scaled_height = dst_height;
			} else {
				scaled_height = src_height * dst_width / src_width;
				scaled_width = dst_width;
			}
			scaled_bitmap = Bitmap.createScaledBitmap(src_bitmap, scaled_width, scaled_height, true);

		}
		return scaled_bitmap;
	}

	
	/**
	 * Scale to (dst_width, dst_height), and the aspect ratio will remain.
	 * 
	 * @param src_bitmap
	 *            source bitmap
	 * @param dst_width
	 *            width to scale to
	 * @param dst_height
	 *            height to scale to
	 * @return Scaled bitmap.
	 */
	public static Bitmap resizeFitOut(Bitmap src_bitmap, int dst_width, int dst_height) {
		int scaled_width, scaled_height;
		Bitmap scaled_bitmap = null;

		if (src_bitmap != null && dst_height > 0 && dst_width > 0) {
			int src_width = src_bitmap.getWidth();
			int src_height = src_bitmap.getHeight();

			// This is the opposite of fit-in: the side that reaches the target last is pinned. For
			// example, a 400x200 source and a 100x100 target give 200x100, covering the target.
			if (src_width * dst_height > dst_width * src_height) {
				scaled_width = src_width * dst_height / src_height;
				scaled_height = dst_height;
			} else {
				scaled_height = src_height * dst_width / src_width;
				scaled_width = dst_width;
			}
			scaled_bitmap = Bitmap.createScaledBitmap(src_bitmap, scaled_width, scaled_height, true);

		}
		return scaled_bitmap;
	}

	/**
	 * Rotate bitmap according to given degress.
	 * 
	 * @param src_bitmap
	 *            Source bitmap
	 * @param degrees
	 *            Degrees to rotate.
	 * @return Rotated bitmap.
	 */
	public static Bitmap rotate(Bitmap src_bitmap, float degrees) {
		Matrix m;
		Bitmap result = null;

		if (src_bitmap != null) {
			int src_width = src_bitmap.getWidth();
			int src_height = src_bitmap.getHeight();
			int x = 0;
			int y = 0;
			m = new Matrix();
			m.setRotate(degrees);
			// With a matrix, the result is sized to the rotated bounds. For angles that are not
			// multiples of 90 it is larger than the source.
			result = Bitmap.createBitmap(src_bitmap, x, y, src_width, src_height, m, true);
		}
		return result;
	}

	/**
	 * Create a BitmapFactory.Options.
	 * 
	 * @param imgPath
	 * @param dst_width
	 * @param dst_height
	 * @return
	 */
	private final static BitmapFactory.Options createOptions(String imgPath, int dst_width, int dst_height) {
		Size src_size = getImageSize(imgPath);
		BitmapFactory.Options opts = null;
		if (src_size != null) {
			opts = new BitmapFactory.Options();

			// The sample size comes from the side that is relatively smaller, so the decoded image
			// stays at least as large as the target on that side. For example, a 1000x500 source
			// and a 100x100 target give 500/100 = 5.
			if (src_size.width * dst_height < src_size.height * dst_width) {
				// dst_width and dst_height must be positive here, or the division throws. A result
				// of 1 or less decodes at full size, and the decoder may round larger values down
				// to a power of two.
				opts.inSampleSize = src_size.width / dst_width;
			} else {
				opts.inSampleSize = src_size.height / dst_height;
			}
		}
		return opts;
	}

	/**
	 * Create a BitmapFactory.Options for an image from assets or a file.
	 * @param imgPath
	 * @param dst_width
	 * @param dst_height
	 * @param context
	 * @param isAsset
	 * @return
	 */
	private final static BitmapFactory.Options createOptions(String imgPath, int dst_width, int dst_height,
			Context context, boolean isAsset) {
		Size src_size = null;

		src_size = getImageSize(imgPath, context, isAsset);
		BitmapFactory.Options opts = null;
		if (src_size != null) {
			opts = new BitmapFactory.Options();

			// This uses the same sampling rule as the path-only overload, with the size read from
			// an asset or a file.
			if (src_size.width * dst_height < src_size.height * dst_width) {
				opts.inSampleSize = src_size.width / dst_width;
			} else {
				opts.inSampleSize = src_size.height / dst_height;
			}
		}
		return opts;
	}

	private final static BitmapFactory.Options createOptions(InputStream is, int dst_width, int dst_height) {
		Size src_size = getImageSize(is);
		BitmapFactory.Options opts = null;
		if (src_size != null) {
			opts = new BitmapFactory.Options();

			if (src_size.width * dst_height < src_size.height * dst_width) {
				opts.inSampleSize = src_size.width / dst_width;
			} else {
				opts.inSampleSize = src_size.height / dst_height;
			}
		}
		return opts;
	}	
	
	private static Bitmap decodeBitmap(InputStream is, int dst_width, int dst_height,
			Bitmap.Config config, int fitType) {
		// The size pass reads the stream, so it is buffered and marked here and rewound for the
		// decode.
		if (is != null) {
			is = new BufferedInputStream(is);
			is.mark(Integer.MAX_VALUE);
		}
		BitmapFactory.Options opts = createOptions(is, dst_width, dst_height);
		Bitmap src_bitmap = null;
		Bitmap result = null;

		if (opts == null) {
			result = null;
		} else {
			opts.inPreferredConfig = config;

			// The target area is checked against 1024*1024 = 1,048,576 pixels. Above that, a
			// collection is requested before the large decode.
			if ((dst_width * dst_height) > 1024 * 1024) {
				System.gc();
			}
			// Decode Bitmap from stream.
			try {
				is.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
			src_bitmap = BitmapFactory.decodeStream(is, null, opts);

			if (src_bitmap != null) {
				if (fitType == KFitIn) {
					// FitIn, resize bitmap according to (dst_width, dst_height).
					result = resizeFitIn(src_bitmap, dst_width, dst_height);
				} else if (fitType == KFitOut) {
					// FitOut, resize bitmap according to (dst_width, dst_height).
					result = resizeFitOut(src_bitmap, dst_width, dst_height);
				} else if (fitType == KFitCrop) {
					// Crop, resize bitmap according to (dst_width, dst_height).
					result = resizeCrop(src_bitmap, dst_width, dst_height);
				}

				// The intermediate full decode is released once the resized copy exists, unless the
				// resize returned it as it is.
				if (src_bitmap != result) {
					src_bitmap.recycle();
				}
			}
		}

		return result;
	}

	/**
	 * Decode and return bitmap from file with given size.
	 * 
	 * @param imgPath
	 *            Path to image file.
	 * @param dst_width
	 *            Dst width.
	 * @param dst_height
	 *            Dst height.
	 * @param config
	 *            Bitmap config.
	 * @return Decoded bitmap.
	 */
	private static Bitmap decodeBitmap(String imgPath, int dst_width, int dst_height,
			Bitmap.Config config, int fitType) {
		BitmapFactory.Options opts = createOptions(imgPath, dst_width, dst_height);
		Bitmap src_bitmap = null;
		Bitmap result = null;

		if (opts == null) {
			result = null;
		} else {
			opts.inPreferredConfig = config;

			if ((dst_width * dst_height) > 1024 * 1024) {
				System.gc();
			}
			// Decode Bitmap from file.
			src_bitmap = BitmapFactory.decodeFile(imgPath, opts);

			if (src_bitmap != null) {
				if (fitType == KFitIn) {
					// FitIn, resize bitmap according to (dst_width, dst_height).
					result = resizeFitIn(src_bitmap, dst_width, dst_height);
				} else if (fitType == KFitOut) {
					// FitOut, resize bitmap according to (dst_width, dst_height).
					result = resizeFitOut(src_bitmap, dst_width, dst_height);
				} else if (fitType == KFitCrop) {
					// Crop, resize bitmap according to (dst_width, dst_height).
					result = resizeCrop(src_bitmap, dst_width, dst_height);
				}

				if (src_bitmap != result) {
					src_bitmap.recycle();
				}
			}
		}

		return result;
	}

	/**
	 * Decode and return bitmap from assets or a file with given size.
	 * 
	 * @param imgPath
	 *            Path to image file.
	 * @param dst_width
	 *            Dst width.
	 * @param dst_height
	 *            Dst height.
	 * @param config
	 *            Bitmap config.
	 * @param context
	 * @param isAsset
	 *            Used to know loading content from assests or a file
	 * @return Decoded bitmap.
	 */
	private static Bitmap decodeBitmap(String imgPath, int dst_width, int dst_height,
			Bitmap.Config config, int fitType, Context context, boolean isAsset) {
		// Sample options come from the same source that isAsset selects.
		BitmapFactory.Options opts = createOptions(imgPath, dst_width, dst_height, context, isAsset);
		Bitmap src_bitmap = null;
		Bitmap result = null;

		if (opts == null) {
			result = null;
		} else {
			opts.inPreferredConfig = config;

			if ((dst_width * dst_height) > 1024 * 1024) {
				System.gc();
			}
			if (isAsset) {
				AssetManager am = context.getAssets();
				InputStream input = null;
				try {
					// If opening fails, input stays null and decodeStream receives null.
					input = am.open(imgPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				src_bitmap = BitmapFactory.decodeStream(input, null, opts);
			} else {
				// Decode Bitmap from file.
				src_bitmap = BitmapFactory.decodeFile(imgPath, opts);
			}
			if (src_bitmap != null) {
				if (fitType == KFitIn) {
					// FitIn, resize bitmap according to (dst_width, dst_height).
					result = resizeFitIn(src_bitmap, dst_width, dst_height);
				} else if (fitType == KFitOut) {
					// FitOut, resize bitmap according to (dst_width, dst_height).
					result = resizeFitOut(src_bitmap, dst_width, dst_height);
				} else if (fitType == KFitCrop) {
					// Crop, resize bitmap according to (dst_width, dst_height).
					result = resizeCrop(src_bitmap, dst_width, dst_height);
				}

				if (src_bitmap != result) {
					src_bitmap.recycle();
				}
			}
		}

		return result;
	}

	/**
	 * Decode and return bitmap from file.
	 * 
	 * @param path
	 * @param config
	 * @return Decoded bitmap.
	 */
	public static Bitmap decodeFile(String path, Bitmap.Config config) {
		Bitmap result = null;
		// A null or nonexistent path returns null without attempting a decode.
		if (exists(path)) {
			// Decode Bitmap from file.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = config;
			result = BitmapFactory.decodeFile(path, opts);
		}
		return result;
	}

	public final static boolean exists(String fileName) {
		boolean ret = false;
		if (fileName != null) {
			File file = new File(fileName);
			ret = file.exists();
		}
		return ret;
	}

	/**
	 * Size of image.
	 *
	 */
	public static class Size {
		/**
		 * This is a plain mutable holder for width and height. It is only created by getImageSize
		 * when both are non-zero.
		 */
		public int width;
		public int height;
		public Size(int w, int h) {
			width = w;
			height = h;
		}
	}
	
	public static InputStream getInputStream(String path) {
		// On any exception the trace is printed and null is returned, so getImageSize then returns
		// null too.
		InputStream is = null;
		try {
			is = new FileInputStream(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	
	public static InputStream getInputStream(String path, Context context, boolean isAsset) {
		InputStream is = null;
		try {
			// The caller owns the returned stream and is responsible for closing it.
			if (isAsset) {
				AssetManager am = context.getAssets();
				is = am.open(path);
			} else {
				is = new FileInputStream(new File(path));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	
	
	
}
