/*
 * Drives the home screen in two phases: onCreate binds the header views and the bottom navigation,
 * then asks the server for this device's contact record. Until AppData holds that record, every
 * tab tap is refused. Once the record arrives, the header is filled, the work items tab is shown
 * only for a guard, and the tab already selected is handled again by hand. Tabs that need fresh
 * data start a request and swap in their fragment only if that tab is still selected when it
 * finishes. Each such subscription sits in mDisposables, so onDestroy can dispose of it.
 */
package com.galvanix.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.InboxActivity;
import com.galvanix.accesscontrol.lib.ResidenceManager;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.settings.SettingsFragment;
import com.galvanix.accesscontrol.modules.remote.RemotesFragment;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.AccessContractsRepository;
import com.galvanix.accesscontrol.repositories.AppRepository;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.galvanix.openitemsdk.workitemlist.WorkItemListFragment;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The start: fetches this device's contact and its configuration from the server, then hosts the
 * modules in a bottom navigation (Remotes, Bookings, Inbox, Settings).
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds each subscription started here; onDestroy clears it so that no result is handled after
     * the activity is gone.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private BottomNavigationView mNavigation;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        tvStatus = findViewById(R.id.tvStatus);
        mNavigation = findViewById(R.id.navigation);
        mNavigation.setOnNavigationItemSelectedListener(this);
        // Runs last, after every view the callbacks write to has been found.
        fetchConfiguration();
    }

    /** GetContactByDeviceToken, then AppData.parse; a failure shows the server's message. */
    void fetchConfiguration() {
        // The status line keeps this text until onConfiguration hides it or onConfigurationError
        // replaces it.
        tvStatus.setText(R.string.main_loading);
        mDisposables.add(AppRepository.getContactByDeviceToken()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // An answer with no Error but no record is still a failure, and it is reported
                    // with the result's own message.
                    if (result.Error == null && result.JSONObjectResult != null) {
                        AppData.getInstance().parse(result.JSONObjectResult);
                        onConfiguration();
                    } else {
                        onConfigurationError(result.getMessage());
                    }
                }, e -> onConfigurationError(e.getMessage())));
    }

    private void onConfiguration() {
        AppData appData = AppData.getInstance();
        tvTitle.setText(appData.getFullName());
        tvSubtitle.setText(appData.getCustomerName());
        tvStatus.setVisibility(View.GONE);
        mNavigation.getMenu().findItem(R.id.nav_work_items).setVisible(appData.isGuard());
        // Taps made before the record arrived were refused, so the selected tab has shown nothing
        // yet; handling it now, with hasConfiguration true, fills main_container.
        onNavigationItemSelected(mNavigation.getMenu().findItem(mNavigation.getSelectedItemId()));
    }

    private void onConfigurationError(String message) {
        // A null message becomes empty so the text still formats; the status stays visible with
        // the error, and the same text goes to a snackbar.
        tvStatus.setText(getString(R.string.main_error, message == null ? "" : message));
        SnackbarHelper.showExceptionSnackbar(findViewById(R.id.main_container), getString(R.string.main_error, message == null ? "" : message));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (!AppData.getInstance().hasConfiguration()) {
            // Returning false leaves the tapped item unselected, so nothing changes before the
            // configuration arrives.
            return false;
        }
        if (item.getItemId() == R.id.nav_remotes) {
            // Fetches the checkpoints first (on failure the stored ones stay): the screen offers the modules they support.
            mDisposables.add(AccessContractsRepository.RequestAccessContracts().subscribe(result -> {
                // The user may have picked another tab while the request ran; showing Remotes then
                // would cover that tab.
                if (mNavigation.getSelectedItemId() == R.id.nav_remotes) {
                    showFragment(new RemotesFragment());
                }
            }));
            return true;
        }
        if (item.getItemId() == R.id.nav_bookings) {
            // The channels register from the lookups and residences, so those are fetched first.
            mDisposables.add(LookupItemRepository.refresh().andThen(ResidenceManager.refresh())
                    .onErrorComplete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        // onErrorComplete above turns a failed refresh into completion, so the
                        // fragment still opens; this check skips it if another tab has been
                        // selected meanwhile.
                        if (mNavigation.getSelectedItemId() == R.id.nav_bookings) {
                            showFragment(new BookingsFragment());
                        }
                    }));
            return true;
        }
        if (item.getItemId() == R.id.nav_work_items) {
            showFragment(new WorkItemListFragment());
            return true;
        }
        if (item.getItemId() == R.id.nav_settings) {
            Fragment settings = new SettingsFragment();
            showFragment(settings);
            // Back then closes a settings row's screen before it leaves the tab.
            getSupportFragmentManager().beginTransaction().setPrimaryNavigationFragment(settings).commit();
            return true;
        }
        if (item.getItemId() == R.id.nav_inbox) {
            // The inbox opens over this screen, so the tab shown here stays selected.
            startActivity(new Intent(this, InboxActivity.class));
            return false;
        }
        // Any other item is refused and stays unselected.
        return false;
    }

    void showFragment(Fragment fragment) {
        // Replace removes whatever fragment the container held, so only one module is shown at a
        // time; commit schedules the change on the main thread rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Disposes pending requests before the activity is torn down.
        mDisposables.clear();
        super.onDestroy();
    }
}
