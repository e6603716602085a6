/*
 * Loads the signed-in user's highlights for the book held by GlobalDataManager on a background
 * thread. It can narrow them to the ones marked important, then hands the list to the listener on
 * the UI thread. setUGCData, setImpSelected and settaskCompleteListner must be called before
 * execute, because doInBackground reads the context and flag and onPostExecute reads the listener.
 */
package com.rentalio.bookreader.views.mydata;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.HighlightVO;
import com.rentalio.kitaboocloud.controller.UserController;

import java.util.ArrayList;

/**
 * For sharing popup fetching UGCData from database
 */
public class GetUGCDataAsync extends
		AsyncTask<String, Void, ArrayList<HighlightVO>> {

	Context mContext;
	private UGCDataAsynCompleteListener mListner;
	private boolean mIsImpSelected;

	public void setUGCData(Context mContext) {
		this.mContext = mContext;
	}

	public void settaskCompleteListner(UGCDataAsynCompleteListener listner) {
		this.mListner = listner;
	}

	@Override
	protected ArrayList<HighlightVO> doInBackground(String... params) {
		ArrayList<HighlightVO> highlightVOs = new ArrayList<HighlightVO>();
		highlightVOs = DBController.getInstance(mContext).getManager().getUserHighlighData(UserController.getInstance(mContext).getUserVO().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID());

		if (mIsImpSelected) {
			ArrayList<HighlightVO> ArrayListHighlightVOs = selectImprotantData(highlightVOs);
			highlightVOs = ArrayListHighlightVOs;
		}
		return highlightVOs;
	}

	/**
	 * Builds a new list and skips null entries; for example, [important A, null, plain B] yields
	 * [A].
	 */
	private ArrayList<HighlightVO> selectImprotantData(ArrayList<HighlightVO> highlightVOs) {
		ArrayList<HighlightVO> ArrayListHighlightVOs = new ArrayList<HighlightVO>();
		for (HighlightVO vo : highlightVOs) {
			if (vo != null) {
				if (vo.isImportant())
					ArrayListHighlightVOs.add(vo);
			}
		}
		return ArrayListHighlightVOs;
	}

	@Override
	protected void onPostExecute(ArrayList<HighlightVO> result) {
		super.onPostExecute(result);
		// With no listener set, the loaded result is dropped.
		if (mListner != null)
			mListner.onTaskCompleted(result);
	}

	/**
	 * for fetching important highlights
	 * 
	 * @param pIsImpSelected
	 */
	public void setImpSelected(boolean pIsImpSelected) {
		this.mIsImpSelected = pIsImpSelected;
	}
}
