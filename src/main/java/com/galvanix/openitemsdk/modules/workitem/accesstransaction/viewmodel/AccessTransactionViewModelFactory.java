package com.galvanix.openitemsdk.modules.workitem.accesstransaction.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.openitemsdk.config.OpenItemData;

/**
 * Creates the view model of the transaction in progress (OpenItemData.currentWorkItem), so that the
 * view model and the SDK's session hold the same work item.
 */
public class AccessTransactionViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new AccessTransactionViewModel(OpenItemData.getInstance().currentWorkItem);
    }
}
