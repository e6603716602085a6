/*
 * Handles bookshelf categories and book deletion. It checks category names case-insensitively and
 * ignores surrounding spaces, and it removes a category unless it is the default one. Deleting a
 * book runs a DeleteTask on the global thread pool that removes the book's folder recursively and
 * then calls OnDeleteFinishListener. The listener passes through the _deleteFinish field, which
 * each DeleteTask copies when it is created.
 */
package com.rentalio.kitaboocloud.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;

import java.io.File;
import java.util.ArrayList;

public class BookShelfViewHelper {

	
	
	/**
	 * Returns true on the first name that matches after trimming both sides, ignoring case; "Math
	 * " matches query "math".
	 */
	public boolean isCategoriesExist(ArrayList<? extends IUserCategory> list, String querySearch) {
		boolean isCategoriesExist = false;
		for (IUserCategory s : list) {
			if (s.getCatagoryName().trim().equalsIgnoreCase(querySearch.trim())) {
				isCategoriesExist = true;
				break;
			}
		}
		return isCategoriesExist;
	}
	
	/**
	 * The loop body never uses s: on the first pass it removes category unless its name equals the
	 * default (case-insensitive) and stops. An empty list returns false.
	 */
	public boolean deleteCategory(Context context, ArrayList<UserCategoryVO> list, UserCategoryVO category) {
		boolean isDeleteCategory = false;
		for (UserCategoryVO s : list) {
			if (!category.getCatagoryName().equalsIgnoreCase(Constants.DEFAULT_BOOK_CATEGORY)) {
				if (list.remove(category)) {
					isDeleteCategory = true;
					break;
				}
			}
		}
		return isDeleteCategory;
	}
	
	/**
	 * Returns true once deletion is started or skipped, not when it finishes. If the book folder
	 * is missing, the listener fires at once on the calling thread. Any exception returns false.
	 */
	public boolean deleteBookFromCategory(IBook userBook, OnDeleteFinishListener listener){
		boolean isDeleted=false;
		try{
		File file = new File(Utils.getBookFolderPathCompat( ""+userBook.getBookID(), userBook.getBookISBN()));
		if(file.exists()){
			deleteBookFromStorage(userBook, listener);
		}else if(listener!=null){
			listener.onDeleteFinish(userBook);
		}
		
		isDeleted = true;
		}catch(Exception ex){
			return isDeleted;
		}
		return isDeleted;		
	}
	
	/**
	 * Stores the listener in the shared field right before creating the task, because the task
	 * copies the field during construction.
	 */
	public void deleteBookFromStorage(IBook vo, OnDeleteFinishListener listener){
		_deleteFinish=listener;
		new DeleteTask().executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR,vo);
	}
	
	/**
	 * Recursively deletes a directory/file.
	 * 
	 * @param fileOrDirectory The directory to delete
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] flist = fileOrDirectory.listFiles();
			for (File child : flist) {
				 deleteRecursive(child);
			}
		}
		
			// Each path is first renamed by appending the current millisecond count and the
			// renamed entry is deleted, so the original name is freed at once. The final delete
			// covers the case where the rename failed.
			File to = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
			fileOrDirectory.renameTo(to);
			to.delete();
		
		
		fileOrDirectory.delete();
	}
	
	/**
	 * Returns true only when at least two entries match after trimming and ignoring case. For
	 * example, "Art" and "art " with query "ART" give count 2, so the result is true, while a
	 * single match is false.
	 */
	public boolean isCategoriesExistInEditMode(ArrayList<UserCategoryVO> list, String querySearch) {
		boolean isCategoriesExist = false;
		int count = 0;
		for (UserCategoryVO s : list) {
			if (s.getCatagoryName().trim().equalsIgnoreCase(querySearch.trim())){
				count++;
			}
				if(count>1){
				isCategoriesExist = true;
				break;
			}
		}
		return isCategoriesExist;
	}
	
	private OnDeleteFinishListener _deleteFinish;
	private class DeleteTask extends AsyncTask<IBook, String, IBook> {
		/**
		 * Copies the shared listener at construction, so a later deleteBookFromStorage call that
		 * replaces _deleteFinish does not redirect this task's callback.
		 */
		private final OnDeleteFinishListener mListener = _deleteFinish;
	    


		@Override
	    protected IBook doInBackground(IBook... params) {
	    	// Only the first book passed is used. A null folder path skips deletion but still
	    	// returns the book to onPostExecute.
	    	String filePath = Utils.getBookFolderPathCompat("" + params[0].getBookID(), params[0].getBookISBN());
		      if (filePath != null) {
		    	  File bookFolder = new File(filePath);
			      deleteRecursive(bookFolder);
		      }
		      return params[0];
	    	
	    }	    	

		@Override
	    protected void onPostExecute(IBook result) {
	    	if(mListener!=null){
	    		Log.d("TEST", " onDelete task completed");
	    		mListener.onDeleteFinish(result);
	    	}
	    }
	}
	public interface OnDeleteFinishListener{
		void onDeleteFinish(IBook vo);
	}

 
}
