/*
 * Static helpers for the app layer: capturing stack text, classifying spots for both the core
 * AccessPointItf and the SDK WeFiAPInfo, converting a core spot into WeFiAPInfo, mapping
 * encryption modes both ways, checking WEP keys, and building report bodies with device details.
 * cloneAccessPointItf is the main path: it copies the basic fields, derives signal strength from
 * rssi, maps enums by name or by id, and fills the location and address into the extended info.
 * getDeviceData and getUid read Build fields and Settings.Secure through the application object.
 */
package util;

import android.os.Build;
import android.provider.Settings;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.WfAddressItf;
import com.bratenor.core.WfLocationItf;
import com.bratenor.core.WfPublicDataItf;
import com.bratenor.core.type.TEncMode;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiAPLocation;
import com.bratenor.sdk.common.WeFiAddress;
import com.bratenor.sdk.common.WeFiApCategories;
import com.bratenor.sdk.common.WeFiCaptivePayType;
import com.bratenor.sdk.common.WeFiEncryptionType;
import com.bratenor.sdk.common.WeFiExtendedApInfo;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiLoginType;
import com.bratenor.sdk.common.WeFiMapType;
import com.bratenor.sdk.common.WeFiSignalStrength;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.wefi1.WeFi;

import java.util.Arrays;
import java.util.regex.Pattern;

import logic.WeFiVersion;

/**
 * Static helpers of the app layer. The spot classification follows the core's: a spot is locked
 * when it is encrypted (any mode but none), an accessible locked spot has a stored profile, and a
 * public spot has a category or is in the white list.
 */
public class General {
	/** A MAC address as written in /proc/net/arp, e.g. "00:1a:2b:3c:4d:5e". */
	public static final Pattern GENERAL_MAC_ADDRESS = Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");

	private static final int SIGNAL_STEP = 20;	// the 0-100 signal in WeFiSignalStrength steps

