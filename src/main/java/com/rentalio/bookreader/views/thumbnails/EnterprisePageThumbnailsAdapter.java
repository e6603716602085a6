/*
 * Each ThumbnailVO is handed to an EnterpriseThumbnailLayout along with the thumbnail image
 * extension and whether that page is visible now. The constructor finds the current book's
 * thumbnail folder through GlobalDataManager and takes the extension from a file whose name
 * contains page_1. setdata then stores the list and fetches the pages visible around the current
 * page. It must run before the adapter is attached, since getCount reads the list without a null
 * check.
 */
package com.rentalio.bookreader.views.thumbnails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.ThumbnailVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * EnterprisePageThumbnailsAdapter is responsible to display the page
 * thumbnails of the book.
 */

public class EnterprisePageThumbnailsAdapter extends BaseAdapter {
	private ArrayList<ThumbnailVO> _mThumbNails;
	private Context _mContext;
	private String _mPath;
	private String _extFileName;
	private LayoutInflater mInflater;
	private boolean mSelected = false;
	private int mPageID;
	private UserPageVO[] _selected_page_coll;
	private int mCurrentPosition = 0;

	public EnterprisePageThumbnailsAdapter(Context context) {
		_mContext = context;
		_mPath = Utils.getBookFolderPathCompat(""
				+ GlobalDataManager.getInstance().getLocalBookData()
						.getBookID(), GlobalDataManager.getInstance()
				.getLocalBookData().getBookISBN())
				+ File.separator + "assets/images/thumbnails/page_";

		File localFile = new File(Utils.getBookFolderPathCompat(""
				+ GlobalDataManager.getInstance().getLocalBookData()
						.getBookID(), GlobalDataManager.getInstance()
				.getLocalBookData().getBookISBN())
				+ File.separator + "assets/images/thumbnails/");
		// listFiles returns null for a missing or unreadable folder, leaving _extFileName null.
		File[] arr = localFile.listFiles();
		if (arr != null && arr.length > 0) {
			for (File fille : arr) {
				String fileName = fille.getName();
				// contains also matches names like page_10.png, so the first match in listFiles
				// order wins. For "page_1.jpg", taking the text from the last dot gives ".jpg".
				if (fileName.contains("page_1")) {
					_extFileName = fileName.substring(
							fileName.lastIndexOf('.'), fileName.length());
					break;
				}
			}
		}
		mInflater = (LayoutInflater) _mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setdata(ArrayList<ThumbnailVO> ThumbNails) {
		_mThumbNails = ThumbNails;
		mPageID = GlobalDataManager.getInstance().getLocalBookData()
				.getCurrentPageID();
		// A current page id of 0 is treated as page 1 before the visible pages are looked up.
		if (mPageID == 0) {
			mPageID = 1;
		}
		_selected_page_coll = GlobalDataManager
				.getInstance().getLocalBookData().getVisiblePages(mPageID);
	}

	@Override
	public int getCount() {
		return _mThumbNails.size();
	}

	@Override
	public Object getItem(int position) {
		return _mThumbNails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Counts thumbnails that carry a page collection, skipping entries whose collection is null;
	 * it returns 0 before setdata.
	 */
	public int getMaxtSize(){
		int cuentsize=0;
		GlobalDataManager.getInstance()
				.getLocalBookData().getCurrentPageID();
		if(_mThumbNails!=null){
		for (int i = 0; i < _mThumbNails.size(); i++) {
			if (_mThumbNails.get(i).getPageColl() != null) {
				cuentsize++;

			}
		}
		}
		return cuentsize;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbnailHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.thumb, parent, false);
			holder = new ThumbnailHolder();
			holder.thumbnailLayout = (EnterpriseThumbnailLayout) convertView
					.findViewById(R.id.layout);
			// These padding values are raw pixels, not density-independent units.
			holder.thumbnailLayout.setPadding(0, 8, 0, 8);
			holder.thumbnailLayout
					.setBackgroundResource(R.drawable.transparent);
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailHolder) convertView.getTag();
		}

		// mSelected is a shared field, so it is reset here; otherwise the previous row's result
		// would carry over.
		mSelected = false;
		if (_selected_page_coll != null) {
			// A row is marked when the first page id in its collection equals the id of any
			// visible page. For a spread showing pages 4 and 5, the thumbnail starting at 4 or at
			// 5 is marked. Thumbnails with a null collection are never marked.
			for (int i = 0; i < _selected_page_coll.length; i++) {

				if (_mThumbNails.get(position).getPageColl() != null) {
					if (_mThumbNails.get(position).getPageColl()[0].getPageID() == _selected_page_coll[i]
							.getPageID()) {
						mCurrentPosition = position;
						mSelected = true;
						break;
					} else {
						mSelected = false;
					}
				}
			}
		}
		holder.thumbnailLayout.setData(_mThumbNails.get(position),
				_extFileName, mSelected);

		return convertView;
	}

	static class ThumbnailHolder {
		EnterpriseThumbnailLayout thumbnailLayout;
	}
}
