/*
 * Draws one row of the access point list as a custom View. A row is either a section title on a
 * grey band or an access point cell with a spot image, the SSID, an optional status line, signal
 * bars and an optional home or blocked icon. Layout is given in centimetres and converted to
 * pixels once, on the first construction, into static fields that every instance shares along with
 * the three Paints and the status strings. onMeasure picks a title or cell height from whether the
 * BSSID is empty. onDraw reads the active AP from WeFiActivity's state to choose the status text
 * and the SSID's vertical position.
 */
package com.bratenor.wefi1;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSignalStrength;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.util.TextUtil;

import java.util.Arrays;

import sdk.Client2Engine;

public class APCellView extends View
{
    /**
     * Build.DEVICE value for which setSizes uses the fixed DROID_XDPI and DROID_YDPI instead of
     * the reported metrics.
     */
    private static final String DROID_DEVICE = "sholes";
    /**
     * Upper bound in pixels for the measured width; it is also the width used when the parent sets
     * no limit.
     */
    private final static int MAX_SCREEN_RESOLUTION = 854;
    private final static float CELL_HIGHT = 0.9f; // centimeters
    private final static float TITLE_CELL_HIGHT = 0.35f; // centimeters
    private final static float TITLE_TEXT_Y_POS = 0.27f; // centimeters
    private final static float TITLE_TEXT_X_POS = 0.1f; // centimeters
    private final static float TITLE_TEXT_SIZE = 0.23f; // centimeters
    private final static float IMG_WIDTH = 0.5f; // centimeters
    private final static float IMG_HIEGHT = 0.5f; // centimeters
    private final static float IMG_Y_POS = 0.2f; // centimeters
    private final static float IMG_X_POS = 0.1f; // centimeters
    private final static float SSID_TEXT_Y_POS = 0.41f; // centimeters
    private final static float SSID_TEXT_Y_POS_NO_STAT = 0.52f; // centimeters
    private final static float SSID_TEXT_X_MARGIN = 0.1f; // centimeters
    private final static float SSID_TEXT_SIZE = 0.3f; // centimeters
    private final static float SIGNAL_IMG_WIDTH = 0.4f; // centimeters
    private final static float SIGNAL_IMG_HIEGHT = 0.4f; // centimeters
    private final static float SIG_IMG_Y_MARGIN = 0.25f; // centimeters
    private final static float SIGNAL_IMG_X_MARGIN = 0.2f; // centimeters
    private final static float STATUS_TEXT_Y_GAP = 0.1f; // centimeters
    private final static float STATUS_TEXT_SIZE = 0.2f; // centimeters
    private final static float EX_IMG_WIDTH = 0.4f; // centimeters
    private final static float EX_IMG_HIEGHT = 0.4f; // centimeters
    private final static float EX_IMAGE_Y_POS = 0.25f; // centimeters
    private final static float EX_IMAGE_LEFT_MARGIN = 0.1f;
    private final static float EX_IMAGE_RIGHT_MARGIN = 0.1f;
    private static final float DROID_XDPI = 240;
    private static final float DROID_YDPI = 240;
    private static final float CM_PER_INCH = 2.54f; // centimeters per inch

    /**
     * Pixel sizes filled by setSizes; they stay 0 if WeFiApp.weFiApp is null at the first
     * construction.
     */
    private static int APCellHeight;
    private static int ImageHeight;
    private static int ImageYPos;
    private static int ImageWidth;
    private static int ImageXPos;
    private static int SSIDXPos;
    private static int SSIDYPos;
    private static int SSIDYPosNoStat;
    private static int SSIDTextSize;
    private static int TitleYPos;
    private static int TitleXPos;
    private static int TitleTextSize;
    private static int TitleCellHeight;
    private static int SignalImageHeight;
    private static int SignalImageWidth;
    private static int SignalImageYPos;
    private static int SignalXRightGap;
    private static int StatusTextSize;
    private static int StatusYGap;
    private static int ExImageHeight;
    private static int ExImageWidth;
    private static int ExImageYPos;
    private static int ExImageLeftMargin;
    private static int ExImageRightMargin;
    /**
     * m_connectedStr also serves as the one-time init flag: while it is null, the next constructor
     * loads the strings, sizes and paints.
     */
    private static String m_connectedStr = null;
    private static String m_connectingStr = null;
    private static String m_getIPStr = null;    
    private static String m_veryfingStr = null;    

