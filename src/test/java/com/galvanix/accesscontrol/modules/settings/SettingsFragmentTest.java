/*
 * Robolectric tests of the Settings tab of MainActivity, run against the `server` inherited from
 * ServerTest. openSettings is the shared way in, and the identity documents tests use it too. It
 * builds the activity, waits for a configuration, switches the bottom navigation to Settings and
 * waits until the settings list has rows. The tests then read the contact's details from the
 * SettingsBinding, choose a location through the first row, and check that a guard contact gets
 * one row instead of two.
 */
package com.galvanix.accesscontrol.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.SettingsBinding;
import com.galvanix.accesscontrol.modules.settings.options.location.LocationSettingFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends ServerTest {

    /** MainActivity with its configuration, on the Settings tab once its rows are laid out. */
    public static SettingsFragment openSettings() {
        // Robolectric's setup() drives the activity through create, start and resume, so its views
        // exist before the tab is switched.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is switched only once AppData reports a configuration, so the Settings fragment
        // is created with that configuration already loaded.
        await(() -> AppData.getInstance().hasConfiguration());
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
        // Selecting the tab replaces main_container through a fragment transaction that is not
        // immediate, so the cast on the next line waits until the container really holds a
        // SettingsFragment.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsFragment);
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The rows arrive after the fragment's view exists. A child count above zero means at
        // least one row is laid out, which callers need before they click getChildAt(0) or
        // getChildAt(1).
        await(() -> SettingsBinding.bind(settings.requireView()).settings.getChildCount() > 0);
        return settings;
    }

    @Test
    public void settingsTabShowsTheContactsDetailsAndRows() {
        SettingsBinding binding = SettingsBinding.bind(openSettings().requireView());

        assertEquals("Thandi Mokoena", binding.tvUserName.getText().toString());
        assertEquals("8001015009087", binding.tvUserIdentifier.getText().toString());
        assertEquals("+27821234567", binding.tvContactNumber.getText().toString());
        assertEquals("Silver Oaks Estate", binding.tvCustomerName.getText().toString());
        assertEquals("silveroaks", binding.tvPrincipal.getText().toString());
        // Two rows for a resident contact, with the location row at index 0 as the next test uses
        // it.
        assertEquals(2, binding.settings.getAdapter().getItemCount());
    }

    @Test
    public void locationRowChoosesTheActiveLocation() {
        SettingsFragment settings = openSettings();
        SettingsBinding binding = SettingsBinding.bind(settings.requireView());
        binding.settings.getChildAt(0).performClick();
        // Clicking the row adds LocationSettingFragment to the child fragment manager's container,
        // and that commit happens later, so the test waits for it.
        await(() -> settings.getChildFragmentManager().findFragmentById(R.id.container) instanceof LocationSettingFragment);

        Fragment location = settings.getChildFragmentManager().findFragmentById(R.id.container);
        // The identity check shows the location screen sits inside the settings view's own
        // container and not in a separate window.
        assertTrue(location.requireView().getParent() == settings.requireView().findViewById(R.id.container));
        ListView locations = location.requireView().findViewById(R.id.locations);
        assertEquals(3, locations.getCount());
        // Position 1 is the second of the three listed locations. performItemClick accepts a null
        // view, and the id argument is also 1.
        locations.performItemClick(null, 1, 1);
        // The location fragment removes itself once a choice is made. Waiting for the container to
        // empty ensures the choice was handled before AppData is read.
        await(() -> settings.getChildFragmentManager().findFragmentById(R.id.container) == null);

        assertEquals("Clubhouse", AppData.getInstance().getActiveLocation());
        // The row's description is redrawn after the choice, so it is awaited rather than asserted
        // at once.
        await(() -> binding.settings.getChildAt(0).<android.widget.TextView>findViewById(R.id.tv_location_desc).getText().toString().equals("Clubhouse"));
    }

    @Test
    public void guardHasNoLocationRow() throws Exception {
        // The flag goes on the server's contact before openSettings, because the rows are built
        // from the contact as it is loaded when the tab opens.
        server.contactOf(RESIDENT_TOKEN).put("Guard", true);

        assertEquals(1, SettingsBinding.bind(openSettings().requireView()).settings.getAdapter().getItemCount());
    }
}
