/*
 * Table layout offering quick mapping choices for the current spot: restaurant, hotel and private
 * buttons, an Other button that opens a category picker, and a dismiss link. Every choice ends in
 * performUserMapping, which starts the new-mapping activity through the ActivityConnector, sends
 * an analytics event and, for the private (RESIDENTIAL) choice, also blocks the active AP. The
 * dismiss link blocks the active AP by BSSID through Client2Engine and asks the connector to
 * redraw. The connector must be supplied through setActivityStarter before these actions can take
 * effect.
 */
package com.bratenor.wefi1;

import analytics.AnalyticsManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApCategories;

import logic.LoggerWrapper;

import sdk.Client2Engine;

import util.LogSection;

public class MappingNewLayout extends TableLayout {
    
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    
    private ImageButton m_buttonMappingRestaurant;
    private ImageButton m_buttonMappingHotel;
    private ImageButton m_buttonMappingPrivate;
    private ImageButton m_buttonMappingOther;
    private TextView m_linkDismiss;
    private AnalyticsManager m_analytics;
    /**
     * Set through setActivityStarter. performUserMapping skips its work while this is null, but
     * the dismiss link uses it without a check.
     */
    private ActivityConnector m_activityConnector;
    /**
     * Kept for building the Toast and the AlertDialog, which both need a Context.
     */
    private Context m_context;
    
    /**
     * SUPPLIED_CATEGORY maps straight away with a known category; OPEN_OTHER_DIALOG first asks the
     * user for one in the picker.
     */
    private enum UserMappingAction{
        SUPPLIED_CATEGORY, OPEN_OTHER_DIALOG
    }
    
    public void setActivityStarter(ActivityConnector connector){
        m_activityConnector = connector;
    }

    public MappingNewLayout(Context context) {
        super(context);
        initialize(context);
    }