    /**
     * Section index handed to SpotImage when drawing.
     */
    private int m_section;
    private boolean m_isListHeader = false;
    private static Paint m_paintSSID;
    private static Paint m_paintTitle;
    private static Paint m_paintStatus;
    private WeFiAPInfo m_apInfo = null;

    enum SignalStrengthImage
    {
	/**
	 * Each constant builds its ImageView once, when the enum is first used, so all cells share one
	 * Drawable and its bounds must be set right before every draw.
	 */
	LOW(R.drawable.signallow), MEDIUM(R.drawable.signalmedium), STRONG(R.drawable.signalstrong);
	private final ImageView m_imageView;

	private SignalStrengthImage(int iResourceId)
	{
	    m_imageView = new ImageView(WeFi.App());
	    m_imageView.setImageResource(iResourceId);
	}

	Drawable getDrawable()
	{
	    return m_imageView.getDrawable();
	}
    };

    enum HomeBlockedImage
    {
	/**
	 * Shared in the same way as SignalStrengthImage; BLOCKED is used for blacklisted APs and HOME
	 * for any other preference that is not NONE.
	 */
	HOME(R.drawable.home), BLOCKED(R.drawable.no_connect);
	private final ImageView m_imageView;

	private HomeBlockedImage(int iResourceId)
	{
	    m_imageView = new ImageView(WeFi.App());
	    m_imageView.setImageResource(iResourceId);
	}

	Drawable getDrawable()
	{
	    return m_imageView.getDrawable();
	}
    };

    //-----------------------------------------------------------
    public APCellView(WeFiAPInfo apInfo, int section)
    {
	super(WeFi.App());
	
	// Static setup runs only on the first construction; later instances reuse the same sizes and
	// paints.
	if (m_connectedStr == null)
	{
	    setStrings();
	    setSizes();

	    m_paintSSID = new Paint();
	    m_paintSSID.setAntiAlias(true);
	    m_paintSSID.setTextSize(SSIDTextSize);
	    m_paintSSID.setColor(Color.WHITE);

	    m_paintTitle = new Paint();
	    m_paintTitle.setAntiAlias(true);
	    m_paintTitle.setTextSize(TitleTextSize);
	    m_paintTitle.setColor(Color.LTGRAY);
	    m_paintTitle.setTypeface(Typeface.create((Typeface) null, Typeface.BOLD));

	    m_paintStatus = new Paint();
	    m_paintStatus.setAntiAlias(true);
	    m_paintStatus.setTextSize(StatusTextSize);
	    m_paintStatus.setColor(Color.CYAN);
	}
	    
	try
	{
	    m_section = section;
	    m_apInfo = apInfo;
	    // A row with an empty BSSID is drawn as a section title.
	    m_isListHeader = apInfo.isBssidEmpty();
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}
    }

    //-----------------------------------------------------------
    boolean isListHeader()
    {
	return m_isListHeader;
    }

