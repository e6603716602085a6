/*
 * Loads the current user's highlights for the current book off the UI thread and hands them to a
 * listener. The context, listener and important-only flag must be set before execute, because
 * doInBackground and onPostExecute read them. The user and book ids are taken from
 * GlobalDataHolder when the task runs. When the flag is set, only entries marked important are
 * passed on.
 */
package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.interfaces.UGCDataAsynCompleteListener;

import java.util.ArrayList;

public class GetUGCDataAsync extends AsyncTask<String, Void, ArrayList<HighlightVO>> {
    private UGCDataAsynCompleteListener mListner;
    Context mContext;
    private boolean mIsImpSelected;

    public void setUGCData(Context context) {
        mContext = context;
    }

    public void settaskCompleteListner(UGCDataAsynCompleteListener listner) {
        this.mListner = listner;
    }

    @Override
    protected ArrayList<HighlightVO> doInBackground(String... params) {
        ArrayList<HighlightVO> mUGCData = new ArrayList<HighlightVO>();

        // The params passed to execute are ignored; both ids come from the shared holder at run
        // time.
        mUGCData = DatabaseManager.getInstance(mContext).getHighlight(
                GlobalDataHolder.getInstance().getUserVO().getUserID(), GlobalDataHolder.getInstance().getBookVO().getBookId());
        if (mIsImpSelected) {
            mUGCData = selectImprotantData(mUGCData);
        }
        return mUGCData;
    }

    private ArrayList<HighlightVO> selectImprotantData(ArrayList<HighlightVO> _list2) {
        ArrayList<HighlightVO> mUGCImportantData = new ArrayList<HighlightVO>();

        for (HighlightVO _highLightVO : _list2) {

            // Null entries are dropped only in this filtered path; the unfiltered list is returned
            // exactly as the query gave it.
            if (_highLightVO != null && _highLightVO.getIsImportant()) {

                mUGCImportantData.add(_highLightVO);
            }
        }
        return mUGCImportantData;
    }

    @Override
    protected void onPostExecute(ArrayList<HighlightVO> result) {
        super.onPostExecute(result);
        // Runs on the UI thread; with no listener set, the result is discarded.
        if (mListner != null) {
            mListner.onTaskCompleted(result);
        }
    }

    public void setImpSelected(boolean isImpSelected) {
        mIsImpSelected = isImpSelected;
    }
}
