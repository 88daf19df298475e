/*
 * Draws one phrase of a song as a pitch-over-time panel. Each syllable is a rounded bar: its width
 * comes from the syllable's position and duration, and its row comes from its note. Sung pitch
 * samples are plotted as coloured points, and a vertical line marks the playback time. All data is
 * read on each draw from static members of OperationsHelper and SongPlayerActivity. setWidth and
 * setStartSyllabus must run before drawing, since they fix the usable width, the phrase's last
 * syllable and its pitch range, which every drawing method uses to map time and note to pixels.
 */
package com.ralvirix.dalealanota;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PanelView extends View {
    int mHorizontalMargin;
	int mWidth = 0;
	float mVerticalMargin;
	int mMinFrecuency;
	int mMaxFrecuency;
	float mPanelHeight;
	final int BAR_HEIGHT = getResources().getDimensionPixelSize(R.dimen.bars_height);
	final int BAR_ROUNDNESS = getResources().getDimensionPixelSize(R.dimen.bars_roundness);
	Paint mBarPaint;
	Paint mBarBorderPaint;
	Paint mPointPaint;
	Paint mPositionBarPaint;
	/**
	 * How far the position line reaches past the panel at top and bottom, in pixels: errorAdmited
	 * bar heights.
	 */
	float mPositionBarOffset = BAR_HEIGHT * (float) OperationsHelper.errorAdmited;
	int SELECTED_COLOR = Color.parseColor("#ed145b");
	int NON_SELECTED_COLOR = Color.parseColor("#00bff3");;
	int mActualPhraseFirstSyllabus = 0;
	int mEndSyllabus = 0;
	/**
	 * -1 matches no syllable index, so every bar uses the unselected colour until
	 * setCurrentSyllabus picks one.
	 */
	int mCurrentSyllabus = -1;
	/**
	 * Octave index carried between drawPoint calls, so a sample whose valid note is
	 * Integer.MIN_VALUE reuses the octave of the last sample that had one.
	 */
	int mActualOtaveFactor = 0;

	public PanelView(Context context) {
		super(context);
		setPaints();
	}

	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaints();
	}

	public PanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPaints();
	}

	
	public void setStartSyllabus(int startSyllabus){

		// Sentinels that the first syllable of the run replaces on both sides; if the run is empty
		// they stay as set here.
		mMinFrecuency=1000;
		mMaxFrecuency=-1000;

		mActualPhraseFirstSyllabus=startSyllabus;
		
		if (OperationsHelper.mSyllabuseArrayList!=null){
			int i;
			// Collects the run of consecutive syllables from startSyllabus up to the first
			// non-syllable entry; that run is one phrase and fixes the panel's pitch range.
			for (i=startSyllabus;i<OperationsHelper.mSyllabuseArrayList.size();i++){
				if (OperationsHelper.mSyllabuseArrayList.get(i).type==OperationsHelper.TYPE_SYLLABUS){
					if (OperationsHelper.mSyllabuseArrayList.get(i).note>mMaxFrecuency)
						mMaxFrecuency=OperationsHelper.mSyllabuseArrayList.get(i).note;
					if (OperationsHelper.mSyllabuseArrayList.get(i).note<mMinFrecuency)
						mMinFrecuency=OperationsHelper.mSyllabuseArrayList.get(i).note;
				}
				else
					break;
			}
			// Index of the last syllable in the run; if startSyllabus is already a non-syllable or
			// past the end, this is below startSyllabus and onDraw draws nothing; drawPanel logs.
			mEndSyllabus=i-1;
		}
		// Height spans (max - min + 1) note rows plus errorAdmited - 0.5 extra rows plus a border
		// width at each edge; e.g. notes 60..64 with errorAdmited 1 give 5.5 bar heights plus two
		// line widths. Only drawPositionBar reads it.
		mPanelHeight=(float) (BAR_HEIGHT * (mMaxFrecuency-mMinFrecuency+1 + OperationsHelper.errorAdmited-0.5)+getResources().getDimensionPixelSize(R.dimen.bars_line_width)*2);

	}

	public void setWidth(int width){
		mHorizontalMargin=getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// Leaves errorAdmited bar heights plus a point width above the highest row, so marks
		// slightly above the top note still fit.
		mVerticalMargin=(float) ( BAR_HEIGHT*OperationsHelper.errorAdmited + getResources().getDimensionPixelSize(R.dimen.point_width)) ;
		// Drawable width after a margin on each side; e.g. 1080 with a 16 px margin gives 1048.
		mWidth=width-2*mHorizontalMargin;
	}

	/**
	 * Builds the paints once per instance; the bar fill colour is set per bar in drawPanel and the
	 * point colour per sample in drawPoint.
	 */
	private void setPaints(){
		mBarPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

		mBarPaint.setDither(true);

		mBarPaint.setStrokeCap(Paint.Cap.ROUND);

		mBarPaint.setStyle(Paint.Style.FILL);

		mBarBorderPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mBarBorderPaint.setDither(true);
		mBarBorderPaint.setStyle(Paint.Style.STROKE);
		mBarBorderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.bars_line_width));
		mBarBorderPaint.setColor(Color.parseColor("#078baf"));

		mPointPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointPaint.setDither(true);
		mPointPaint.setStrokeCap(Paint.Cap.ROUND);
		mPointPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.point_width));
		mPointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPointPaint.setColor(Color.parseColor("#000000"));

		mPositionBarPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPositionBarPaint.setDither(true);
		mPositionBarPaint.setStyle(Paint.Style.STROKE);
		mPositionBarPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.position_bar_width));
		mPositionBarPaint.setColor(Color.parseColor("#000000"));

	}

	public void setCurrentSyllabus(int currentSyllabus){
		mCurrentSyllabus=currentSyllabus;
	}	


	private void drawPanel(Canvas c){
		int startX;
		float startY;
		int mNoteWidth;
		if (OperationsHelper.mSyllabuseArrayList!=null && OperationsHelper. mSyllabuseArrayList.size()>=1){

			// Needs at least one syllable in the phrase and a width set through setWidth,
			// otherwise the resolution divides by a bogus span.
			if (mActualPhraseFirstSyllabus<=mEndSyllabus && mWidth>0){
				RectF rectangle;

				// Pixels per time unit: width over the phrase span, from the first syllable's
				// start to the end of the last. E.g. width 1000 and a span from 2000 to 6000 give
				// 0.25, so a syllable at 3000 lasting 400 starts at x 250 and is 100 wide.
				double mResolution=(double)(mWidth)/(double)(OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).position+OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).duration-OperationsHelper.mSyllabuseArrayList.get(mActualPhraseFirstSyllabus).position);// width/duration

				int mPhraseStartPos=OperationsHelper.mSyllabuseArrayList.get(mActualPhraseFirstSyllabus).position;

				for (int i=mActualPhraseFirstSyllabus;i<=mEndSyllabus;i++){
					if (mCurrentSyllabus==i){
						mBarPaint.setColor(SELECTED_COLOR);
					}
					else{
						mBarPaint.setColor(NON_SELECTED_COLOR);		
					}
					OperationsHelper.Syllabus mSyllabusToDraw=OperationsHelper.mSyllabuseArrayList.get(i);

					startX=(int)((mSyllabusToDraw.position-mPhraseStartPos)*mResolution);			
					// Rows grow downward: the phrase's highest note sits at mVerticalMargin, and
					// each lower semitone is one BAR_HEIGHT further down.
					startY=mVerticalMargin+(mMaxFrecuency-mSyllabusToDraw.note)*BAR_HEIGHT;

					mNoteWidth=(int)(mSyllabusToDraw.duration*mResolution);

					// The bar is 2 * errorAdmited rows tall, the same band drawSingerNotes accepts
					// as in tune.
					rectangle = new RectF(startX, startY, startX+mNoteWidth, startY+ (int)(BAR_HEIGHT*2*OperationsHelper.errorAdmited));
				

					// Fill first, then outline, so the border stays visible over the fill.
					c.drawRoundRect(rectangle, BAR_ROUNDNESS, BAR_ROUNDNESS, mBarPaint);
					c.drawRoundRect(rectangle, BAR_ROUNDNESS, BAR_ROUNDNESS, mBarBorderPaint);
				}
			}

			else{
				Log.d("draw","drawing problems, width = "+mWidth+"start = "+mActualPhraseFirstSyllabus+" stop="+mEndSyllabus);
			}
		}
	}

	public void drawPositionBar(Canvas c){
		int mPositionBarTip;
		float mPositionBarMaxHeight;
		float mPositionBarMinHeight;

		if (OperationsHelper.mSyllabuseArrayList!=null && OperationsHelper. mSyllabuseArrayList.size()>=1 && mActualPhraseFirstSyllabus<=mEndSyllabus){
			int mPhraseStartPos=OperationsHelper.mSyllabuseArrayList.get(mActualPhraseFirstSyllabus).position;
			double mResolution=(double)(mWidth)/(double)(OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).position+OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).duration-OperationsHelper.mSyllabuseArrayList.get(mActualPhraseFirstSyllabus).position);// width/duration
			// Playback time, shifted by calculatedDelta and made relative to the phrase start,
			// scaled like the bars; a time before the phrase start gives a negative x.
			mPositionBarTip=(int)((SongPlayerActivity.mTimeOfCalculation-OperationsHelper.calculatedDelta-mPhraseStartPos)*mResolution);

			// The line runs from mPositionBarOffset above the top margin to the same distance
			// below the panel's bottom.
			mPositionBarMaxHeight=mVerticalMargin-mPositionBarOffset;	
			mPositionBarMinHeight=mVerticalMargin+mPanelHeight;

			c.drawLine(mPositionBarTip, mPositionBarMaxHeight, mPositionBarTip,

					
					mPositionBarMinHeight+mPositionBarOffset, mPositionBarPaint);
		}     	   

	}

	private void drawValidNotes(Canvas c){
		if ( OperationsHelper.mValidNotes!=null && OperationsHelper.mValidNotes.size()!=0 && mActualPhraseFirstSyllabus<=mEndSyllabus){

			int mPhraseStartPos=OperationsHelper.mSyllabuseArrayList.get(mActualPhraseFirstSyllabus).position;

			// mValidNotes is indexed by time unit, so i walks time from 0 to the end of the
			// phrase's last syllable.
			for (int i=0;i<OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).position+OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).duration;i++){
				Integer mValidNote= OperationsHelper.mValidNotes.get(i);
				// Integer.MIN_VALUE marks a time with no valid note; such entries are skipped.
				if (mValidNote>Integer.MIN_VALUE){	
					double mResolution=(double)(mWidth)/(double)(OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).position+OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).duration-OperationsHelper.mSyllabuseArrayList.get(mActualPhraseFirstSyllabus).position);// width/duration
					int startX=(int)((i-mPhraseStartPos)*mResolution);
					// The added term is errorAdmited bar heights, the vertical centre of a bar in
					// that row.
					float startY= mVerticalMargin+ BAR_HEIGHT * (mMaxFrecuency - mValidNote) + (int)(BAR_HEIGHT*2*OperationsHelper.errorAdmited/2);

					c.drawPoint(startX,startY, mPointPaint);
				}
			}
		}
	}	

	private void drawPoint(OperationsHelper.SingerPoint mNote,int mValidNote,int mColor,Canvas c){
		if (OperationsHelper.mSyllabuseArrayList!=null && OperationsHelper. mSyllabuseArrayList.size()>=1 && mActualPhraseFirstSyllabus<=mEndSyllabus){
			int mPhraseStartPos=OperationsHelper.mSyllabuseArrayList.get(mActualPhraseFirstSyllabus).position;
			double mTime=(mNote.time-OperationsHelper.calculatedDelta);

			double mResolution=(double)(mWidth)/(double)(OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).position+OperationsHelper.mSyllabuseArrayList.get(mEndSyllabus).duration-OperationsHelper.mSyllabuseArrayList.get(mActualPhraseFirstSyllabus).position);// width/duration
			int startX=(int)((mTime-mPhraseStartPos)*mResolution);
			// Base pitch errorAdmited*2 semitones below the phrase's lowest note; octaves are
			// counted from it.
			double mOctaveAux=mMinFrecuency-2*OperationsHelper.errorAdmited;
			
			if (mValidNote>Integer.MIN_VALUE){
				// Octave of the valid note above the base; e.g. min 60 and errorAdmited 1 give
				// base 58, and valid 65 gives floor(7/12) = 0.
				mActualOtaveFactor=(int) Math.floor((mValidNote-mOctaveAux)/12);
			}
			
			// fold the sung note into the octave of the current valid note
			double mSingerNote=mNote.note-mOctaveAux+OperationsHelper.mOctavesBelowWritten;
			// Keeps the sung note's place within its octave and moves it into the valid note's
			// octave; e.g. sung 77, base 58, no octave shift: 19 % 12 = 7, giving 65. Java's %
			// keeps the sign, so a sung note below the base yields a negative remainder and lands
			// below the base.
			mSingerNote =(mSingerNote%12)+mOctaveAux+mActualOtaveFactor*12;
			float startY= mVerticalMargin+(int)(  (mMaxFrecuency-mSingerNote)* BAR_HEIGHT)+(int)((2*BAR_HEIGHT*OperationsHelper.errorAdmited)/2);			
			mPointPaint.setColor(mColor);
			c.drawPoint(startX,startY, mPointPaint);
		}
	}

	public void drawSingerNotes(Canvas c){
		int factor=12;
		int mColor=0;
		if (OperationsHelper.mSingerNotes!=null && OperationsHelper.mSingerNotes.size()>=1 && OperationsHelper.mSingerNotesPhraseStart!= null && OperationsHelper.mSingerNotesPhraseStart.size()>=1 && c!=null && OperationsHelper.mSingerNotes!=null){

			// Starts at the first sample recorded for the current phrase and plots every later
			// sample.
			for (int i=OperationsHelper.mSingerNotesPhraseStart.get(OperationsHelper.mActualPhrase);i<OperationsHelper.mSingerNotes.size();i++){
				OperationsHelper.SingerPoint auxPoint=OperationsHelper.mSingerNotes.get(i);
				// Converts the sample time into an index into mValidNotes; samples outside that
				// list are not drawn.
				int j=(int) (auxPoint.time-OperationsHelper.calculatedDelta);

				// Default colour for a sample inside the band.
				mColor=Color.parseColor("#00ff00");
				if (j<OperationsHelper.mValidNotes.size() && j>=0){
					
					// Adding errorAdmited shifts the band so that in-tune samples fall in [0, 2 *
					// errorAdmited].
					double notedif=auxPoint.note+OperationsHelper.errorAdmited-OperationsHelper.mValidNotes.get(j)+OperationsHelper.mOctavesBelowWritten;


					// Octave differences drop out, while the sign survives Java's %. E.g.
					// errorAdmited 1, valid 64: sung 75 gives 12 % 12 = 0, in band; sung 61 gives
					// -2, so the below colour is used.
					notedif=notedif%factor;

					if (notedif>2*OperationsHelper.errorAdmited || notedif<0){
						if (notedif<0){
							mColor=Color.parseColor("#0000ff");
						}
						else{
							mColor=Color.parseColor("#ff0000");
						}
					}
					drawPoint(OperationsHelper.mSingerNotes.get(i),OperationsHelper.mValidNotes.get(j),mColor,c);
				}
			}
		}		
	}		



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawPanel(canvas);
		drawSingerNotes(canvas);
		drawPositionBar(canvas);			
	}


}
