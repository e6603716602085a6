/*
 * Builds the table-of-contents tree from the flat rows the database returns and caches its root
 * entries. Rows are grouped by parent key, and each row gets the group keyed by its own toc id
 * appended to its children. The group under the smallest parent key is returned as the roots.
 * getTocColl loads once per helper instance and then returns the cached list.
 */
package com.rentalio.bookreader.views.toc;

import android.content.Context;
import android.util.SparseArray;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.TableOfContentVO;

import java.util.ArrayList;
import java.util.Collections;

public class TOCHelper {

	/**
	 * Null until the first getTocColl call. An empty table leaves it as an empty list, which is
	 * not reloaded later.
	 */
	private ArrayList<TableOfContentVO> _rootColl;

	// load data
	private void loadDataFromDB(Context context) {

		SparseArray<ArrayList<TableOfContentVO>> dictionary = new SparseArray<ArrayList<TableOfContentVO>>();

		dictionary.clear();
		ArrayList<TableOfContentVO> tocColl = DBController.getInstance(context).getManager().getTableofContents();

		for (int i = 0; i < tocColl.size(); i++) {
			addDataToCollection(dictionary, tocColl.get(i));
		}

		_rootColl = processData(dictionary);
	}

	private void addDataToCollection(
			SparseArray<ArrayList<TableOfContentVO>> dictionary,
			TableOfContentVO data) {

		// Entries sharing a parent key end up in one list, in database order.
		int key = data.getParentKey();
		if (dictionary.indexOfKey(key) > -1) {
			ArrayList<TableOfContentVO> arr = dictionary.get(key);
			arr.add(data);
		} else {
			ArrayList<TableOfContentVO> arr = new ArrayList<TableOfContentVO>();
			arr.add(data);
			dictionary.put(key, arr);

		}

	}

	// links every entry to its children; the entries under the smallest parent key are the roots
	private ArrayList<TableOfContentVO> processData(
			SparseArray<ArrayList<TableOfContentVO>> dictionary) {
		// Keys are sorted ascending, so arr.get(0) is the smallest parent key. For example, keys
		// 0, 4 and 9 make the key-0 entries the roots, and the entry whose toc id is 4 receives
		// the key-4 list as its children.
		ArrayList<Integer> arr = getAllKeys(dictionary);
		// process
		for (Integer num : arr) {

			ArrayList<TableOfContentVO> temp = dictionary.get(num);
			for (TableOfContentVO toc : temp) {
				setObjectsInParent(dictionary, toc);
			}

		}

		return arr.size() > 0 ? dictionary.get(arr.get(0))
				: new ArrayList<TableOfContentVO>();

	}

	private void setObjectsInParent(
			SparseArray<ArrayList<TableOfContentVO>> dictionary,
			TableOfContentVO toc) {
		int num = toc.getTocId();
		if (dictionary.indexOfKey(num) > -1) {
			ArrayList<TableOfContentVO> arr = dictionary.get(num);
			for (TableOfContentVO temp : arr) {
				// Any exception from adding a child is swallowed, and that child is left out of
				// the tree.
				try {
					toc.getChildren().add(temp);
				} catch (Exception e) {

				}
			}
		}
	}

	private ArrayList<Integer> getAllKeys(
			SparseArray<ArrayList<TableOfContentVO>> dictionary) {
		ArrayList<Integer> arr = new ArrayList<Integer>();
		for (int i = 0; i < dictionary.size(); i++) {
			arr.add(dictionary.keyAt(i));
		}
		Collections.sort(arr);
		return arr;
	}

	// return root entries, loading them on first call
	public ArrayList<TableOfContentVO> getTocColl(Context context) {
		if (_rootColl == null) {
			loadDataFromDB(context);
		}
		return _rootColl;
	}
}
