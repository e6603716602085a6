/*
 * Shows a linked image in a dialog over a dimmed backdrop. The full constructor dims the window
 * behind the dialog, stores the image path and calls buildView. buildView inflates the given
 * layout, makes a tap on the image dismiss the dialog, styles the close button with the icon font
 * and loads the image. Files with common image extensions are read through ConversionUtils into a
 * temporary file, copied into memory, deleted and then decoded; if that fails, the image is loaded
 * straight from its path. getView hands the inflated layout back to the caller.
 */
package com.rentalio.epubreader.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.ConversionUtils;
import com.rentalio.kitaboo.iconify.Typefaces;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LinkImageViewer {
	private Button mClose;
	private LinearLayout mView;
	private ImageView mImageLayout;
	private Context mContext;
	private String mImagePath;
	private Dialog mDialog;
	private PhotoViewAttacher mAttacher;

	public ImageView getImage() {
		return mImageLayout;
	}

	public void setImage(ImageView image) {
		mImageLayout = image;
	}

	/**
	 * Sets only the context; the dialog, path and view stay unset.
	 */
	public LinkImageViewer(Context context, Dialog dialog) {
		mContext = context;
	}

	public LinkImageViewer(Context context, String path, int resId,
			Dialog dialog, String strcaption) {
		mContext = context;
		mDialog = dialog;
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// A dim amount of 0.8 darkens the content behind the dialog strongly while FLAG_DIM_BEHIND
		// is set.
		lp.dimAmount = 0.8f;
		mDialog.getWindow().setAttributes(lp);
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mImagePath = path;
		buildView(resId,strcaption);
	}

	@SuppressWarnings("unused")
	public void buildView(int resId , String strcaption) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout's root must be a LinearLayout containing the imagelayout1 and close views, or
		// the casts and calls below fail.
		mView = (LinearLayout) inflater.inflate(resId, null);

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		mImageLayout = (ImageView) mView.findViewById(R.id.imagelayout1);
		
		// Close the popup on a single tap
		mImageLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Tapping the image closes the popup only when a dialog was supplied.
				if(mDialog != null)
				{

					mDialog.dismiss();

				}

			}
		});
				
		mClose = (Button) mView.findViewById(R.id.close);
		
		Typeface typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mClose.setAllCaps(false);
		mClose.setTypeface(typeFace);
		mClose.setText("2");

			try
			{
			   // The path is lowercased with the default locale, so "PHOTO.JPG" matches ".jpg";
			   // any other extension loads no image in this block.
			   if (mImagePath.toLowerCase(Locale.getDefault()).endsWith(".png")
						|| mImagePath.toLowerCase(Locale.getDefault()).endsWith(".jpg")
						|| mImagePath.toLowerCase(Locale.getDefault()).endsWith(".jpeg")
						|| mImagePath.toLowerCase(Locale.getDefault()).endsWith(".bmp")
						|| mImagePath.toLowerCase(Locale.getDefault()).endsWith(".gif"))
			   {

					try
					{
						
						File mFile = new File(mImagePath);
						File mCreatedFile = (File)ConversionUtils.getAssetFromPath(mContext, mFile.getAbsolutePath(), 4, mFile.getName());
						// The whole file is read into memory before the temporary copy is deleted,
						// so decoding works from the byte array after the file is gone.
						ByteArrayInputStream input = new ByteArrayInputStream(FileUtils.readFileToByteArray(mCreatedFile));						
						mCreatedFile.delete();
						Bitmap bp=BitmapFactory.decodeStream(input);
						mImageLayout.setImageBitmap(bp);
					}
					catch(Exception e)
					{
						  // Fallback for any exception in the block above, such as a missing file:
						  // the drawable is built directly from the original path.
						  mImageLayout.setImageDrawable(Drawable.createFromPath(mImagePath));
						  e.printStackTrace();
					}
					
			   }
			} catch (Exception e)
			{
               e.printStackTrace();
			}
			if (mImageLayout == null )
			{
				if(mImagePath.endsWith(".png"))
				{
					mImageLayout.setImageDrawable(Drawable.createFromPath(mImagePath));
				}
				else
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;

					Bitmap bm = BitmapFactory.decodeFile(mImagePath, options);

					BitmapDrawable bd = new BitmapDrawable(bm);
					
				    
					mImageLayout.setImageDrawable(bd);
				}
			}
		
		if (mImageLayout == null && mDialog!= null) 
		{
			mDialog.dismiss();

		}

	}

	public String getMimeType(String url) 
	{
		String type = null;
		// The type is null when no extension is found or MimeTypeMap has no mapping for it; for
		// example, a URL ending in ".png" maps to "image/png".
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) 
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public View getView() {
		return mView;
	}

	public void setImageSize(ImageView srcImage) 
	{  
	    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}  

}
