/*
 * Handles pen-tool touch input and drawing for one book page. Touches build freehand strokes
 * stored in page units (screen position divided by the scale), select or delete existing marks, or
 * open a delete popup for protractor marks. onDrawView draws the page's strokes and protractor
 * angles scaled back to the screen. Touch handling works on the page that the latest draw picked,
 * so setView, setPageVO and setScale must be called first. Marks are saved through DBController.
 * While selected marks exist in delete mode, a 100 ms Timer posts to a handler that shifts the
 * dash phase, so the selection borders appear to move.
 */
package com.rentalio.bookreader.views.pentool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.thumbnails.QuickAction;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PenToolManager implements IDestroyable{

	/**
	 * Set by start() and cleared by stop() and destroy(). When false, touches are ignored unless
	 * protractor mode is on.
	 */
	private boolean mIsPentoolActive;
	/**
	 * Converts page units to screen pixels. Input is divided by it and drawing multiplies by it.
	 * For example, at scale 2 a touch at x=300 is stored as 150 and drawn back at 300.
	 */
	private float mScale = 1.0f;

	private PentoolVO mPentoolPathVo;
	private UserPageVO mMainUserPageVO;
	/**
	 * Dash offset for the selection border, cycled 0, 4, 8, 12 by the handler and applied negated
	 * in the DashPathEffect.
	 */
	private float mPhase = 0.0f;
	private float nScale = 2.02f;
	private float nPhase = 0.0f;
	int count=1;

	private CustomTimerTask mCustomTask;
	private Timer mCustomTimer;
	private View mView;

	private Paint paint,paint2;
	private QuickAction mQuickActionPage;
	private int DEFAULT_PEN_SIZE = 24;
	/**
	 * Hex colour stored without '#'. onDrawView adds the '#' before parsing.
	 */
	private String DEFAULT_PEN_COLOR = "010002";
	private int DEFAULT_SELECTION_COLOR = Color.RED;
	/**
	 * The page whose marks are drawn and edited. In review mode it is the assessment pen-mark page
	 * for the folio; otherwise it is the main page.
	 */
	private UserPageVO tempUserpageVO;
	private Context mContext;
	private Typeface typeFace;
	private float scaleX;
	private float scaleY;
	/**
	 * Handler used to post message to the UI (synchronous) thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Each tick moves the phase on by 4 and wraps after 12. The invalidate then redraws
			// the dashed borders at the new offset. Since the Handler has no Looper argument, it
			// runs on the thread that built this manager.
			if(mPhase == 0){
				mPhase = 4;
			}else if(mPhase == 4){
				mPhase = 8;
			}else if(mPhase == 8){
				mPhase = 12;
			}else if(mPhase == 12){
				mPhase = 0;
			}
			if(mView != null){
				mView.invalidate();
			}
		}
	};


	/**
	 * Starts with an empty page object so touch handling has a page before the first draw replaces
	 * it.
	 */
	public PenToolManager(Context contex){
		tempUserpageVO = new UserPageVO();
		mContext = contex;
	}

	public void setView(View view){
		mView = view;
	}

	public void setPageVO(UserPageVO vo){
		mMainUserPageVO = vo;
	}

	/** This method is called to start Pen Tool drawing logic */
	public void start() {
		mIsPentoolActive = true;
	}

	/** This method is called to stop Pen Tool drawing logic */
	public void stop() {
		mIsPentoolActive = false;
	}

	/** This method is called on MotionEvent for pen tool to work */
	public boolean onTouchEvent(MotionEvent event) {
		// In protractor mode, touches are handled even when the pen tool is inactive. The event
		// counts as consumed except when the tool is inactive and protractor mode is off.
		if(GlobalDataManager.getInstance().ismProtractorAvailable()){
			drawPenToolOnTouch(event);
		}else{
			if(!mIsPentoolActive) return false;
			drawPenToolOnTouch(event);
		}
		return true;
	}
	/** Draws the page's pen marks and protractors on the canvas */
	public void onDrawView(Canvas canvas) {
		synchronized (canvas) {
			if(GlobalDataManager.getInstance().isReviewMode()){
				// Folio id used for the assessment lookup when no main page has been set.
				String folioId = "0";
				if(mMainUserPageVO != null){
					folioId = mMainUserPageVO.getFolioID();
				}
				tempUserpageVO = GlobalDataManager.getInstance().getAssessmentPenMark(folioId);
				if(tempUserpageVO == null){
					tempUserpageVO = new UserPageVO();
				}
			}else{
				tempUserpageVO = mMainUserPageVO;
			}
			if (canvas != null && tempUserpageVO.getPenColl()!=null ){
				// Nothing is drawn while a zoom is in progress.
				if (!GlobalDataManager.getInstance().isZoomInProgress()){
					if (tempUserpageVO.getPenColl().size() > 0){
						for (int i = 0; i < tempUserpageVO.getPenColl().size(); i++)
						{
							PentoolVO pathObj = tempUserpageVO.getPenColl().get(i);
							if(pathObj.getMode()== "D")
							{

							}
							else if(pathObj.ismPentool()){
								// Stored points are in page units. The scale matrix maps them to
								// the screen, and the scaled bounds later frame the selection
								// border.
								Path mPath = pathObj.arrayToPath(pathObj.getPointarray());
								Path tmpPath = new Path();
								Matrix m = new Matrix();
								m.setScale(mScale, mScale);
								tmpPath.addPath(mPath, m);
								RectF deleteRect = new RectF();
								tmpPath.computeBounds(deleteRect, true);
								Paint paint = new Paint();
								paint.setStyle(Paint.Style.STROKE);
								paint.setStrokeJoin(Paint.Join.ROUND);
								paint.setStrokeCap(Paint.Cap.ROUND);
								paint.setAntiAlias(true);
								paint.setDither(true);
								paint.setStrokeWidth(pathObj.getThickness());

								// Colours may be stored with or without '#'. Any value that fails
								// to parse falls back to the default dark colour.
								try{
									if(pathObj.getColor().contains("#")){
										paint.setColor(Color.parseColor(pathObj.getColor()));
									}else{
										paint.setColor(Color.parseColor("#"+pathObj.getColor()));
									}
								}catch (Exception e) {
									paint.setColor(Color.parseColor("#010002"));
								}

								// In review mode strokes are not drawn here. Only the selection
								// border below can appear for them.
								if (!GlobalDataManager.getInstance().isReviewMode()){
									canvas.drawPath(tmpPath, paint);
								}else{
									if (mMainUserPageVO != null && !tempUserpageVO.getFolioID().equals(mMainUserPageVO.getFolioID())){
									}
								}
								// Each selected stroke gets a dashed rectangle around its scaled
								// bounds, padded on every side by areaFactor.
								if (GlobalDataManager.getInstance().isInPenDeleteMode()){

									if(GlobalDataManager.getInstance().getSelectedPenPathVos().size() > 0){
										for (PentoolVO pathVO : GlobalDataManager.getInstance().getSelectedPenPathVos()) {
											if (pathVO.equals(pathObj)){
												paint.setColor(DEFAULT_SELECTION_COLOR);
												paint.setStrokeWidth(mContext.getResources().getDimension(R.dimen.pentool_selected_border_stroke_width));
												paint.setStyle(Paint.Style.STROKE);
												paint.setPathEffect(new DashPathEffect(new float[] { mContext.getResources().getDimension(R.dimen.pentool_selected_border_size),
														mContext.getResources().getDimension(R.dimen .pentool_selected_border_size),
														mContext.getResources().getDimension(R.dimen .pentool_selected_border_size),
														mContext.getResources().getDimension(R.dimen .pentool_selected_border_size) },
														-mPhase));
												RectF temp = new RectF();
												int areaFactor;
												// The resource flag decides whether the current or
												// the medium pen size sets the padding. A size above
												// 12 pads by 13, 4 to 12 by 8, and anything lower by
												// 3. For example, size 24 grows the box 13 px each
												// way.
												if(mContext.getResources().getBoolean(R.bool.pen_tool_initialy_at_start_position)){
													if(GlobalDataManager.getInstance().getPenSize() > 12){
														areaFactor = 13;
													}else if(GlobalDataManager.getInstance().getPenSize() > 3){
														areaFactor = 8;
													}else{
														areaFactor = 3;
													}
												}else{
													if(GlobalDataManager.getInstance().getMediumPenSize() > 12){
														areaFactor = 13;
													}else if(GlobalDataManager.getInstance().getMediumPenSize() > 3){
														areaFactor = 8;
													}else{
														areaFactor = 3;
													}
												}
												temp.bottom = deleteRect.bottom+areaFactor;
												temp.left = deleteRect.left-areaFactor;
												temp.right = deleteRect.right+areaFactor;
												temp.top = deleteRect.top-areaFactor;
												canvas.drawRect(temp,paint);

											}
										}
										// Called on every draw that has a selection, but only
										// schedules a timer when none is running.
										startAnimation();
									}

								}

							}else if( pathObj.getPointarray().size() == 4 && !pathObj.ismPentool()){

								paint = new Paint();
								paint.setStrokeWidth(5);
								paint.setPathEffect(null);
								paint.setColor(Color.RED);
								paint.setStyle(Paint.Style.STROKE);
								paint2 = new Paint();
								paint.setStrokeWidth(5);
								paint2.setColor(Color.RED);
								paint2.setTextSize(35);

								float x0 = pathObj.getPointarray().get(0).x * mScale;
								float y0 = pathObj.getPointarray().get(0).y * mScale;
								float x1 = pathObj.getPointarray().get(1).x * mScale;
								float y1 = pathObj.getPointarray().get(1).y * mScale;
								float x2 = pathObj.getPointarray().get(3).x * mScale;
								float y2 = pathObj.getPointarray().get(3).y * mScale;
								float radius = 40 * mScale;
								float x = x0 - radius;
								float y = y0 - radius;
								float width = x0 + radius;
								float height = y0 + radius;
								RectF mRectF;
								float startAngle;
								float sweepAngle;
								mRectF = new RectF(x, y, width, height);
								// atan2 yields angles in degrees from -180 to 180, measured
								// clockwise on screen because y grows downward.
								startAngle  = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
								sweepAngle  = (float) Math.toDegrees(Math.atan2(y2 - y0, x2 - x0));

								// The sweep becomes the angle from the first arm to the second.
								// Both angles are then forced to be non-positive, so the arc runs
								// counter-clockwise. For example, arms at 0° and 90° give a sweep
								// of 90, which becomes -270, and the label reads 270°.
								if(startAngle != 0){
									sweepAngle -= startAngle;
								}

								if(sweepAngle > 0)
								{
									sweepAngle -= 360;
								}

								if(startAngle > 0)
								{
									startAngle -= 360;
								}

								canvas.drawLine(x0, y0, x1, y1, paint);
								canvas.drawLine(x0, y0, x2, y2,paint);
								canvas.drawArc(mRectF, startAngle, sweepAngle, false, paint);
								// The label is placed just above and left of the arc's bounding
								// box.
								canvas.drawText(Math.round((sweepAngle) * -1) + "°",x0-radius -5,y0-radius -5 ,paint2);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Stores a protractor mark for the given user and book through the DB manager.
	 */
	private void addProtractortoDB(PentoolVO protractorPathVO, long userID, long bookID){
		DBController.getInstance(mContext).getManager().addPenMarkers(protractorPathVO, userID, bookID);
	}

	private void drawPenToolOnTouch(MotionEvent event) {
		Point point = new Point();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Protractor mode reloads this folio's protractors from the database. It then tests
			// the touch, converted to page units, against each protractor's bounds.
			if(GlobalDataManager.getInstance().ismProtractorAvailable()){
				mPentoolPathVo = null;

				final ArrayList<PentoolVO> protractorCollections = DBController.getInstance(mContext).getManager().getProtractorOnPage(UserController.getInstance(mContext).getUserVO().getUserID(),
						GlobalDataManager.getInstance().getLocalBookData().getCurrentFolioID(),GlobalDataManager.getInstance().getLocalBookData().getBookID());
				for(final PentoolVO protractor : protractorCollections){
					if(protractor.getPointarray().size() == 4 && !protractor.ismPentool()){
						RectF r = new RectF();
						Point pComp = new Point((int) (event.getX() / getScale()),(int) (event.getY() / getScale()));
						Path mPath = protractor.arrayToPath(protractor.getPointarray());
						mPath.computeBounds(r, true);
						if (r.contains(pComp.x, pComp.y)){
							if(protractorCollections.contains(protractor)){
								// The mark is flagged for deletion when touched, before the user
								// confirms in the popup.
								protractor.setMode("D");
								protractor.setSyncStatus(false);
								protractor.setIsSubmitted(false);
								protractor.setDateTime(Utils.getDateTime());
								try{

									mQuickActionPage = new QuickAction(mContext);
									mQuickActionPage.setAlertLayout(R.layout.protractor_popup_layout);
									mQuickActionPage.getDialog().setCanceledOnTouchOutside(true);
									Button deleteProtractor = (Button)mQuickActionPage.findViewById(R.id.deleteH);
									typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
									deleteProtractor.setTypeface(typeFace);
									deleteProtractor.setAllCaps(false);
									deleteProtractor.setText(PlayerUIConstants.HC_DELETE_IC_TEXT);
									// The popup is anchored at the touch point, converted back to
									// screen pixels.
									mQuickActionPage.show(new RectF(pComp.x * getScale(),pComp.y *getScale() , 0 , 0));

									deleteProtractor.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {

											DialogUtils.showYesNoAlert(new View(mContext), mContext, mContext.getResources().getString(R.string.delete_note_title),
													mContext.getResources().getString(R.string.delete_protractor),
													new OnDialogYesNoActionListner() {
												@Override
												public void onPostiveClick(Object obj) {
													// Marks with a UGC id above 0 are updated in mode D,
													// so the deletion can sync. Other marks are removed
													// directly, which works because their mode was set
													// to D above.
													if(protractor.getUGCID() > 0){
														DBController.getInstance(mContext).
														getManager().updatePenMarkers(protractor,
																UserController.getInstance(mContext).getUserVO().getUserID(),
																GlobalDataManager.getInstance().getLocalBookData().getBookID());
													}else{
														deletePenMarkFromDB(protractor,
																UserController.getInstance(mContext).getUserVO().getUserID());
													}
													// After confirmation, the popup closes, the
													// protractor leaves the local list and the page's
													// assets are refreshed.
													mQuickActionPage.dismiss();
													protractorCollections.remove(protractor);
													GlobalDataManager.getInstance().refreshAssestOnPage();
												}

												@Override
												public void onNegativeClick(Object obj) {
													mQuickActionPage.dismiss();
												}
											});
										}
									});

								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
			else{
				// Drawing mode starts a new stroke at the touch point. Strokes made in review mode
				// are marked as submitted.
				if (!GlobalDataManager.getInstance().isInPenDeleteMode()) {
					mPentoolPathVo = new PentoolVO();

					if (GlobalDataManager.getInstance().isReviewMode()){
						mPentoolPathVo.setIsSubmitted(true);
					}else{
						mPentoolPathVo.setIsSubmitted(false);
					}
					mPentoolPathVo.setCreatedbyME(true);
					point.set((int) (event.getX() / mScale),(int) (event.getY() / mScale));
					mPentoolPathVo.setMode("N");

					mPentoolPathVo.addPointsToPointArray(point);
					mPentoolPathVo.setColor(DEFAULT_PEN_COLOR);
					// With the kois_pen_tool flag, thickness comes from the stored per-user,
					// per-book size. Otherwise it is DEFAULT_PEN_SIZE, which is 24 unless setSize
					// changed it.
					if(mContext.getResources().getBoolean(R.bool.kois_pen_tool)){
						mPentoolPathVo.setThickness(DBController.getInstance(mContext).getManager().getPenToolSize((int)UserController.getInstance(mContext).getUserVO().getUserID(), (int)GlobalDataManager.getInstance().getLocalBookData().getBookID()));
					}else{
						mPentoolPathVo.setThickness(DEFAULT_PEN_SIZE);
					}
					mPentoolPathVo.setPageId(""+tempUserpageVO.getPageID());
					mPentoolPathVo.setFolioID(tempUserpageVO.getFolioID());

					// In review mode the stroke joins the drawn collection only when the
					// assessment page matches the main folio. It is still extended by MOVE and UP
					// through mPentoolPathVo.
					if (GlobalDataManager.getInstance().isReviewMode()){
						if(tempUserpageVO.getFolioID()!= null && mMainUserPageVO.getFolioID() != null  && tempUserpageVO.getFolioID().equals(mMainUserPageVO.getFolioID())){
							tempUserpageVO.getPenColl().add(mPentoolPathVo);
						}
					}else{
						tempUserpageVO.getPenColl().add(mPentoolPathVo);
					}
				}
				else{
					// Delete mode finds the first stroke whose unscaled bounds contain the touch
					// and toggles its selection. The break stops at the first hit.
					for (int i = 0; i < tempUserpageVO.getPenColl().size(); i++)
					{
						PentoolVO pathObj = tempUserpageVO.getPenColl().get(i);

						if (GlobalDataManager.getInstance().isReviewMode()){
							if (tempUserpageVO.getFolioID().equals(mMainUserPageVO.getFolioID())){
								Path mPath = pathObj.arrayToPath(pathObj.getPointarray());
								RectF r = new RectF();
								Point pComp = new Point((int) (event.getX() / getScale()),(int) (event.getY() / getScale()));
								mPath.computeBounds(r, true);
								if (r.contains(pComp.x, pComp.y)){
									if(!GlobalDataManager.getInstance().getSelectedPenPathVos().contains(pathObj)){
										GlobalDataManager.getInstance().getSelectedPenPathVos().add(pathObj);
									}else{
										GlobalDataManager.getInstance().getSelectedPenPathVos().remove(pathObj);
									}
									break;
								}
							}
						}else{
							// Outside review mode, only marks this user created can be selected.
							if(pathObj.isCreatedbyME()){
								Path mPath = pathObj.arrayToPath(pathObj.getPointarray());
								RectF r = new RectF();
								Point pComp = new Point((int) (event.getX() / getScale()),(int) (event.getY() / getScale()));
								mPath.computeBounds(r, true);
								if (r.contains(pComp.x, pComp.y)){
									if(!GlobalDataManager.getInstance().getSelectedPenPathVos().contains(pathObj)){
										boolean isClassAssociated = Utils.getSharedPreferenceBooleanValue(mContext, "isClassAsscocoated", false);
										// A submitted mark cannot be selected when the shared
										// preference says a class is associated. An alert is shown
										// instead.
										if(pathObj.isSubmitted()){
											if(isClassAssociated){
												DialogUtils.showOKAlert(new View(mContext), 0,mContext, "", mContext.getString(R.string.submitted_pentool_error),null);
											}else{
												GlobalDataManager.getInstance().getSelectedPenPathVos().add(pathObj);
											}
										}else{
											// With automatic deletion, the tapped mark is selected
											// and then removed from every page in the viewer
											// collection. It is also updated or deleted in the
											// database, the same way as protractors.
											if(mContext.getResources().getBoolean(R.bool.pentool_delete_automatically)){
												GlobalDataManager.getInstance().getSelectedPenPathVos().add(pathObj);
												for (int k = 0; k < GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl().size(); k++) {
													for(int j=0;j<GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl().get(k).length;j++){
														ArrayList<PentoolVO> pentoolColl = GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl().get(k)[j].getPenColl();
														for (PentoolVO tmpItem : GlobalDataManager.getInstance().getSelectedPenPathVos()) {
															if (pentoolColl.contains(tmpItem)) {
																pentoolColl.remove(tmpItem);
																tmpItem.setMode("D");
																tmpItem.setSyncStatus(false);
																tmpItem.setIsSubmitted(false);
																tmpItem.setDateTime(Utils.getDateTime());
																if(tmpItem.getUGCID() > 0){
																	DBController.getInstance(mContext).getManager().updatePenMarkers(tmpItem,
																			UserController.getInstance(mContext).getUserVO().getUserID(),
																			GlobalDataManager.getInstance().getLocalBookData().getBookID());
																}else{
																	deletePenMarkFromDB(tmpItem,
																			UserController.getInstance(mContext).getUserVO().getUserID());
																}
															}
														}
													}
												}
												break;
											}else{
												GlobalDataManager.getInstance().getSelectedPenPathVos().add(pathObj);
											}
										}
									}else{
										GlobalDataManager.getInstance().getSelectedPenPathVos().remove(pathObj);
									}
									break;
								}
							}
						}
					}
					// Registers the view with GlobalDataManager and redraws it to show the changed
					// selection.
					GlobalDataManager.getInstance().setView(mView);
					mView.invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_UP:

			if (!GlobalDataManager.getInstance().isInPenDeleteMode() && mPentoolPathVo != null) {

				mPentoolPathVo.setDateTime(Utils.getDateTime());
				// Strokes with fewer than 8 points are not saved here but stay in the page list. A
				// later savePenData call writes any of them that have points and a local id of 0.
				if(mPentoolPathVo.getPointarray().size() >= 8){
					mPentoolPathVo.setPageId(""+tempUserpageVO.getPageID());
					mPentoolPathVo.setFolioID(tempUserpageVO.getFolioID());
					Path mPath = mPentoolPathVo.arrayToPath(mPentoolPathVo.getPointarray());
					RectF r = new RectF();
					mPath.computeBounds(r, true);

					// Bounding-box area in page units. For example, a 100×20 box gives 2000.
					mPentoolPathVo.setPentoolPathArea(r.width() * r.height());
					savePenData();
				}
				mView.invalidate();
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (!GlobalDataManager.getInstance().isInPenDeleteMode() && mPentoolPathVo != null) {

				Point newPoint = new Point();
				// Each move point is stored in page units, the same way as the first point.
				newPoint.set((int) (event.getX() / mScale),
						(int) (event.getY() / mScale));
				mPentoolPathVo.addPointsToPointArray(newPoint);
				mView.invalidate();
			}
			break;
		}

	}

	/**
	 * Only marks already in mode D are removed from the database.
	 */
	public void deletePenMarkFromDB(PentoolVO penVo,long userID){
		if(penVo.getMode().equalsIgnoreCase("D"))
		{
			DBController.getInstance(mContext).getManager().deletePenMarkers(penVo, userID);
		}
	}

	/**
	 * Scans every viewer page and saves each mark whose local id is still 0. Before saving, it
	 * resets the mark to mode N, unsubmitted, with the current time.
	 */
	private void savePenData(){
		for (int i = 0; i < GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl().size(); i++) {
			for(int j=0;j<GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl().get(i).length;j++){
				ArrayList<PentoolVO> pentoolColl = GlobalDataManager.getInstance().getLocalBookData().getPageViewerPageColl().get(i)[j].getPenColl();
				for (int k = 0; k < pentoolColl.size(); k++) {
					if(pentoolColl.get(k).getLocalID() == 0){
						pentoolColl.get(k).setIsSubmitted(false);
						pentoolColl.get(k).setDateTime(Utils.getDateTime());
						pentoolColl.get(k).setMode("N");
						if(pentoolColl.get(k).getPointarray().size() > 0){
							addPenMarkToDB(pentoolColl.get(k), UserController.getInstance(mContext).getUserVO().getUserID());
						}
					}
				}
			}

		}
	}

	/**
	 * The returned id becomes the local id, so later savePenData passes skip this mark.
	 */
	public void addPenMarkToDB(PentoolVO penVo,long userID){
		if(penVo.getMode().equalsIgnoreCase("N"))
		{
			long penmarkid = DBController.getInstance(mContext).getManager().addPenMarkers(penVo, userID, GlobalDataManager.getInstance().getLocalBookData().getBookID());
			penVo.setLocalID(penmarkid);
		}
	}

	@Override
	public void destroy() {
		mIsPentoolActive = false;
		if(mPentoolPathVo != null)
		{
			mPentoolPathVo = null;
		}
		if(mMainUserPageVO != null){
			mMainUserPageVO = null;
		}
		if(mView != null)
		{
			mView.invalidate();
		}
		if(tempUserpageVO != null){
			tempUserpageVO = null;
		}
	}

	/**
	 * Only one timer exists at a time. It fires immediately and then every 100 ms.
	 */
	private void startAnimation() {
		if(mCustomTimer == null)
		{
			mCustomTask = new CustomTimerTask();
			mCustomTimer = new Timer();
			mCustomTimer.schedule(mCustomTask, 0, 100);
		}
	}

	class CustomTimerTask extends TimerTask
	{
		@Override
		public void run() {
			// Runs on the Timer thread. Once delete mode ends it cancels itself, yet it still
			// sends one last message, so the view redraws without borders.
			if(!GlobalDataManager.getInstance().isInPenDeleteMode())
			{
				mCustomTimer.cancel();
				mCustomTimer.purge();
				mCustomTimer = null;
				mCustomTask = null;
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Sets the colour for strokes started after this call. The value is hex, with or without '#'.
	 */
	public void setColor(String color) {
		DEFAULT_PEN_COLOR = color;
	}

	/**
	 * Colour of the dashed border around selected strokes.
	 */
	public void setSelectionColor(int color) {
		DEFAULT_SELECTION_COLOR = color;
	}

	public float getScale() {
		return mScale;
	}


	/**
	 * Must match the view's current zoom. Touch points are stored in page units by dividing by
	 * this value.
	 */
	public void setScale(float _scale)
	{
		mScale = _scale;
	}

	/**
	 * Thickness for new strokes when the kois_pen_tool flag is off.
	 */
	public void setSize(int size){
		DEFAULT_PEN_SIZE = size;
	}
}
