/*
 * Keeps two lists of the visitors stored in Realm: those whose VisitorSchedule link is set and
 * those without, each filtered by its own search box and sorted by name. A server call goes
 * through run, or through addRegular's own chain, and when it finishes the lists are queried again
 * from the Realm opened in onCreate, so they show stored data rather than the call's reply. The
 * checked row in the regulars list decides which footer buttons work, and showPossibleRegulars
 * swaps that list and footer for the possible list. The schedule editor dialog reports a save or
 * removal through a fragment result, which leads to a message and a refresh.
 */
package com.galvanix.accesscontrol.modules.regulars;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.VisitorsBinding;
import com.galvanix.accesscontrol.modules.regulars.data.RegularVisitorScheduleRepository;
import com.galvanix.accesscontrol.modules.regulars.data.RegularVisitorsRepository;
import com.galvanix.accesscontrol.modules.regulars.data.interfaces.IRegularVisitorRepository;
import com.galvanix.accesscontrol.modules.regulars.data.interfaces.IRegularVisitorScheduleRepository;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;
import com.galvanix.openitemsdk.models.RegularVisitorContract;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The regular visitors (those with a visitor schedule) and, behind Add, the possible regulars, each
 * list searchable and refreshed from the server by a pull. Edit opens a regular's schedule
 * (VisitorScheduleFragment), Delete removes it, and adding a possible regular gives it a schedule of
 * a week from today and opens it.
 */
public class RegularsActivity extends AppCompatActivity {

