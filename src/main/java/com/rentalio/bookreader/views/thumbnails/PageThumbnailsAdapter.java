/*
 * Builds grid cells for page thumbnails. Each cell loads an image file named from its page ID
 * under the book's thumbnails folder and is marked selected when its page is among those currently
 * visible. The file extension is worked out once, in the constructor, and reused for every page.
 */
package com.rentalio.bookreader.views.thumbnails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class PageThumbnailsAdapter extends BaseAdapter {

	private Context 	        _mContext;
	private String 	        _mPath;
	private String 	        _extFileName;
	private ArrayList<UserPageVO> _mThumbNails;
	private UserPageVO[] 		    _selected_page_coll;

	public PageThumbnailsAdapter(Context context) {
		this._mContext = context;
		// The full path is this prefix plus the page ID plus the extension; for example, page ID 7
		// with .png gives a path ending in page_7.png.
		this._mPath    = Utils.getBookFolderPathCompat(""+GlobalDataManager.getInstance().getLocalBookData().getBookID(), GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator+"assets/images/thumbnails/page_";
		File folder = new File(Utils.getBookFolderPathCompat(""+GlobalDataManager.getInstance().getLocalBookData().getBookID(), GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator+"assets/images/thumbnails/");
		File[] listOfFiles = folder.listFiles();
		if (listOfFiles != null && listOfFiles.length > 0) {
			for (File file : listOfFiles) {
				String fileName = file.getName();
				// The first file in listing order whose name contains page_1 supplies the
				// extension, from its last dot to the end of the name.
				if(fileName.contains("page_1")) {
					this._extFileName = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
					break;
				}
			}
		}
	}
	
	public void setdata(ArrayList<UserPageVO> ThumbNails){
		this._mThumbNails = ThumbNails;
	}

	@Override
	public int getCount() {
		// setdata must be called before the grid asks for a count.
		return _mThumbNails.size();
	}

	@Override
	public Object getItem(int position) {
		return _mThumbNails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageThumbLayout imageView;
		
		if (convertView == null) { 
			imageView = new ImageThumbLayout(parent.getContext());
			imageView.setPadding(8, 8, 8, 8);  
		}else{
			imageView = (ImageThumbLayout) convertView;
		}

		// A recycled cell may still be marked from its previous page, so selection is cleared
		// before it is worked out again.
		imageView.setSelected(false);
		String path = this._mPath+_mThumbNails.get(position).getPageID()+ this._extFileName;

		// The visible pages are recomputed for each cell from the current page ID. More than one
		// page can be visible at once, and any match marks the cell.
		_selected_page_coll = GlobalDataManager.getInstance().getLocalBookData().getVisiblePages(GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID());

		imageView.setBackgroundResource(R.drawable.transparent);

		if(_selected_page_coll != null){
		  for(int i=0; i < _selected_page_coll.length; i++){
		     
			 if(_mThumbNails.get(position).getPageID() == _selected_page_coll[i].getPageID()){
				 imageView.setSelected(true);
				 break;
			 }
		   }
	    }
		
		imageView.setData(_mThumbNails.get(position), path);
		return imageView;
	}

}
