/*
 * Lets a caller ask its listener to close or open the teacher assessment bar.
 */
package com.rentalio.bookreader.views.teacherassesment;

public interface AssesmentControlListener {
	void closeTeacherAssesmentbar();
	void openTeacherAssesmentbar();
}