    private VisitorsBinding binding;
    /**
     * Both repositories are disposed in onDestroy along with the subscriptions.
     */
    private final IRegularVisitorRepository mRepository = new RegularVisitorsRepository();
    private final IRegularVisitorScheduleRepository mScheduleRepository = new RegularVisitorScheduleRepository();
    /**
     * Holds every subscription so that onDestroy can end them before the Realm is closed.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Opened in onCreate and closed in onDestroy; the adapters hold query results read through it,
     * so it has to stay open while the lists are shown.
     */
    private Realm mRealm;
    private RegularsAdapter mRegulars;
    private RegularsAdapter mPossibleRegulars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VisitorsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Utils.setBanner(this, binding.ivBanner);
        mRealm = Realm.getDefaultInstance();
        mRegulars = new RegularsAdapter(this);
        mPossibleRegulars = new RegularsAdapter(this);
        binding.lstRegularsEvents.setAdapter(mRegulars);
        binding.lstRegularsPossibleListEvents.setAdapter(mPossibleRegulars);
        // A tap only re-reads the checked position to enable or disable the footer; Edit and
        // Delete read the same position again through selected when pressed.
        binding.lstRegularsEvents.setOnItemClickListener((parent, view, position, id) -> updateFooter());
        // Both boxes get their own watcher, but either one re-queries both lists.
        binding.etSearchRegulars.addTextChangedListener(new Search());
        binding.etSearchPossibleRegulars.addTextChangedListener(new Search());
        binding.viewRegularsSwipeContainer.setOnRefreshListener(this::refresh);
        binding.viewRegularsPossibleListSwipeContainer.setOnRefreshListener(this::refresh);
        binding.buttonAdd.setOnClickListener(v -> showPossibleRegulars(true));
        binding.btnRegularsPossibleListCancel.setOnClickListener(v -> showPossibleRegulars(false));
        binding.btnRegularsPossibleListOk.setOnClickListener(v -> addRegular());
        binding.buttonEdit.setOnClickListener(v -> {
            RegularVisitorContract visitor = selected(binding.lstRegularsEvents, mRegulars);
            if (visitor != null) {
                edit(visitor.realmGet$VisitorGuid());
            }
        });
        binding.buttonDelete.setOnClickListener(v -> removeSchedule());
        binding.buttonCancel.setOnClickListener(v -> {
            binding.lstRegularsEvents.clearChoices();
            updateFooter();
        });
        // Registered with this activity as lifecycle owner, so the result is delivered only while
        // it is started; the editor sets it after a successful save or removal.
        getSupportFragmentManager().setFragmentResultListener(VisitorScheduleFragment.RESULT_CHANGED, this, (key, result) -> {
            SnackbarHelper.showSuccessSnackbar(binding.getRoot(), result.getString(VisitorScheduleFragment.RESULT_MESSAGE));
            refresh();
        });
        // The spinner is shown only for this first load; run's doFinally hides it, as it does
        // after every later call.
        binding.loading.setVisibility(View.VISIBLE);
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Disposing first matters: doFinally also runs on disposal and calls showLists, which
        // needs the Realm that is closed two lines below.
        mDisposables.dispose();
        mRepository.dispose();
        mScheduleRepository.dispose();
        mRealm.close();
        super.onDestroy();
    }

    /** Fetches the lookups that the schedules show and the visitors, then lists them. */
    private void refresh() {
        // onErrorComplete turns a lookup failure into completion, so the visitor refresh still
        // runs and only its own failure reaches the snackbar; null means a plain refresh shows no
        // success message.
        run(LookupItemRepository.refresh().onErrorComplete().andThen(mRepository.refresh(true)), null);
    }

    /** Runs the call, then lists the stored visitors; a failure is shown, a success with its message. */
    private void run(Completable call, String success) {
        // Switching to the main thread lets doFinally and both callbacks touch the views.
        mDisposables.add(call.observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    binding.loading.setVisibility(View.GONE);
                    binding.viewRegularsSwipeContainer.setRefreshing(false);
                    binding.viewRegularsPossibleListSwipeContainer.setRefreshing(false);
                    showLists();
                })
                .subscribe(() -> {
                    if (success != null) {
                        SnackbarHelper.showSuccessSnackbar(binding.getRoot(), success);
                    }
                }, error -> SnackbarHelper.showExceptionSnackbar(binding.getRoot(), error.getMessage())));
    }

    /**
     * Regulars are visitors with a linked schedule, possible regulars those without. With a search
     * of "07" and regulars true, the query is: schedule set AND (name contains "07" ignoring case
     * OR number contains "07"). The group keeps the OR from escaping the schedule condition.
     */
    private List<RegularVisitorContract> query(boolean regulars, CharSequence search) {
        RealmQuery<RegularVisitorContract> query = mRealm.where(RegularVisitorContract.class);
        query = regulars ? query.isNotNull("VisitorSchedule") : query.isNull("VisitorSchedule");
        if (!StringHelper.isNullOrEmpty(search)) {
            query.beginGroup().contains("VisitorName", search.toString(), Case.INSENSITIVE)
                    .or().contains("ContactNumber", search.toString()).endGroup();
        }
        return query.sort("VisitorName").findAll();
    }

    private void showLists() {
        mRegulars.setVisitors(query(true, binding.etSearchRegulars.getText()));
        mPossibleRegulars.setVisitors(query(false, binding.etSearchPossibleRegulars.getText()));
        // Positions can point at other visitors after the adapters are refilled, so any checked
        // row is dropped and the footer updated to match.
        binding.lstRegularsEvents.clearChoices();
        binding.lstRegularsPossibleListEvents.clearChoices();
        // The empty message covers only the regulars list.
        binding.tvRegularsEmpty.setVisibility(mRegulars.isEmpty() ? View.VISIBLE : View.GONE);
        updateFooter();
    }

    private void updateFooter() {
        boolean selected = selected(binding.lstRegularsEvents, mRegulars) != null;
        binding.buttonEdit.setEnabled(selected);
        binding.buttonDelete.setEnabled(selected);
        binding.buttonCancel.setEnabled(selected);
    }

    private void showPossibleRegulars(boolean show) {
        binding.viewRegularsPossibleList.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.viewRegularsList.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.footer.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns null when nothing is checked or when the checked position is past the list's end,
     * for example position 4 after a search leaves three rows.
     */
    private static RegularVisitorContract selected(ListView list, RegularsAdapter adapter) {
        int position = list.getCheckedItemPosition();
        return position == ListView.INVALID_POSITION || position >= adapter.getCount() ? null : adapter.getItem(position);
    }

    private void edit(String visitorGuid) {
        VisitorScheduleFragment.newInstance(visitorGuid).show(getSupportFragmentManager(), VisitorScheduleFragment.TAG);
    }

    private void addRegular() {
        RegularVisitorContract visitor = selected(binding.lstRegularsPossibleListEvents, mPossibleRegulars);
        if (visitor == null) {
            SnackbarHelper.showWarningSnackbar(binding.getRoot(), getString(R.string.regulars_select));
            return;
        }
        VisitorScheduleContract schedule = new VisitorScheduleContract();
        schedule.realmSet$StartDate(DateHelper.getTodayDate());
        // The new schedule lasts seven days at most, or fewer when the configured maximum is
        // lower: a maximum of 30 gives 7 and a maximum of 3 gives 3.
        int days = Math.min(7, AppData.getInstance().getMobileAppRegularsMaxDurationDays());
        // The end date is today plus that many days, moved to just before midnight so the last day
        // counts in full.
        schedule.realmSet$EndDate(DateHelper.setTimeToJustBeforeMidnight(DateHelper.addDay(DateHelper.getTodayDate(), days)));
        HashMap<String, Object> map = schedule.toMap();
        // The update map is the schedule's fields plus the visitor's stored contact number.
        map.put("VisitorNumber", visitor.realmGet$ContactNumber());
        // Held outside the chain so the editor opens for this visitor once the refresh has stored
        // it as a regular.
        String guid = visitor.realmGet$VisitorGuid();
        // The visitor refresh runs only after the update succeeds, and the lists are redrawn and
        // the editor opened only after that refresh; on failure the possible list stays open with
        // the error shown.
        mDisposables.add(mRepository.update(visitor.realmGet$PersonIdentifier(), guid, map)
                .flatMapCompletable(message -> mRepository.refresh(true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    showPossibleRegulars(false);
                    showLists();
                    edit(guid);
                }, error -> SnackbarHelper.showExceptionSnackbar(binding.getRoot(), error.getMessage())));
    }

    private void removeSchedule() {
        RegularVisitorContract visitor = selected(binding.lstRegularsEvents, mRegulars);
        if (visitor != null) {
            // Only rows of the regulars list get here, and that list queries visitors whose
            // schedule is set, so the schedule's GUID can be read; removal is followed by a
            // refresh, and run shows the removed message.
            run(mScheduleRepository.remove(visitor.realmGet$VisitorSchedule().realmGet$VisitorScheduleGuid())
                    .flatMapCompletable(result -> mRepository.refresh(true)), getString(R.string.schedule_removed));
        }
    }

    /** Filters the lists as a search box's text changes. */
    private class Search implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-querying also clears both lists' checked rows, so a search change always leaves
            // nothing selected.
            showLists();
        }
    }
}
