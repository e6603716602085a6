/*
 * Shows a spinner of answer choices for an activity link and stores the reader's pick through
 * LinkManager. setData rebuilds the choices from the link's properties, restores the stored answer
 * and only then attaches the listener. onItemSelected saves a pick only when it changes the stored
 * answer.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * Drop-down answer of an activity injection. The choices are the option elements of the link's
 * properties, after a "Select" entry that stands for no answer. The chosen text is stored like a
 * fill-in-the-blank answer.
 */
public class LinkDropDownViewer extends FrameLayout implements IAssetView, AdapterView.OnItemSelectedListener {

	/**
	 * The entry that means no answer; the teacher's review sends it as a deletion.
	 */
	private static final String NO_ANSWER = "Select";

	private LinkVO mObjVO;
	private Spinner mSpinner;
	/**
	 * After setData, index 0 is the no-answer entry, and spinner positions index this list
	 * directly.
	 */
	private ArrayList<String> mOptions = new ArrayList<String>();
	private boolean mIsZoomable = false;
	private LinkManager mLinkManager;

	public LinkDropDownViewer(Context context) {
		super(context);
		mLinkManager = new LinkManager(context);
		mSpinner = new Spinner(context);
		mSpinner.setBackgroundResource(R.drawable.link_icon_fib_bg);
		addView(mSpinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public IDrawableVO getData() {
		return mObjVO;
	}

	@Override
	public void setData(IDrawableVO data, boolean isPlayable) {
		mObjVO = (LinkVO) data;
		mOptions.clear();
		mOptions.add(NO_ANSWER);
		// When the properties give no document, the list holds only the no-answer entry.
		Document doc = Utils.getDomElement(mObjVO.getProperties());
		if (doc != null) {
			NodeList options = doc.getElementsByTagName("option");
			for (int i = 0; i < options.getLength(); i++) {
				mOptions.add(options.item(i).getTextContent().trim());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		// indexOf gives -1 for an answer not among the choices. Both -1 and 0 show the no-answer
		// entry, so a stored "Blue" that is missing from the options shows "Select".
		int selected = mOptions.indexOf(mObjVO.getUserAnswer());
		mSpinner.setSelection(selected > 0 ? selected : 0, false);
		mSpinner.setOnItemSelectedListener(this);
		// A submitted answer stays locked except in review mode.
		mSpinner.setEnabled(!mObjVO.IsSubmitted() || GlobalDataManager.getInstance().isReviewMode());
	}

	@Override
	public boolean isZoomable() {
		return mIsZoomable;
	}

	@Override
	public void setZoomable(boolean value) {
		mIsZoomable = value;
	}

	@Override
	public void setZoomScale(float zoomScale) {
		// The scale value is not used; the spinner only asks for a new layout once the posted
		// runnable runs.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String answer = mOptions.get(position);
		// Picking "Select" while no answer is stored saves nothing. Picking it over an existing
		// answer saves the "Select" text itself.
		if (!answer.equals(mObjVO.getUserAnswer()) && !(position == 0 && mObjVO.getUserAnswer().isEmpty())) {
			mLinkManager.saveFibAnswer(mObjVO, answer);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
