package com.bratenor.wefi1;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.bratenor.sdk.common.WeFiAPInfo;

/**
 * View for displaying a coloured image of a spot according to
 * a given section and further information.
 * 
 */
public class SpotImageView extends View {

	// Spot image to be drawn whenever needed. 
	private SpotImage m_spotImage;

	public SpotImageView(Context context) {
		super(context);
	}

	public SpotImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * To be used from outside to set the needed Spot image.
	 * 
	 * @param section The spot higher level information
	 * @param apInfo spot information for in-deep information
	 */
	public void setNewSpotImage(int section, WeFiAPInfo apInfo) {
		
		// Nothing redraws here. The new image appears on the next onDraw pass.
		m_spotImage = new SpotImage(section, apInfo);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// Until setNewSpotImage is called, only the base View drawing happens.
		if (m_spotImage != null)
		{
			// Obtaining the view's current boundaries
			int left = super.getLeft();
			// These positions are relative to the parent, so only their differences are used. The
			// onDraw canvas is view-local, which is why the origin passed is 0, 0. For example,
			// left 10 and right 58 give a width of 48.
			int top = super.getTop();
			int right = super.getRight();
			int bottom = super.getBottom();

			// Drawing the image on this view's canvas
			m_spotImage.drawSpotImage(canvas, 0, 0, right - left, bottom - top);
		}
	}
}
