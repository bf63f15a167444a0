package com.galvanix.accesscontrol.modules.regulars.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Makes the VisitorScheduleViewModel of one visitor, which starts searching for it at once. */
public class VisitorScheduleViewModelFactory implements ViewModelProvider.Factory {

    private final String mVisitorGuid;

    public VisitorScheduleViewModelFactory(String visitorGuid) {
        mVisitorGuid = visitorGuid;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new VisitorScheduleViewModel(mVisitorGuid);
    }
}