    //-----------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
	try
	{
	    if (m_isListHeader)
	    {
		canvas.drawColor(Color.DKGRAY, PorterDuff.Mode.LIGHTEN);
		canvas.drawText(m_apInfo.getSSID(), TitleXPos, TitleYPos, m_paintTitle);
	    }
	    else
	    {
		// The SSID gets the width left right of SSIDXPos after room is reserved for the signal
		// icon, the extra icon and their margins. For example, at 240 dpi (94.488 px/cm) on a
		// 480-px canvas, SSIDXPos = 9+47+9 = 65 and reserved = 37+18+37+9 = 101, so mlWidth =
		// 480-65-101-9 = 305 px.
		final int availiableWidth = canvas.getWidth();
		final int rightHandSide = availiableWidth - SSIDXPos;
		final int reservedWidth = SignalImageWidth + SignalXRightGap + ExImageWidth + ExImageRightMargin;
		final int mlWidth = rightHandSide - reservedWidth  - ExImageLeftMargin;

		// The SSID is cut to fit mlWidth at the SSID text size before it is drawn.
		final String cropedText = TextUtil.cropText(m_apInfo.getSSID(), mlWidth, SSIDTextSize);
		
		final String apSSID = m_apInfo.getSSID();
		// Stays empty when there is no state or no active AP.
		String connectedSSID = "";
		if (WeFiActivity.getState() != null)
		{
		    WeFiAPInfo activeAPInfo = WeFiActivity.getState().getActiveAP();
		    if (activeAPInfo != null)
		    {
			connectedSSID = activeAPInfo.getSSID();
		    }
		}
		boolean hasProfile = m_apInfo.getHasProfile();
		// Here a row counts as connected by SSID text, while drawStateStr checks the BSSID. So an
		// AP that shares the active SSID gets the two-line layout even when its status line is
		// blank.
		boolean connected = TextUtil.strEqual(apSSID, connectedSSID);

		// With a status line, the SSID sits higher (SSIDYPos, 38 px at 240 dpi) to leave room
		// below; otherwise it is lowered to SSIDYPosNoStat (49 px).
		if (hasProfile || connected)
		    canvas.drawText(cropedText, SSIDXPos, SSIDYPos, m_paintSSID);
		else
		    canvas.drawText(cropedText, SSIDXPos, SSIDYPosNoStat, m_paintSSID);
		if (connected || hasProfile)
		    drawStateStr(canvas);

		// A new SpotImage is built on each draw from the section and the AP info.
		SpotImage image = new SpotImage(m_section, m_apInfo);
		image.drawSpotImage(canvas, ImageXPos, ImageYPos, ImageWidth, ImageHeight);

		drawSingalImage(canvas);
		drawExtraImages(canvas);
	    }
	}
	catch (Exception e)
	{
	    Client2Engine.crashReport(e);
	}
    }

    //-----------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
	int width = measureWidth(widthMeasureSpec);
	int height = measureHeight(heightMeasureSpec);
	setMeasuredDimension(width, height);
    }

    //-----------------------------------------------------------
    private int measureWidth(int measureSpec)
    {
	int result = 0;
	int specMode = MeasureSpec.getMode(measureSpec);
	int specSize = MeasureSpec.getSize(measureSpec);
	// The default is the cap, and both AT_MOST and EXACTLY can only lower it to the spec size, so
	// an EXACTLY spec above 854 still yields 854.
	result = MAX_SCREEN_RESOLUTION;
	if (specMode == MeasureSpec.AT_MOST)
	{
	    if (specSize < MAX_SCREEN_RESOLUTION)
		result = specSize;
	}
	else if (specMode == MeasureSpec.EXACTLY)
	{
	    if (specSize < MAX_SCREEN_RESOLUTION)
		result = specSize;
	}
	return result;
    }

    //-----------------------------------------------------------
    private int measureHeight(int measureSpec)
    {
	int result = 0;
	int specMode = MeasureSpec.getMode(measureSpec);
	int specSize = MeasureSpec.getSize(measureSpec);
	// Title rows with no BSSID use TitleCellHeight and other rows use APCellHeight; at 240 dpi
	// these are (int)(94.488*0.35) = 33 px and (int)(94.488*0.9) = 85 px.
	boolean isEmpty = (m_apInfo.getBSSID() == null || m_apInfo.getBSSID().length == 0) ? true : false; 
	if (isEmpty)
	    result = TitleCellHeight;
	else
	    result = APCellHeight;
	// The spec can only shrink the preferred height, never grow it.
	if (specMode == MeasureSpec.AT_MOST)
	{
	    if (specSize < result)
		result = specSize;
	}
	else if (specMode == MeasureSpec.EXACTLY)
	{
	    if (specSize < result)
		result = specSize;
	}
	return result;
    }

    //-----------------------------------------------------------
    private void drawStateStr(Canvas canvas)
    {
	String stateStr = null;
	boolean hasProfile = m_apInfo.getHasProfile();
	// The status text follows the engine's connection state only for the AP whose BSSID equals the
	// active AP's; any other AP with a profile shows "Remembered".
	if (isThisSpotConnected())
	{
	    final WeFiConnectionState state = WeFiActivity.getState().getWeFiConnectionState();
	    switch (state)
	    {
	    case ASSOCIATING:
		stateStr = m_connectingStr;
		break;
	    case DHCP_PHASE:
		stateStr = m_getIPStr;
		break;
	    case CHECKING_INTERNET:
		stateStr = m_veryfingStr;
		break;
	    case INTERNET:
	    case NO_INTERNET:
		// INTERNET always shows the connected text; NO_INTERNET shows it only when auto mode is
		// off, and otherwise no status is drawn.
		if (state == WeFiConnectionState.INTERNET)
		    stateStr = m_connectedStr;
		else if (!WeFiActivity.getState().getAutoMode()) // means NO_INTERNET
		    stateStr = m_connectedStr;
		break;
	    // Any other state leaves the status line blank.
	    default:
		stateStr = null;
		break;
	    };
	}
	else if (hasProfile)
	{
	    stateStr = "Remembered";
	}
	// The status baseline sits one status text size plus a gap below the SSID baseline: 38+18+9 =
	// 65 px at 240 dpi.
	if (stateStr != null)
	    canvas.drawText(stateStr, SSIDXPos, SSIDYPos + StatusTextSize + StatusYGap, m_paintStatus);
    }

    //-----------------------------------------------------------
    private boolean isThisSpotConnected()
    {
	byte[] activeAPBSSID = (byte[]) null;
	WeFiExtendedState weFiExSt = WeFiActivity.getState();
	if (weFiExSt != null)
	{
	    WeFiAPInfo activeApInfo = weFiExSt.getActiveAP();
	    if (activeApInfo != null)
	    {
		activeAPBSSID = activeApInfo.getBSSID();
	    }
	}
	byte[] apBSSID = m_apInfo.getBSSID();
	// Arrays.equals treats two null arrays as equal and a null array against a non-null one as
	// unequal.
	boolean res = Arrays.equals(apBSSID, activeAPBSSID);
	return res;
    }

    //-----------------------------------------------------------
    private void drawExtraImages(Canvas canvas)
    {
	// Nothing is drawn when the user has no preference for this AP.
	if (m_apInfo.getUserPreference() != WeFiUserPreference.UPRF_NONE)
	{
	    int reqWidth = canvas.getWidth();
	    Drawable drawable; 
	    if (m_apInfo.getUserPreference() == WeFiUserPreference.UPRF_BLACKLIST)
	    {
		drawable = HomeBlockedImage.BLOCKED.getDrawable();
	    }
	    else
	    {
		drawable = HomeBlockedImage.HOME.getDrawable();
	    }
	    // The icon sits just left of the signal icon, with ExImageRightMargin between them; at 240
	    // dpi on a 480-px canvas it spans x 379 to 416 and y 23 to 60.
	    drawable.setBounds(reqWidth - SignalImageWidth - SignalXRightGap - ExImageRightMargin - ExImageWidth, ExImageYPos, reqWidth - SignalImageWidth - SignalXRightGap - ExImageRightMargin, (ExImageYPos + ExImageHeight));
	    drawable.draw(canvas);
	}
    }

    //-----------------------------------------------------------
    private void drawSingalImage(Canvas canvas)
    {
	int reqWidth = canvas.getWidth();

	Drawable drawable;

	WeFiSignalStrength signalStrength = m_apInfo.getSignalStrength();
	// GOOD maps to the medium bars, STRONG and VERY_GOOD to the strong bars, and every other value
	// to the low bars.
	switch (signalStrength)
	{
	case GOOD:
	    drawable = SignalStrengthImage.MEDIUM.getDrawable();
	    break;
	case STRONG:
	case VERY_GOOD:
	    drawable = SignalStrengthImage.STRONG.getDrawable();
	    break;
	default:
	    drawable = SignalStrengthImage.LOW.getDrawable();
	    break;
	}
	// The icon is right-aligned, with SignalXRightGap to the edge; at 240 dpi on 480 px it spans x
	// 425 to 462 and y 23 to 60.
	drawable.setBounds(reqWidth - SignalImageWidth - SignalXRightGap, SignalImageYPos, reqWidth - SignalXRightGap, SignalImageHeight + SignalImageYPos);
	drawable.draw(canvas);
    }

    //-----------------------------------------------------------
    public WeFiAPInfo apInfo()
    {
	return m_apInfo;
    }

    //-----------------------------------------------------------
    private static void setStrings()
    {
	// Setting m_connectedStr to a non-null value here keeps the constructor's init block from
	// running again.
	m_connectedStr =  WeFi.App().getString(R.string.Connected);
	m_connectingStr =  WeFi.App().getString(R.string.Connecting);
	m_getIPStr =  WeFi.App().getString(R.string.GettingIP);
	m_veryfingStr =  WeFi.App().getString(R.string.Verifying);
    }
    
    //-----------------------------------------------------------
    private static void setSizes()
    {
	// Without the application object, the sizes stay at zero.
	if (WeFiApp.weFiApp != null)
	{
	    float ydpc, xdpc;

	    DisplayMetrics displayMetrics = WeFiApp.weFiApp.getResources().getDisplayMetrics();

	    // On the listed device, the reported dpi is replaced by 240 on both axes.
	    if (Build.DEVICE.equals(DROID_DEVICE))
	    {

		// Dots per centimetre: 240 / 2.54 ≈ 94.488.
		ydpc = DROID_YDPI / CM_PER_INCH;
		xdpc = DROID_XDPI / CM_PER_INCH;
	    }
	    else
	    {
		ydpc = displayMetrics.ydpi / CM_PER_INCH;
		xdpc = displayMetrics.xdpi / CM_PER_INCH;
	    }

	    // Each size is truncated to whole pixels, so 0.9 cm at 94.488 px/cm gives 85 px.
	    APCellHeight = (int) (ydpc * CELL_HIGHT);

	    TitleCellHeight = (int) (ydpc * TITLE_CELL_HIGHT);

	    TitleYPos = (int) (ydpc * TITLE_TEXT_Y_POS);
	    TitleXPos = (int) (xdpc * TITLE_TEXT_X_POS);
	    TitleTextSize = (int) (ydpc * TITLE_TEXT_SIZE);

	    ImageHeight = (int) (ydpc * IMG_HIEGHT);
	    ImageWidth = (int) (xdpc * IMG_WIDTH);
	    ImageXPos = (int) (xdpc * IMG_X_POS);
	    ImageYPos = (int) (ydpc * IMG_Y_POS);

	    SSIDTextSize = (int) (ydpc * SSID_TEXT_SIZE);
	    // The SSID starts after the spot image plus a margin: 9 + 47 + 9 = 65 px at 240 dpi.
	    SSIDXPos = ImageXPos + ImageWidth + (int) (xdpc * SSID_TEXT_X_MARGIN);
	    SSIDYPos = (int) (ydpc * SSID_TEXT_Y_POS);
	    SSIDYPosNoStat = (int) (ydpc * SSID_TEXT_Y_POS_NO_STAT);
	    StatusTextSize = (int) (ydpc * STATUS_TEXT_SIZE);
	    StatusYGap = (int) (ydpc * STATUS_TEXT_Y_GAP);

	    SignalImageHeight = (int) (ydpc * SIGNAL_IMG_HIEGHT);
	    SignalImageWidth = (int) (xdpc * SIGNAL_IMG_WIDTH);
	    SignalXRightGap = (int) (xdpc * SIGNAL_IMG_X_MARGIN);
	    SignalImageYPos = (int) (ydpc * SIG_IMG_Y_MARGIN);

	    ExImageWidth = (int) (ydpc * EX_IMG_WIDTH);
	    ExImageHeight = (int) (xdpc * EX_IMG_HIEGHT);
	    ExImageLeftMargin = (int) (xdpc * EX_IMAGE_LEFT_MARGIN);
	    ExImageRightMargin = (int) (xdpc * EX_IMAGE_RIGHT_MARGIN);
	    ExImageYPos = (int) (ydpc * EX_IMAGE_Y_POS);
        }
    }
}
