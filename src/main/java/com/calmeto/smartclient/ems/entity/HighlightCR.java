/*
 * Holds three ints, a start angle, a sweep angle and a color, with a getter and a setter for each;
 * the no-argument constructor leaves all three at zero.
 */
package com.calmeto.smartclient.ems.entity;

public class HighlightCR {

	private int mStartAngle;

	private int mSweepAngle;

	private int mColor;

	public HighlightCR() {
		super();
	}

	/**
	 * Arguments are stored unchecked, so negative or oversized angles pass through as given.
	 */
	public HighlightCR(int mStartAngle, int mSweepAngle, int mColor) {
		super();
		this.mStartAngle = mStartAngle;
		this.mSweepAngle = mSweepAngle;
		this.mColor = mColor;
	}

	public int getColor() {
		return mColor;
	}

	public int getStartAngle() {
		return mStartAngle;
	}

	public int getSweepAngle() {
		return mSweepAngle;
	}

	public void setColor(int mColor) {
		this.mColor = mColor;
	}

	public void setStartAngle(int mStartAngle) {
		this.mStartAngle = mStartAngle;
	}

	public void setSweepAngle(int mSweepAngle) {
		this.mSweepAngle = mSweepAngle;
	}

}
