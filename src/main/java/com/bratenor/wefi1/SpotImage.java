/*
 * Chooses and layers icons for one access point onto a canvas. The constructor reads the section
 * and the access point info once into final fields. drawSpotImage then stores the target rectangle
 * and paints up to four layers into it, each through drawImage: first a base chosen by
 * captive-portal and public status, then a category image in its paid or free form, then a lock
 * overlay, and last a login overlay. The drawables come from the nested enum, so every SpotImage
 * shares the same Drawable objects and sets their bounds again before each draw.
 */
package com.bratenor.wefi1;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApCategories;
import com.bratenor.sdk.common.WeFiExtendedApInfo;
import com.bratenor.sdk.common.WeFiLoginType;

import util.General;

/**
 * Used to draw a spot icon on a canvas.
 * 
 */
public class SpotImage {

	/**
	 * Maps each icon to a drawable resource. The constructor runs once per constant when the enum
	 * class is first used, so all 42 images load together, and every SpotImage shares the Drawable
	 * each constant holds.
	 */
	private enum SpotImages
	{
		DarkGreen(R.drawable.dark_green),
		Gray(R.drawable.grey),
		Yellow(R.drawable.yellow),
		Red(R.drawable.red),
		PublicPaid(R.drawable.gold_base),
		PublicFree(R.drawable.blue_base),
		Locked(R.drawable.locked),
		LockedOpen(R.drawable.lock_open),
		ACTerms(R.drawable.acceptterms),
		SignIn(R.drawable.signin),
		AirPort(R.drawable.airport),
		AirPort_p(R.drawable.airport_p),
		Club(R.drawable.club),
		Club_p(R.drawable.club_p),
		Coffee(R.drawable.coffee),
		Coffee_p(R.drawable.coffee_p),
		Education(R.drawable.education),
		Education_p(R.drawable.education_p),
		Entertain(R.drawable.entertainment),
		Entertain_p(R.drawable.entertainment_p),
		Hotel(R.drawable.hotel),
		Hotel_p(R.drawable.hotel_p),
		Library(R.drawable.library),
		Library_p(R.drawable.library_p),
		Medical(R.drawable.medical),
		Medical_p(R.drawable.medical_p),
		Other(R.drawable.other),
		Other_p(R.drawable.other_p),
		Park(R.drawable.park),
		Park_p(R.drawable.park_p),
		Port(R.drawable.port),
		Port_p(R.drawable.port_p),
		Restaurant(R.drawable.restaurant),
		Restaurant_p(R.drawable.restaurant_p),
		Retail(R.drawable.retail),
		Retail_p(R.drawable.retail_p),
		Shop(R.drawable.shopping),
		Shop_p(R.drawable.shopping_p),
		Tourist(R.drawable.tourist),
		Tourist_p(R.drawable.tourist_p),
		Transport(R.drawable.transportation),
		Transport_p(R.drawable.transportation_p)

		;
		private final ImageView m_imageView;

		/**
		 * WeFi.App() is called when the enum is first initialized, which happens on the first
		 * drawImage call, so it must already supply a Context by then.
		 */
		SpotImages(int drawable)
		{
			m_imageView = new ImageView(WeFi.App());
			m_imageView.setImageResource(drawable);
		}
		
		/**
		 * No new Drawable is made here, so repeated calls for one constant return the same object,
		 * and the bounds that drawImage sets on it carry over to the next caller.
		 */
		Drawable getDrawable()
		{
			return m_imageView.getDrawable();
		}

	};
	
	
	private final int		m_section;
	private final WeFiApCategories 	m_cat;
	private final boolean	m_isPaid;
	private final boolean 	m_isCp;
	private final WeFiLoginType 	m_loginType;
	private final boolean 	m_isLocked;
	private final boolean 	m_isPublic;
	/**
	 * These hold the target rectangle of the current draw. drawSpotImage sets them and drawImage
	 * reads them, and they stay zero until the first draw.
	 */
	private int	m_left;
	private int	m_top;
	private int	m_right;
	private int	m_bottom;

	/**
	 * To be called by the spot view to set the required spot's icon
	 * 
	 * @param section spot section to decide colors
	 * @param apInfo spot info to decide details
	 */
	SpotImage(int section, WeFiAPInfo apInfo)
	{
		m_section = section;
		// Without extended info, the category becomes UNKNOWN, which the category switch in
		// drawLayouts ignores. The paid and captive-portal flags stay false, so only the base and
		// lock layers can appear.
		if (apInfo.getWeFiExtendedApInfo() != null)
		{
			WeFiExtendedApInfo extInfo = apInfo.getWeFiExtendedApInfo();
			m_cat = extInfo.getCategory();			
			m_isPaid = extInfo.getPaid();	
			m_isCp = extInfo.getIsCaptivePortal();	
			m_loginType = extInfo.getLoginType();
		}
		else
		{
			m_isPaid = false;
			m_cat = WeFiApCategories.UNKNOWN;
			m_loginType = WeFiLoginType.UNKNOWN;
			m_isCp = false;
		}
		m_isLocked = General.isLocked(apInfo);
		m_isPublic = General.isPublic(apInfo);
	}
	
