/*
 * Builds an image browser inside a dialog supplied by the caller. buildView inflates the given
 * layout and, on API 11 or later, binds a StackView to an inner adapter over _imageArrayList. It
 * also sizes the stack from the first image and makes the close button dismiss that dialog.
 * Tapping the stack opens the image currently on top in a new translucent dialog through
 * LinkImageViewer. The adapter reuses row views through a ViewHolder, replaces the previous image
 * each time and fits each image to the screen with setStackSize.
 */
package com.rentalio.bookreader.views.link;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.StackView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.kitaboo.iconify.Typefaces;

import java.io.File;
import java.util.ArrayList;

public class LinkImageStackView {

	private View myStackView;
	private StackView imageStackView;
	private Context context;
	/**
	 * Image file paths; the adapter count and every click position index straight into this list.
	 */
	private ArrayList<String> _imageArrayList = new ArrayList<String>();
	private ArrayList<LinkVO> _imageVoList = new ArrayList<LinkVO>();
	private Button multilinkclose;
	private ArrayList<View> _arrayOfViews = new ArrayList<View>();
	private Gallery imagegalleryView;
	private ImageAdapter adapter;
	private Drawable d;
	private LinkVO vo;
	private Dialog _dialog;
    
	public LinkImageStackView(Context _context) {
		context = _context;
	}

