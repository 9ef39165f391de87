/*
 * Counts how many access points fall into each SpotsFilterType category. Each addAp call tests one
 * access point against every category and bumps the matching counters in an EnumMap. One point can
 * therefore count toward several categories, and it always counts toward ALL. Counts build up
 * across calls until clear empties the map, and getApNumByFilter treats a missing entry as zero.
 */
package logic;

import com.bratenor.core.AccessPointItf;
import com.bratenor.core.type.TEncMode;
import com.bratenor.core.type.TInternetStatus;
import com.bratenor.core.type.TUserPreference;
import com.bratenor.types.hes.TCaptiveLoginType;

import java.util.EnumMap;

import util.General;
import util.LogSection;

public class SpotsFilter {
    
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

    /**
     * Holds only categories that matched at least once; nothing records which points were seen, so
     * adding the same point twice counts it twice.
     */
    private EnumMap<SpotsFilterType, Integer> m_filter;
    
    public SpotsFilter() {
        m_filter = new EnumMap<SpotsFilterType, Integer>(SpotsFilterType.class);
    }

    public void clear() {
        m_filter.clear();
    }
    
    /**
     * Loops over every SpotsFilterType value, so a new constant is tested here automatically once
     * countByFilterType has a case for it.
     */
    public void addAp(AccessPointItf ap) {
        for (SpotsFilterType spotType : SpotsFilterType.values()) {
            countByFilterType(ap, spotType);
        }
    }
    
    public int getApNumByFilter(SpotsFilterType filter) {
        Integer retVal = m_filter.get(filter);
        return retVal != null ? retVal.intValue() : 0;
    }
    
    private void countByFilterType(AccessPointItf ap, SpotsFilterType filter) {
        boolean shouldAdd = false;
        switch(filter) {
        case INTERNET: {
            shouldAdd = checkINTERNET(ap);
            break;
        }
        case CAPTIVE: {
            shouldAdd = checkCAPTIVE(ap);
            break;
        }
        case ACCEPT_TERMS: {
            shouldAdd = checkACCEPT_TERMS(ap);
            break;
        }
        case CONNECTABLE: {
            shouldAdd = checkCONNECTABLE(ap);
            break;
        }
        case LOCKED: {
            shouldAdd = checkLOCKED(ap);
            break;
        }
        case OPEN: {
            shouldAdd = checkOPEN(ap);
            break;
        }
        case HOME: {
            shouldAdd = checkHOME(ap);
            break;
        }
        case BLOCKED: {
            shouldAdd = checkBLOCKED(ap);
            break;
        }
        case ALL: {
            shouldAdd = true;
            break;
        }
        // Reached only for a constant with no case above; it logs the gap and leaves that count
        // unchanged.
        default: {
            LOG.e("Filter Type: ", filter, " has no matching method!");
            break;
        }
        }
        
        if (shouldAdd) {
            // Reads the old count through getApNumByFilter so a first match starts from zero, e.g.
            // a missing entry becomes 1 and an entry of 3 becomes 4.
            m_filter.put(filter, new Integer(getApNumByFilter(filter) + 1));
        }
    }
    
    private boolean checkACCEPT_TERMS(AccessPointItf ap) {
        return ap.IsCaptive() && ap.GetLoginType() == TCaptiveLoginType.CLT_ACCEPT_TERMS;
    }
    
    private boolean checkBLOCKED(AccessPointItf ap) {
        return ap.GetUserPreference() == TUserPreference.UPRF_BLACKLIST;
    }
    
    private boolean checkCAPTIVE(AccessPointItf ap) {
        return ap.IsCaptive();
    }
    
    /**
     * Connectable means an unlocked, non-captive point, or a locked one that
     * General.isAccessibleLocked accepts; an unlocked captive point passes neither test.
     */
    private boolean checkCONNECTABLE(AccessPointItf ap) {
        boolean locked = General.isLocked(ap);
        boolean accessibleLocked = General.isAccessibleLocked(ap);
        
        return (!locked && !ap.IsCaptive()) ||
                (locked && accessibleLocked);
    }
    
    private boolean checkHOME(AccessPointItf ap) {
        return ap.GetUserPreference() == TUserPreference.UPRF_HOMESPOT;
    }
    
    /**
     * Needs a verified internet status plus either a captive point flagged as open captive, or a
     * non-captive point with no encryption or with a profile; a verified, encrypted, non-captive
     * point without a profile is left out.
     */
    private boolean checkINTERNET(AccessPointItf ap) {
        boolean result;
        if (ap.InternetStatus() == TInternetStatus.WF_INTERNET_VERIFIED) {
            boolean openCaptive = ap.IsCaptive() && ap.IsOpenCaptive();
            boolean openSpot = !ap.IsCaptive() && (ap.GetEncMode() == TEncMode.ENC_NONE || ap.HasProfile());
            result = openSpot || openCaptive;
        }
        else {
            result = false;
        }
       
        return result;
    }

    private boolean checkLOCKED(AccessPointItf ap) {
        return General.isLocked(ap);
    }
    
    /**
     * Requires the internet status not to be verified, so no point counted here is also counted
     * under INTERNET, which requires it.
     */
    private boolean checkOPEN(AccessPointItf ap) {
        return !ap.IsCaptive() &&
                !General.isInAccessibleLocked(ap) &&
                ap.InternetStatus() != TInternetStatus.WF_INTERNET_VERIFIED;
    }
}
