/*
 * Table layout that shows the existing mapping of a spot: a place-and-category line, a street line
 * and a city/state/country line, each hidden when it has nothing to show. The host must first pass
 * an ActivityConnector through setActivityStarter; the Edit button then opens the edit-mapping
 * activity and records an analytics event. setMappingEditData builds the three strings, dropping
 * null and "NOT_AVAILABLE" parts and joining the rest with ", ".
 */
package com.bratenor.wefi1;

import analytics.AnalyticsManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bratenor.sdk.common.WeFiAddress;
import com.bratenor.sdk.common.WeFiApCategories;

public class MappingEditLayout extends TableLayout {
    private TextView m_userMappingPlaceAndCategory;
    private TextView m_userMappingAddressStreet;
    private TextView m_userMappingAddressRest;
    private Button m_buttonEdit;
    /**
     * Stays null until setActivityStarter is called, and the Edit click calls it without a check,
     * so the host must set it before the user can click.
     */
    private ActivityConnector m_activityStarter = null;
    private AnalyticsManager m_analytics;

    public MappingEditLayout(Context context) {
        super(context);
        initialize(context);
    }

    public MappingEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
    public void setActivityStarter(ActivityConnector starter){
        m_activityStarter = starter;
    }

    /**
     * Inflation comes first, because registerUserMappingButtons looks up the children that the
     * mapping_edit layout adds.
     */
    private void initialize(Context context) {
        inflate(context, R.layout.mapping_edit, this);
        registerUserMappingButtons();
        m_analytics = AnalyticsManager.getInstance();
    }

    private void registerUserMappingButtons() {

        m_userMappingPlaceAndCategory = (TextView) findViewById(R.id.userMappingPlaceAndCategory);
        m_userMappingAddressStreet = (TextView) findViewById(R.id.userMappingAddressStreet);
        m_userMappingAddressRest = (TextView) findViewById(R.id.userMappingAddressRest);

        m_buttonEdit = (Button) findViewById(R.id.mappingEditButton);
        m_buttonEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                m_activityStarter.startActivityEditMapping();
                m_analytics.trackMappingEvent("Mapping_Edit_ButtonClicked");
            }

        });

    }

    /**
     * Example: name "Joe's", category display "Cafe", street null, city "Paris", state
     * "NOT_AVAILABLE", country "France" gives "Joe's, Cafe", a hidden street line and "Paris,
     * France".
     */
    public void setMappingEditData(String publicName, WeFiApCategories category, WeFiAddress address) {

        String formatedPlaceAndCategory = "";
        String addressStreet = "";
        String addressRest = "";

        if (isValid(publicName)){
            String placeDisplayName = cropPlaceName(publicName, category);
            formatedPlaceAndCategory = placeDisplayName;
        }
        
        if (category != null){
            // The separator is added only when a place name came first, so a missing name gives
            // just the category name.
            if(!"".equals(formatedPlaceAndCategory)){
                formatedPlaceAndCategory += ", ";
            }
            formatedPlaceAndCategory += category.getDisplayName();
        }

        if (address != null) {
            String addressStreetComponent = address.getStreet();
            if (isValid(addressStreetComponent)) {
                addressStreet = addressStreetComponent;
            }
            String addressCity = address.getCity();
            String addressState = address.getState();
            String addressCountry = address.getCountry();

            if (isValid(addressCity)) {
                addressRest = addressCity;
            }
            if (isValid(addressState)) {
                // Each part after the first is prefixed with ", ". A city of null with state "CA"
                // and country "US" therefore gives "CA, US", with no leading comma.
                if(!"".equals(addressRest)){
                    addressRest += ", ";
                }
                addressRest += addressState;
            }
            if (isValid(addressCountry)) {
                if(!"".equals(addressRest)){
                    addressRest += ", ";
                }
                addressRest += addressCountry;
            }
        }
        
        setTextViewValueVisibility(m_userMappingPlaceAndCategory, formatedPlaceAndCategory);
        setTextViewValueVisibility(m_userMappingAddressStreet, addressStreet);
        setTextViewValueVisibility(m_userMappingAddressRest, addressRest);
        
    }

    /**
     * Fits the name into a 22-character line shared with ", " and the category name. With category
     * "Hotel" (5 chars), 7 characters are reserved and 15 remain, so a 20-character name becomes
     * its first 12 characters plus "..." (15). A name of 15 characters or fewer is left as it is.
     */
    private String cropPlaceName(String publicName, WeFiApCategories category) {

        int mandatoryCharsCount = 0;
        String handledPlaceName = publicName;

        if(category != null){
            mandatoryCharsCount += (2 + category.getDisplayName().length()); //Add ", " to category name length
        }
        
        int charsLeftForPlaceName = 22 - mandatoryCharsCount;
        if (publicName.length() > charsLeftForPlaceName) {
            int placeNameLengthWithDots = charsLeftForPlaceName - "...".length();
            handledPlaceName = publicName.substring(0, placeNameLengthWithDots);
            handledPlaceName += "...";
        }

        return handledPlaceName;
    }
    
    private void setTextViewValueVisibility(TextView textField, String newValue)
    {
        // An empty value hides the view without clearing its old text, so a later non-empty value
        // always sets new text before showing it.
        if (!"".equals(newValue)) {
            textField.setText(newValue);
            textField.setVisibility(VISIBLE);
        } else {
            textField.setVisibility(GONE);
        }
    }

    /**
     * Treats both null and the literal "NOT_AVAILABLE" as absent. An empty string passes here and
     * is hidden later by setTextViewValueVisibility.
     */
    private boolean isValid(String publicName) {
        return publicName != null && !"NOT_AVAILABLE".equals(publicName);
    }

}