	/**
	 * The caller's stack, at most depth frames, one "at ..." line each.
	 */
	public static String getStackTraceStr(int depth) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Frames are taken from index 2 up to depth+2, exclusive: depth 3 gives the caller and the
		// two frames above it, and depth 0 or less gives an empty string.
		StringBuilder sb = new StringBuilder();
		// frame 0 is getStackTrace and frame 1 this method
		for (int i = 2; i < stack.length && i < depth + 2; ++i)
			sb.append("\n  at ").append(stack[i]);
		return sb.toString();
	}

	public static boolean isLocked(AccessPointItf ap) {
		// ENC_UNKNOWN, like every other mode except none, counts as locked.
		return ap.GetEncMode() != TEncMode.ENC_NONE;
	}

	public static boolean isLocked(WeFiAPInfo ap) {
		// In the same way, UNKNOWN_ENC and GENERAL_ENCRYPTED count as locked.
		return ap.getEncType() != WeFiEncryptionType.NOT_ENCRYPTED;
	}

	public static boolean isAccessibleLocked(AccessPointItf ap) {
		return isLocked(ap) && ap.HasProfile();
	}

	public static boolean isInAccessibleLocked(AccessPointItf ap) {
		// For an open spot both this and isAccessibleLocked are false, so one being false does not
		// imply the other is true.
		return isLocked(ap) && !ap.HasProfile();
	}

	public static boolean isInAccessibleLocked(WeFiAPInfo ap) {
		return isLocked(ap) && !ap.getHasProfile();
	}

	public static boolean isPublic(WeFiAPInfo ap) {
		WeFiExtendedApInfo ext = ap.getWeFiExtendedApInfo();
		// A null extended info, UNKNOWN and DEFAULT all mean no category, which leaves the white
		// list as the only way such a spot counts as public.
		boolean hasCategory = ext != null && ext.getCategory() != WeFiApCategories.UNKNOWN && ext.getCategory() != WeFiApCategories.DEFAULT;
		return hasCategory || ap.getIsInWhiteList();
	}

	/**
	 * The SDK/GUI copy of a core spot. It always has extended info with a location; the address
	 * details are set only when the core knows the address (connected spots). No spot gives null.
	 */
	public static WeFiAPInfo cloneAccessPointItf(AccessPointItf ap) {
		// Only a null input gives null.
		if (ap == null)
			return null;
		WeFiAPInfo info = new WeFiAPInfo();
		if (ap.GetSsid() != null)
			info.setSSID(ap.GetSsid().toString());
		if (ap.GetBssid() != null)
			info.setBSSID(Arrays.copyOf(ap.GetBssid().Value(), ap.GetBssid().Length()));
		info.setEncType(toWeFiEncryptionType(ap.GetEncMode()));
		int rssi = ap.GetRssiAsInt();
		// The cast keeps the low 16 bits; values within the short range pass through unchanged.
		info.setRssi((short) rssi);
		// Divides by 20 rounding up, then clamps to the last constant: rssi 0 gives index 0, 20
		// gives (20+19)/20 = 1, 41 gives 60/20 = 3, and anything past the last index takes the
		// last constant.
		info.setSignalStrength(WeFiSignalStrength.values()[Math.min((rssi + SIGNAL_STEP - 1) / SIGNAL_STEP, WeFiSignalStrength.values().length - 1)]);
		// Maps by constant name, so each core preference needs a WeFiUserPreference of the same
		// name or valueOf throws IllegalArgumentException; the same applies to internet status,
		// pay type and map type below.
		info.setUserPreference(WeFiUserPreference.valueOf(ap.GetUserPreference().name()));
		info.setHasProfile(ap.HasProfile());
		info.setIsInWhiteList(ap.IsInWhiteList());
		info.setInternetStatus(WeFiInternetStatus.valueOf(ap.InternetStatus().name()));
		// False only for a locked spot without a profile; open spots and locked spots with a
		// profile both count as accessible.
		info.setCanBeAccessed(!isInAccessibleLocked(ap));

		WeFiExtendedApInfo ext = new WeFiExtendedApInfo();
		WfPublicDataItf pub = ap.GetPublic();
		if (pub != null) {
			if (pub.GetName() != null)
				ext.setPlaceName(pub.GetName());
			// Unlike the name, the description is set even when it is null.
			ext.setDescription(pub.GetDescription());
		}
		if (ap.GetCategory() != null)
			ext.setCategory(WeFiApCategories.int2Cat(ap.GetCategory().FromEnumToInt()));
		ext.setIsCaptivePortal(ap.IsCaptive());
		ext.setOpenCaptive(ap.IsOpenCaptive());
		ext.setLoginType(toWeFiLoginType(ap.GetLoginType()));
		if (ap.GetPayType() != null)
			ext.setPayType(WeFiCaptivePayType.valueOf(ap.GetPayType().name()));
		ext.setPaid(ap.IsPaid());
		ext.setIsPremium(ap.IsPremium());
		ext.setIsWispr(ap.IsWispr());

		// Location fields are written into the object the new extended info already holds; no new
		// one is created here.
		WeFiAPLocation loc = ext.getLocation();
		WfLocationItf coreLoc = ap.GetLocation();
		// Without a core location, lat, lon, mapper and map type keep their defaults.
		if (coreLoc != null) {
			loc.setLat(coreLoc.GetLatitude());
			loc.setLon(coreLoc.GetLongitude());
			loc.setMapperCnu(coreLoc.GetMapperCnu());
			if (coreLoc.GetMapType() != null)
				loc.setMapType(WeFiMapType.valueOf(coreLoc.GetMapType().name()));
		}
		WfAddressItf adrs = ap.GetAddress();
		if (adrs != null) {
			loc.setAddressDetails(new WeFiAddress.Builder().setStreet(adrs.GetStreet()).setCity(adrs.GetCity())
					.setState(adrs.GetState()).setCountry(adrs.GetCountry()).create());
			// the one-line address is what crosses a parcel to SDK clients
			StringBuilder line = new StringBuilder();
			// Null or empty parts are skipped and the rest joined with ", ": a null street with
			// city "Springfield" and country "US" gives "Springfield, US".
			for (String part : new String[] { adrs.GetStreet(), adrs.GetCity(), adrs.GetState(), adrs.GetCountry() }) {
				if (part != null && part.length() > 0)
					line.append(line.length() > 0 ? ", " : "").append(part);
			}
			loc.setAddress(line.toString());
		}
		info.setWeFiExtendedApInfo(ext);
		return info;
	}

	private static WeFiLoginType toWeFiLoginType(TCaptiveLoginType type) {
		WeFiLoginType res = WeFiLoginType.UNKNOWN;
		// A null type fails both tests and stays UNKNOWN, as CLT_UNKNOWN does; credentials and
		// form both become SIGN_IN.
		if (type == TCaptiveLoginType.CLT_ACCEPT_TERMS)
			res = WeFiLoginType.ACCEPT_TERMS;
		else if (type == TCaptiveLoginType.CLT_CREDENTIALS || type == TCaptiveLoginType.CLT_FORM)
			res = WeFiLoginType.SIGN_IN;
		return res;
	}

	private static WeFiEncryptionType toWeFiEncryptionType(TEncMode mode) {
		// A null mode throws NullPointerException at the switch; ENC_UNKNOWN and any unlisted mode
		// fall through to UNKNOWN_ENC.
		switch (mode) {
		case ENC_NONE:	return WeFiEncryptionType.NOT_ENCRYPTED;
		case ENC_WEP:	return WeFiEncryptionType.WEP_ENCRYPTED;
		case ENC_WPA:	return WeFiEncryptionType.WPA_ENCRYPTED;
		case ENC_WPA2:	return WeFiEncryptionType.WPA2_ENCRYPTED;
		default:		return WeFiEncryptionType.UNKNOWN_ENC;
		}
	}

	/**
	 * The reverse of the clone's mapping; GENERAL_ENCRYPTED (encrypted, mode not known) is
	 * ENC_UNKNOWN like UNKNOWN_ENC.
	 */
	public static TEncMode fromWeFiEncryptionType(WeFiEncryptionType type) {
		// The four known modes survive a round trip through toWeFiEncryptionType, for example
		// ENC_WPA to WPA_ENCRYPTED and back; a null type throws NullPointerException here as well.
		switch (type) {
		case NOT_ENCRYPTED:		return TEncMode.ENC_NONE;
		case WEP_ENCRYPTED:		return TEncMode.ENC_WEP;
		case WPA_ENCRYPTED:		return TEncMode.ENC_WPA;
		case WPA2_ENCRYPTED:	return TEncMode.ENC_WPA2;
		default:				return TEncMode.ENC_UNKNOWN;
		}
	}

	public static String toString(AccessPointItf ap) {
		if (ap == null)
			return "null";
		// Meant for logs; %s prints a null ssid or bssid as "null".
		return String.format("%s (%s) enc=%s rssi=%d inet=%s captive=%b", ap.GetSsid(), ap.GetBssid(), ap.GetEncMode(),
				ap.GetRssiAsInt(), ap.InternetStatus(), ap.IsCaptive());
	}

	/**
	 * A WEP key given as hex digits: 10, 26 or 58 of them (40, 104 or 232 bit keys).
	 */
	public static boolean isHexWepKey(String key) {
		int len = key.length();
		// A null key throws NullPointerException; the length test runs first, so an 11-character
		// key is rejected without running the regex.
		return (len == 10 || len == 26 || len == 58) && isHex(key);
	}

	public static boolean isHex(String str) {
		// matches() must span the whole string, so "12g4" fails even though it starts with hex
		// digits.
		return str.matches("[0-9a-fA-F]*");
	}

	/**
	 * A report body: the device and app details, then the report. withIds adds the device's id
	 * (debug logs the user sends); crash reports go without it.
	 */
	public static String getDeviceData(String report, boolean withIds) {
		StringBuilder sb = new StringBuilder();
		// Lines end in CRLF, and a blank line separates these headers from the report.
		sb.append("Version: ").append(WeFiVersion.weFiVer()).append("\r\n");
		sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append("\r\n");
		sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\r\n");
		if (withIds)
			sb.append("Id: ").append(getUid()).append("\r\n");
		sb.append("\r\n").append(report);
		return sb.toString();
	}

	/**
	 * The device's unique id (Settings.Secure.ANDROID_ID), sent to the server on registration.
	 */
	public static String getUid() {
		// Needs WeFi.App() to be available; the id is read from the content resolver on every call
		// and is not cached.
		return Settings.Secure.getString(WeFi.App().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
