/*
 * Shows one image inside a caller-supplied dialog, with pinch zoom through PhotoViewAttacher. The
 * constructor dims the dialog background, then buildView inflates the layout, sets or hides the
 * caption and styles the close button. For .png paths it decodes a file from ConversionUtils at
 * half resolution and deletes that file. If no view results, a .png is loaded from its path and
 * other types go through the same file route. getView returns the root for Dialog.setContentView.
 */
package com.rentalio.bookreader.views.link;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.iconify.Typefaces;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LinkImageViewer {
	private Context mContext;
	private Button mClose;
	private ImageView mImage;
	private RelativeLayout mImageLayout;
	private LinearLayout mView;
	private Dialog mDialog;
	private String mImagePath;
	private TextView mTvCaption;
	private PhotoViewAttacher mAttacher;

	public ImageView getImage() {
		return mImage;
	}

	public void setImage(ImageView image) {
		this.mImage = image;
	}

	public LinkImageViewer(Context _context, String _path, int layoutId, Dialog _dialog, String strCaption) {

		mContext = _context;
		mDialog = _dialog;
		// Dims what lies behind the dialog to 0.8; the flag is added on top of any flags the
		// caller set before building this viewer.
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		mDialog.getWindow().setAttributes(lp);
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mImagePath = _path;
		// Called last so mDialog and mImagePath are already set when the image is loaded.
		buildView(layoutId, strCaption);
	}

	public void buildView(int layoutId, String strcaption) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = (LinearLayout) inflater.inflate(layoutId, null);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mImageLayout = (RelativeLayout) mView.findViewById(R.id.imagelayout);
		
		mTvCaption = (TextView) mView.findViewById(R.id.tvcaption);
		
		// TextUtils.isEmpty treats both null and "" as no caption.
		if (TextUtils.isEmpty(strcaption)) {
			mTvCaption.setVisibility(View.GONE);
		} else {
			mTvCaption.setVisibility(View.VISIBLE);
			mTvCaption.setText(strcaption);
		}
		mClose = (Button) mView.findViewById(R.id.close);
		
		Typeface _typeFace = Typefaces.get(mContext,  mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mClose.setAllCaps(false);
		mClose.setTypeface(_typeFace);
		mClose.setText("2");
		mClose.setVisibility(View.VISIBLE);

		try{
			// For a non-png path the returned file is only deleted here and mImage stays null, so
			// the fallback below loads it.
			File imgFile  = (File) ConversionUtils.getAssetFromPath(mContext,mImagePath, 4,GlobalDataManager.getInstance().getLocalBookData().getBookISBN()+ new File(mImagePath).getName());
		    if(mImagePath.endsWith(".png")){
		   
		    BitmapFactory.Options options= new BitmapFactory.Options();
		    // inSampleSize 2 halves each dimension, so a 2000 x 1500 image decodes to 1000 x 750,
		    // a quarter of the pixels.
		    options.inJustDecodeBounds = false;options.inSampleSize=2;
		    Bitmap bmp= BitmapFactory.decodeFile(imgFile.getPath(), options);
		    mImage=new ImageView(mContext);
			// This local drawable shadows the field name, which is why the next line uses
			// this.mImage to reach the view.
			BitmapDrawable mImage = new BitmapDrawable(bmp);
			this.mImage.setImageDrawable(mImage);
		    }
		    imgFile.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(mImage==null){
			mImage = new ImageView(mContext);
			if(mImagePath.endsWith(".png"))
				mImage.setImageDrawable(Drawable.createFromPath(mImagePath));
			else{
		File imgFile=null;
		try{
			 imgFile  = (File) ConversionUtils.getAssetFromPath(mContext,mImagePath, 4,GlobalDataManager.getInstance().getLocalBookData().getBookISBN()+ new File(mImagePath).getName());
			}catch(Exception e){
				e.printStackTrace();
			}

		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds = false;options.inSampleSize=2;
		// Decodes only when conversion produced a file; otherwise the BitmapDrawable wraps a null
		// bitmap and shows nothing.
		Bitmap bmp= imgFile != null ? BitmapFactory.decodeFile(imgFile.getPath(), options) : null;
		if (imgFile != null) {
			imgFile.delete();
		}
		mImage=new ImageView(mContext);
		BitmapDrawable mImage = new BitmapDrawable(bmp);
		this.mImage.setImageDrawable(mImage);
			}
		}

		if (mImage != null) {
			mAttacher = new PhotoViewAttacher(mImage);
			// The -1 arguments are MATCH_PARENT for width and height, so the zoomable image fills
			// the layout.
			mImageLayout.addView(mImage, -1, -1);
			loadImageView();
		} else {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	public View getView() {
		return mView;
	}

	public void setImageSize(ImageView srcImage) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Only wires the close button to dismiss the dialog.
	 */
	public void loadImageView() {
		mClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mDialog != null)
					mDialog.dismiss();
			}
		});
	}
}