    public MappingNewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        m_context = context;
        inflate(context, R.layout.mapping_new, this);
        registerUserMappingButtons();
        m_analytics = AnalyticsManager.getInstance();
    }

    private void registerUserMappingButtons() {

        m_buttonMappingRestaurant = (ImageButton) findViewById(R.id.ButtonUserMappingRestaurant);
        m_buttonMappingHotel = (ImageButton) findViewById(R.id.ButtonUserMappingHotel);
        m_buttonMappingPrivate = (ImageButton) findViewById(R.id.ButtonUserMappingPrivate);
        m_buttonMappingOther = (ImageButton) findViewById(R.id.ButtonUserMappingOther);
        m_linkDismiss = (TextView) findViewById(R.id.LinkUserMappingDismiss);

        // Each button gets its own instance holding its action and category, so one onClick body
        // serves all four buttons.
        class UserMappingButtonListener implements OnClickListener {
            private UserMappingAction m_requiredAction;
            private WeFiApCategories m_apCategory;

            public UserMappingButtonListener(UserMappingAction action, WeFiApCategories apCategory) {
                m_requiredAction = action;
                m_apCategory = apCategory;
            }

            public void onClick(View v) {
                performUserMapping(m_requiredAction, m_apCategory);
            }

        }
        m_buttonMappingRestaurant.setOnClickListener(new UserMappingButtonListener(
                UserMappingAction.SUPPLIED_CATEGORY, WeFiApCategories.RESTAURANT));
        m_buttonMappingHotel.setOnClickListener(new UserMappingButtonListener(
                UserMappingAction.SUPPLIED_CATEGORY, WeFiApCategories.HOTEL));
        m_buttonMappingPrivate.setOnClickListener(new UserMappingButtonListener(
                UserMappingAction.SUPPLIED_CATEGORY, WeFiApCategories.RESIDENTIAL));
        // The Other button has no category yet; it is chosen later in showOtherDialog.
        m_buttonMappingOther.setOnClickListener(new UserMappingButtonListener(
                UserMappingAction.OPEN_OTHER_DIALOG, null));
        m_linkDismiss.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                LOG.i("m_linkDismiss was pressed");
                // The toast, the analytics event and the redraw happen only when there was an
                // active AP to block.
                if(ugmBlockCurrentAp()){
                    Toast.makeText(m_context, "Information about this spot will no longer be displayed", Toast.LENGTH_LONG).show();
                    AnalyticsManager.getInstance().trackMappingEvent("Mapping_Ap_Dismissed");
                    m_activityConnector.redraw();
                }
            }
        });
    }

    private void performUserMapping(UserMappingAction action, WeFiApCategories apCategory) {
        switch (action) {
        case OPEN_OTHER_DIALOG:
            showOtherDialog();
            break;
        case SUPPLIED_CATEGORY:
            // Without a connector nothing happens: no activity, no analytics event and no block.
            if (m_activityConnector != null) {
                m_activityConnector.startActivityNewMapping(apCategory);
                notifyAnalytics(apCategory);
                // A private (home or office) mapping also stops this AP from being offered for
                // mapping again. The true or false result is ignored here.
                if(WeFiApCategories.RESIDENTIAL.equals(apCategory)){
                    ugmBlockCurrentAp();
                }
            }
            break;
        default:
            break;
        }

    }

    /**
     * Reads the active AP from WeFiActivity.getState() and blocks it by BSSID. It returns false,
     * and blocks nothing, when there is no active AP.
     */
    private boolean ugmBlockCurrentAp() {
        
        boolean done = false;

        WeFiAPInfo ap = WeFiActivity.getState().getActiveAP();
        if (ap != null) {
            Client2Engine.ugmBlock(ap.getBSSID());
            done = true;
        }

        LOG.i("ugmBlockCurrentAp: returning " + done, ", activeAp=" ,ap);
        return done;
    }

    /**
     * Turns a category into an analytics event name. Every caller shown passes a non-null
     * category, which a switch on an enum needs. A category with no case is only logged and sends
     * no event.
     */
    private void notifyAnalytics(WeFiApCategories apCategory) {
        String category = null;
        switch (apCategory) {
        case RESTAURANT:
            category = "Mapping_New_CategorySelected_RestCafe";
            break;
        case TRANSPORTATION:
            category = "Mapping_New_CategorySelected_TransportationBusStop";
            break;
        case LIBRARY:
            category = "Mapping_New_CategorySelected_Library";
            break;
        case HOTEL:
            category = "Mapping_New_CategorySelected_Hotel";
            break;
        case EDUCATION:
            category = "Mapping_New_CategorySelected_Education";
            break;
        case AIRPORT:
            category = "Mapping_New_CategorySelected_Airport";
            break;
        case ENTERTAINMENT:
            category = "Mapping_New_CategorySelected_LeisureNightlife";
            break;
        case SHOP:
            category = "Mapping_New_CategorySelected_ShoppingCenter";
            break;
        case HOSPITAL:
            category = "Mapping_New_CategorySelected_Health";
            break;
        case TOURIST:
            category = "Mapping_New_CategorySelected_MuseumTouristInformation";
            break;
        case RESIDENTIAL:
            // The private button's RESIDENTIAL category is reported as HomeOffice.
            category = "Mapping_New_CategorySelected_HomeOffice";
            break;
        case ORGANIZATION:
            category = "Mapping_New_CategorySelected_BusinessLounge";
            break;
        case MUNICIPAL:
            category = "Mapping_New_CategorySelected_Municipal";
            break;
        default:
            LOG.w("selected an unplanned category (", apCategory, "). Can't find a matching analytics event.");
            break;
        }
        if(category != null){
            m_analytics.trackMappingEvent(category);
        }
    }

    /**
     * Builds a single-choice list from R.array.UserMappingOtherDlgStr with index 0 pre-checked.
     * There is no confirm button: tapping any item closes the dialog and maps it at once.
     */
    private void showOtherDialog() {
        AlertDialog.Builder userMappingOtherBuilder = new AlertDialog.Builder(m_context);
        userMappingOtherBuilder.setTitle(R.string.UserMappingOtherDlgTitle).setSingleChoiceItems(
                R.array.UserMappingOtherDlgStr, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WeFiApCategories apCategory;
                        // Indexes 0 to 9 must follow the order of the entries in
                        // UserMappingOtherDlgStr; for example, the entry at index 6 maps to
                        // AIRPORT.
                        switch (which) {
                        case 0:
                            apCategory = WeFiApCategories.EDUCATION;
                            break;
                        case 1:
                            apCategory = WeFiApCategories.LIBRARY;
                            break;
                        case 2:
                            apCategory = WeFiApCategories.SHOP;
                            break;
                        case 3:
                            apCategory = WeFiApCategories.ENTERTAINMENT;
                            break;
                        case 4:
                            apCategory = WeFiApCategories.MUNICIPAL;
                            break;
                        case 5:
                            apCategory = WeFiApCategories.HOSPITAL;
                            break;
                        case 6:
                            apCategory = WeFiApCategories.AIRPORT;
                            break;
                        case 7:
                            apCategory = WeFiApCategories.TRANSPORTATION;
                            break;
                        case 8:
                            apCategory = WeFiApCategories.TOURIST;
                            break;
                        case 9:
                            apCategory = WeFiApCategories.ORGANIZATION;
                            break;
                        default:
                            // An index above 9 closes the dialog without mapping.
                            LOG.w("Unexpected User Mapping type value was chosen by user - " + which);
                            dialog.dismiss();
                            return;
                        }
                        // The dialog is closed before the mapping runs, so it is gone when the
                        // new-mapping activity starts.
                        dialog.dismiss();
                        performUserMapping(UserMappingAction.SUPPLIED_CATEGORY, apCategory);
                    }
                }).setNegativeButton(R.string.cancelBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        userMappingOtherBuilder.show();
    }

}
