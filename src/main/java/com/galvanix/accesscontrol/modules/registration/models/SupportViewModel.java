package com.galvanix.accesscontrol.modules.registration.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.modules.registration.utils.EstateSupportContract;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The support form: its fields, whether the estate was picked from the server's list, the addresses
 * the request also goes to, and the estate search.
 */
public class SupportViewModel extends ViewModel {
    public static final int REQUEST_CODE_SUPPORT_EMAIL = 4601;

    /** True while the estate field holds an estate picked from the server's list. */
    public boolean isEstateValid;
    public Disposable mSearchEstate;
    /** The last estate search and what it found, told to support below the message. */
    public String mFilterMessage = "";

    private final MutableLiveData<String> mMessage = new MutableLiveData<>();
    private final MutableLiveData<String> mSubject = new MutableLiveData<>();
    private final MutableLiveData<String> mUnitStand = new MutableLiveData<>();
    private final MutableLiveData<String> mCellphone = new MutableLiveData<>();
    private final MutableLiveData<String> mEstateComplex = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIncludeLogs = new MutableLiveData<>(false);
    private final MutableLiveData<List<EstateSupportContract>> mAutoCompleteEstates = new MutableLiveData<>();
    private final List<String> mAdditionalEmails = new ArrayList<>();
    private String mContactName;
    private String mFilteredEstate;

    //region Estates
    /** The estates whose name holds the text, from the server. */
    public Single<List<EstateSupportContract>> filterEstates(String filter) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Filter", filter);
        return HttpClientHelper.Post(APIHelper.getBaseUrlWithPathString("Registration/GetEstates"), params).map(result -> {
            if (result.Error != null) {
                throw new Exception(result.getMessage(), result.Error);
            }
            List<EstateSupportContract> estates = new ArrayList<>();
            JSONArray array = result.JSONArrayResult == null ? new JSONArray() : result.JSONArrayResult;
            for (int i = 0; i < array.length(); i++) {
                estates.add(new EstateSupportContract(array.getJSONObject(i).optString("Name"),
                        array.getJSONObject(i).isNull("RegistrationEmail") ? null : array.getJSONObject(i).getString("RegistrationEmail")));
            }
            mFilterMessage = "Estate search: " + filter + " (" + estates.size() + " found)";
            return estates;
        });
    }

    public LiveData<List<EstateSupportContract>> onAutoCompleteEstates() {
        return mAutoCompleteEstates;
    }

    /** An estate picked from the search: the field holds it and it is valid. */
    public void setEstateFromFiltered(String estate) {
        mFilteredEstate = estate;
        isEstateValid = true;
        mEstateComplex.setValue(estate);
    }

    /** Typed text is valid only while it is still the picked estate. */
    public void setEstateComplex(String estate) {
        isEstateValid = estate != null && estate.equals(mFilteredEstate);
        mEstateComplex.setValue(estate);
    }

    public String getEstateComplex() {
        return mEstateComplex.getValue();
    }

    public LiveData<String> getEstateComplexObservable() {
        return mEstateComplex;
    }

    /** The estate's address: it replaces the one before (none: the request goes to support alone). */
    public void setAdditionalEmail(String email) {
        mAdditionalEmails.clear();
        if (email != null && !email.isEmpty()) {
            mAdditionalEmails.add(email);
        }
    }

    public List<String> getAdditionalEmails() {
        return mAdditionalEmails;
    }
    //endregion

    //region Fields
    public String getMessage() {
        return mMessage.getValue();
    }

    public void setMessage(String message) {
        mMessage.setValue(message);
    }

    public LiveData<String> getMessageObservable() {
        return mMessage;
    }

    public String getSubject() {
        return mSubject.getValue();
    }

    public void setSubject(String subject) {
        mSubject.setValue(subject);
    }

    public LiveData<String> getSubjectObservable() {
        return mSubject;
    }

    public String getUnitStand() {
        return mUnitStand.getValue();
    }

    public void setUnitStand(String unitStand) {
        mUnitStand.setValue(unitStand);
    }

    public LiveData<String> getUnitStandObservable() {
        return mUnitStand;
    }

    public String getCellphone() {
        return mCellphone.getValue();
    }

    public void setCellphone(String cellphone) {
        mCellphone.setValue(cellphone);
    }

    public LiveData<String> getCellphoneObservable() {
        return mCellphone;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public void setIncludeLogs(Boolean includeLogs) {
        mIncludeLogs.setValue(includeLogs);
    }

    public LiveData<Boolean> getIncludeLogs() {
        return mIncludeLogs;
    }
    //endregion

    @Override
    protected void onCleared() {
        if (mSearchEstate != null) {
            mSearchEstate.dispose();
        }
    }
}
