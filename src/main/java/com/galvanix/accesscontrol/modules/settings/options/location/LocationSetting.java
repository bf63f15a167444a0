/*
 * A settings-list entry for the user's location. As a Setting it supplies its own row view holder,
 * opens LocationSettingFragment when the row is tapped, and through onRegister decides whether the
 * entry is offered at all. The row shows the active location from AppData.
 */
package com.galvanix.accesscontrol.modules.settings.options.location;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.settings.options.Setting;
import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

public class LocationSetting extends Setting {
    public static final String TAG = "LocationSetting";
    public LocationSetting(Fragment fragment) {
        super(fragment);
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_location, viewGroup, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        // The fragment replaces the container and goes on the back stack under "Location", so Back
        // returns to the list; commitAllowingStateLoss lets the commit go through even after state
        // is saved. Without a fragment manager the click is only logged to Crashlytics.
        if(getChildFragmentManager() != null ){
            getChildFragmentManager().beginTransaction().replace(R.id.container, new LocationSettingFragment()).addToBackStack("Location").commitAllowingStateLoss();
        }else {
            Crashlytics.getInstance().log("On Location Settings Click...");
            Crashlytics.getInstance().recordException(new Exception("Setting Module: Fragment Manager nullPointerException"));
        }
    }

    @Override
    public boolean onRegister(AppData appData) {
        // The entry is offered only when AppData exists, the user is not a guard and the
        // maintain-location flag is set; every other case returns false.
        if(appData != null){
            if(!appData.isGuard()){
                Log.d(TAG, "Location: " + appData.getMobileAppMaintainLocation());
                return appData.getMobileAppMaintainLocation();
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    public class LocationViewHolder extends SettingViewHolder {
        TextView tvLocation;
        LinearLayout lContainer;

        public LocationViewHolder(View itemView) {
            super(itemView);
            tvLocation = itemView.findViewById(R.id.tv_location_desc);
            lContainer = itemView.findViewById(R.id.container);
        }

        @Override
        public void bind(Setting setting) {
            // The label is replaced only when an active location is set; otherwise the text
            // already on the row stays.
            if(!StringHelper.isNullOrEmpty(AppData.getInstance().getActiveLocation())){
                tvLocation.setText(AppData.getInstance().getActiveLocation());
            }
            // The Setting is itself the click listener, so tapping the row runs onClick above.
            lContainer.setOnClickListener(setting);
        }
    }

    @Override
    public String getTitle(){
        return TAG;
    }
}