	/**
	 * The dialog is kept only so the close button can dismiss it; getMyStackView returns null
	 * until this has run.
	 */
	public void buildView(int LayoutId, Dialog dialog) {
		_dialog = dialog;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myStackView = inflater.inflate(LayoutId, null);
		getImages();
		// The first path's drawable sizes the whole stack; createFromPath gives null for a file it
		// cannot decode, and sizing is then skipped.
		d = Drawable.createFromPath(_imageArrayList.get(0));

		// StackView is available from API 11, so the stack, its close button and the adapter are
		// set up only from that level.
		if (Build.VERSION.SDK_INT >= 11) {
			imageStackView = (StackView) myStackView.findViewById(R.id.stackview);
			multilinkclose = (Button) myStackView.findViewById(R.id.multilinkClose);
			Typeface _typeFace = Typefaces.get(context,  context.getResources().getString(R.string.kitaboo_font_file_name));
			multilinkclose.setAllCaps(false);
			multilinkclose.setTypeface(_typeFace);
			if (d != null) {
				// The bounding box is the screen less 200 px each way, so a 1280 x 800 display
				// gives 1080 x 600.
				setStackSize(wm.getDefaultDisplay().getWidth() - 200, wm.getDefaultDisplay().getHeight() - 200, imageStackView, d);
			}
			populateItemsforStack();
		}
		multilinkclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (_dialog != null)
					_dialog.dismiss();

			}
		});

	}

	private void populateItemsforStack() {
		adapter = new ImageAdapter(context);
		imageStackView.setAdapter(adapter);

		imageStackView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Uses the displayed child rather than the tapped position, so the image on top of
				// the stack is the one opened.
				showDialog(imageStackView.getDisplayedChild());
			}
		});
	}

	/**
	 * Gallery counterpart of populateItemsforStack; it reloads the paths first and opens the
	 * tapped position directly.
	 */
	private void populateItemsforgallery() {
		getImages();
		adapter = new ImageAdapter(context);
		imagegalleryView.setAdapter(adapter);

		imagegalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showDialog(position);
			}
		});

	}

	/**
	 * The local dialog shadows the field, so the close button keeps dismissing the original
	 * dialog. setFlags with mask -1 replaces every window flag with FLAG_NOT_TOUCH_MODAL, and it
	 * runs before LinkImageViewer adds FLAG_DIM_BEHIND; the reverse order would wipe the dim flag.
	 */
	private void showDialog(int position) {

		Dialog _dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		String _path = _imageArrayList.get(position);
		_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -1);
		// An empty caption makes the viewer hide its caption view.
		LinkImageViewer _imgView = new LinkImageViewer(context, _path, R.layout.imagelayout, _dialog, "");
		_dialog.setContentView(_imgView.getView());
		_dialog.show();

	}

	private void getImages() {
	}

	public View getMyStackView() {
		return myStackView;
	}

	public void setMyStackView(View myStackView) {
		this.myStackView = myStackView;
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		Context cntxt;

		public ImageAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			cntxt = c;
		}

		public int getCount() {
			return _imageArrayList.size();
		}

		public Object getItem(int position) {
			return _imageArrayList.get(position);

		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The recycled row keeps its holder in the view tag. The image comes from ConversionUtils
		 * when possible, or else from a plain ImageView with the decoded drawable as background.
		 * The previous image is removed first so each row holds one image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ImageView imgView = null;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.imagelayout, null);
				
				
				holder = new ViewHolder();
				holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
				convertView.setTag(holder);
				holder.imageLayout.setBackgroundColor(Color.BLACK);
			} else {
				
				
				holder = (ViewHolder) convertView.getTag();
			}
			
			Drawable d = Drawable.createFromPath(_imageArrayList.get(position));
			
			try{
				// The lookup key joins the book ISBN and the file name, so ISBN "123" and path
				// "/a/b/pic.png" give "123pic.png"; a failure leaves imgView null and the fallback
				// below runs.
				imgView = (ImageView) ConversionUtils.getAssetFromPath(context, _imageArrayList.get(position), 2, GlobalDataManager.getInstance().getLocalBookData().getBookISBN()+ new File(_imageArrayList.get(position)).getName());
			}catch(Exception e){
				e.printStackTrace();
			}
			if (holder.imageView != null) {
				holder.imageLayout.removeView(holder.imageView);
			}
			// Only the stack branch resizes each image, with a 300 px margin; the gallery branch
			// adds the image at its own size.
			if (imageStackView != null) {
				
				if (imgView == null) {
					imgView = new ImageView(context);
					imgView.setBackgroundDrawable(d);
				}
				holder.imageLayout.addView(imgView);

				if (d != null) {
					setStackSize(wm.getDefaultDisplay().getWidth() - 300, wm.getDefaultDisplay().getHeight() - 300, imgView, d);
				}

			} else if (imagegalleryView != null) {

				if (imgView == null) {
					imgView = new ImageView(context);
					imgView.setBackgroundDrawable(d);
				}
				holder.imageLayout.addView(imgView);

			}

			holder.imageView = imgView;
			return convertView;
		}
		
		class ViewHolder{
			RelativeLayout imageLayout;
			ImageView imageView;
			
		}

	}

	public void setObjVo(LinkVO objVo) {
		vo = objVo;
	}

	/**
	 * Fits the drawable inside the box while keeping its aspect ratio. A 1000 x 500 image (ratio
	 * 2) in a 1080 x 600 box (ratio 1.8) becomes 1080 x 540, and a 500 x 1000 image becomes 300 x
	 * 600; the int casts truncate fractions.
	 */
	public void setStackSize(int customWidth, int customeHeight, View srcImage, Drawable d) {


		// Get original dimensions
		float originalWidth = d.getIntrinsicWidth();
		float originalHeight = d.getIntrinsicHeight();
		float originalRatio = (originalWidth) / (originalHeight);
		float screenRatio = (float) customWidth / customeHeight;
		float newWidth = 0;
		float newheight = 0;
		if (originalRatio>=screenRatio)
		{
			//i.e we have to scale image with respect to image width
			newWidth= customWidth;
			newheight = (int) newWidth/originalRatio;
		}
		else
		{
			//i.e we have to scale image with respect to image Height
			newheight=customeHeight;
			newWidth=(int) (newheight)*originalRatio;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (newWidth), (int) (newheight));
		srcImage.setLayoutParams(lp);

	
	}

}