	/**
	 * To be called by the spot view to draw the spot image. The most basic condition based
	 * on section is drawn first. Then others are drawn over it if need to.
	 * 
	 * @param canvas given canvas to draw on
	 * @param left given image's left
	 * @param top given image's top
	 * @param width given image's Width
	 * @param height given image's Height
	 */
	public void drawSpotImage(Canvas canvas, int left, int top, int width, int height)
	{	
		// Converts width and height into the right and bottom edges that Drawable.setBounds
		// expects; for example, left 0 and width 48 give right 48. SpotImageView passes 0, 0 and
		// its own size.
		m_left = left;
		m_top = top;
		m_right = left + width;
		m_bottom = top + height;
		
		// Captive portal is checked before public, so a public captive portal still gets the
		// section-colour base instead of the place base; for example, section 2 gives Yellow, not
		// PublicFree.
		if (m_isCp)
		{
			drawGeneral(canvas,m_section);
		}
		else if (m_isPublic)
		{
			drawPlace(canvas,m_isPaid);
		}
		else
		{
			drawGeneral(canvas,m_section);
		}
		// The overlays are drawn after the base so that they appear on top of it.
		drawLayouts(canvas, m_section);
	}
	
	private void drawLayouts(Canvas canvas, int section)
	{
		// Each case draws the _p image when the spot is paid. Categories not listed here,
		// including UNKNOWN, add no icon.
		switch (m_cat)
		{
		case RESTAURANT:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Restaurant_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Restaurant);
			}
			break;

		case TRANSPORTATION:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Transport_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Transport);
			}
			break;

		case PARK:
		case RECREATION:
		case CAMPING:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Park_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Park);
			}
			break;

		case LIBRARY:
		case BOOK_STORE:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Library_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Library);
			}
			break;

		case HOTEL:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Hotel_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Hotel);
			}
			break;

		case COFFEESHOP:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Coffee_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Coffee);
			}
			break;

		case MEDICAL:
		case HOSPITAL:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Medical_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Medical);
			}
			break;

		case COMMUNITY:
		case OTHER:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Other_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Other);
			}
			break;

		case RETAIL:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Retail_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Retail);
			}
			break;

		case SCHOOL:
		case EDUCATION:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Education_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Education);
			}
			break;

		case AIRPORT:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.AirPort_p);
			}
			else
			{
				drawImage(canvas, SpotImages.AirPort);
			}
			break;

		case PORT:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Port_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Port);
			}
			break;

		case ENTERTAINMENT:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Entertain_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Entertain);
			}
			break;

		case MALL:
		case SHOP:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Shop_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Shop);
			}
			break;

		case CLUB:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Club_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Club);
			}
			break;

		case TOURIST:
			if (m_isPaid)
			{
				drawImage(canvas, SpotImages.Tourist_p);
			}
			else
			{
				drawImage(canvas, SpotImages.Tourist);
			}
			break;

		default:
			break;
		}

		// Sections 0 and 1 get the open lock and any other section gets the closed lock. Listing
		// the default label first does not change which case matches.
		if (m_isLocked)
		{
			switch (section)
			{
			default:
				drawImage(canvas, SpotImages.Locked);
				break;
				
			case 0:
			case 1:
				drawImage(canvas, SpotImages.LockedOpen);
			}
		}
		
		// Drawn last so the login overlay sits above the lock. Any login type other than
		// ACCEPT_TERMS, including UNKNOWN, shows the sign-in image.
		if (m_isCp)
		{
			if (m_loginType == WeFiLoginType.ACCEPT_TERMS)
			{
				drawImage(canvas, SpotImages.ACTerms);
			}
			else
			{
				drawImage(canvas, SpotImages.SignIn);
			}
		}
	}

	private void drawPlace(Canvas canvas, boolean isPaid) {
		
		if (isPaid)
		{
			drawImage(canvas, SpotImages.PublicPaid);
		}
		else
		{
			drawImage(canvas, SpotImages.PublicFree);
		}
	}

	/**
	 * Sections outside 0 to 3 match no case and leave no base image, though drawLayouts still adds
	 * its overlays.
	 */
	private void drawGeneral(Canvas canvas, int section) {
		
		switch (section)
		{
		case 0:	// Inet
			drawINet(canvas);
			break;
		case 1:	// Open
			drawOpen(canvas);
			break;
		case 2:	// Yellow
			drawImage(canvas, SpotImages.Yellow);
			break;
		case 3:	// Red
			drawImage(canvas, SpotImages.Red);
			break;
		}		
	}

	private void drawOpen(Canvas canvas) {
		
		// Grey circle, half filled gradually in background color.
		drawImage(canvas, SpotImages.Gray);
	}

	private void drawINet(Canvas canvas) {
		
		// Green, filled with background color.
		drawImage(canvas, SpotImages.DarkGreen);
	}
	
	/**
	 * The enum drawable is shared, so setBounds must run right before draw each time. The
	 * rectangle comes from the fields set in drawSpotImage.
	 */
	private void drawImage(Canvas canvas, SpotImages image) {
		
		Drawable image_drwble = image.getDrawable();
		image_drwble.setBounds(m_left, m_top, m_right, m_bottom);
		image_drwble.draw(canvas);
	}
} // SpotImage
