/*
 * A full-screen dialog that lists stored identity documents and adds new ones from a typed ID
 * number or a camera barcode scan. The view model's documents LiveData decides which layout shows:
 * with no documents only the typed-number form is offered, otherwise the list and an add button.
 * Both entry paths set the person identifier, call CredentialDocumentStore.store on the shared
 * disposables, and on success ask the view model to reload, which feeds back through the same
 * observer. The scan path first asks for camera permission and relaunches itself once it is
 * granted.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.ClientError;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.SettingIdentityDocumentBinding;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.coms.barcode.contracts.ScanBarcode;
import com.garbezo.openitemcore.lib.coms.barcode.dto.Barcode;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class IdentityDocumentsFragment extends DialogFragment {
    private static final String TAG = "DocumentsFragment";
    /**
     * Created in onCreate before any store call can run, and disposed and nulled in onDestroy,
     * which cancels pending stores and their UI callbacks.
     */
    private CompositeDisposable disposables;
    /**
     * Assigned in onCreateView, after onCreate has registered the observer, which is why the
     * callbacks check it for null.
     */
    private SettingIdentityDocumentBinding binding;
    private DocumentsViewModel viewModel;
    private DocumentsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
        disposables = new CompositeDisposable();
        viewModel = new ViewModelProvider(this).get(DocumentsViewModel.class);
        // The observer is bound to the fragment's lifecycle, not the view's, so it can outlive a
        // single view.
        viewModel.documents.observe(this, results -> {
            if(binding != null){
                // Any result hides the loading indicator; when it carries an exception nothing
                // else changes and the layouts stay as they were.
                binding.loading.setVisibility(View.GONE);
                if(results.getException() == null){
                    if(results.getDocuments().size() > 0){
                        binding.noDocumentsLayout.setVisibility(View.GONE);
                        binding.additionalDocumentsLayout.setVisibility(View.VISIBLE);
                        binding.addDocument.setVisibility(View.VISIBLE);
                        // Each delivery builds a new adapter, replacing the whole list rather than
                        // updating it.
                        adapter = new DocumentsAdapter(results.getDocuments());
                        binding.rvDocuments.setAdapter(adapter);
                    }else {
                        binding.noDocumentsLayout.setVisibility(View.VISIBLE);
                        binding.additionalDocumentsLayout.setVisibility(View.GONE);
                        binding.addDocument.setVisibility(View.GONE);
                        // The submit handler is attached only for an empty result; a later empty
                        // result sets it again, replacing the previous listener.
                        binding.btnSubmit.setOnClickListener(view -> {
                            if(binding != null) {
                                // The text must be non-empty and pass isValidSAID before
                                // GetCredential is tried; a null credential from a valid-looking
                                // number gets its own message below.
                                if (!StringHelper.isNullOrEmpty(binding.etIDNumber.getText().toString()) &&
                                        StringHelper.isValidSAID(binding.etIDNumber.getText().toString())) {
                                    CredentialBase credential = StringHelper.GetCredential(binding.etIDNumber.getText().toString());
                                    if (credential != null) {
                                        // The identifier is set before the server call, so it
                                        // stays set even if the store later fails.
                                        AppData.getInstance().setPersonIdentifier(credential.PersonIdentificationNumber);
                                        // Null document and image mean the local record holds only
                                        // the credential fields. Completion is delayed 500 ms and
                                        // moved to the main thread because the callbacks touch
                                        // views; doAfterTerminate puts the scan button back after
                                        // success or failure.
                                        disposables.add(CredentialDocumentStore.store(credential, null, null).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(() -> {
                                            binding.btnScan.setVisibility(View.VISIBLE);
                                            binding.processing.setVisibility(View.GONE);
                                        }).doOnSubscribe(subs -> {

                                        }).subscribe(() -> {
                                            if(binding != null){
                                                SnackbarHelper.showSuccessSnackbar(binding.getRoot(), "ID Number Saved Successfully", Snackbar.LENGTH_LONG);
                                            }
                                            // Reloading sends a non-empty result through the
                                            // observer, which switches the screen from the form to
                                            // the list.
                                            if(viewModel != null)
                                                viewModel.getDocuments();
                                        }, error -> {
                                            // For a Volley ClientError the network response is
                                            // logged, since it carries the server's reply.
                                            if(error instanceof ClientError){
                                                Log.d(TAG, "Exception: " + ((ClientError) error).networkResponse);
                                            }else {
                                                Log.d(TAG, "Exception: " + error.toString() + " " + error.getMessage() + " " + error.getCause());
                                            }
                                            // Every failure is recorded, whatever its type, before
                                            // the user sees the message.
                                            Crashlytics.getInstance().recordException(error);
                                            if(binding != null){
                                                SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Failed to save ID Number. Please try again.", Snackbar.LENGTH_LONG);
                                            }
                                        }));
                                    } else {
                                        if(binding != null){
                                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Invalid ID Number. Please try again.", Snackbar.LENGTH_LONG);
                                        }
                                    }
                                } else {
                                    // Reached for both empty input and input that fails
                                    // validation.
                                    SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Invalid ID Number", Snackbar.LENGTH_LONG);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the dialog adds the returned root itself.
        binding = SettingIdentityDocumentBinding.inflate(inflater ,container, false);
        bind();
        return binding.getRoot();
    }

    private void bind() {
        if(binding != null){
            // Both the scan button and the add button lead to the same permission-checked scan.
            binding.rvDocuments.setLayoutManager(new LinearLayoutManager(getActivity()));
            binding.btnScan.setOnClickListener((view) -> {
                scan();
            });
            binding.btnBack.setOnClickListener((view) -> {
               dismiss();
            });
            binding.addDocument.setOnClickListener((view) -> {
                scan();
            });
        }
    }

    private void scan(){
        // Without camera permission the request launcher runs instead; when it is granted it calls
        // scan again, which then starts the scanner.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanBarcodeLauncher.launch(this);
        } else {
            requestPermissionLauncher.launch(
                    Manifest.permission.CAMERA);
        }
    }

    /**
     * Registered as a field initializer so registration happens while the fragment is being built,
     * before it is created, as the Activity Result API requires. A null result changes nothing on
     * screen.
     */
    ActivityResultLauncher<Fragment> scanBarcodeLauncher = registerForActivityResult(new ScanBarcode(), new ActivityResultCallback<Barcode>() {
        @Override
        public void onActivityResult(Barcode result) {
            if(result != null) {
                CredentialBase credential = StringHelper.GetCredential(result.getData());
                // The image is converted before the credential is checked, so this work also
                // happens for scans that turn out unreadable.
                String imageBase64 = ImageHelper.convertToBase64(result.getBarcodeImagePath(), 480f);
                // The scan button is swapped for the progress view until the store terminates or
                // the scan is found invalid.
                binding.btnScan.setVisibility(View.GONE);
                binding.processing.setVisibility(View.VISIBLE);
                if (credential != null) {
                    AppData.getInstance().setPersonIdentifier(credential.PersonIdentificationNumber);
                    // The raw barcode text is saved as the document and the Base64 image is saved
                    // with it; otherwise this chain matches the typed-number path.
                    disposables.add(CredentialDocumentStore.store(credential, result.getData(), imageBase64).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(() -> {
                        binding.btnScan.setVisibility(View.VISIBLE);
                        binding.processing.setVisibility(View.GONE);
                    }).doOnSubscribe(disposable -> {

                    }).subscribe(() -> {
                        if (binding != null) {
                            SnackbarHelper.showSuccessSnackbar(binding.getRoot(), "Document Saved Successfully", Snackbar.LENGTH_LONG);
                        }
                        if (viewModel != null)
                            viewModel.getDocuments();
                    }, error -> {
                        if (error instanceof ClientError) {
                            Log.d(TAG, "Exception: " + ((ClientError) error).networkResponse);
                        } else {
                            Log.d(TAG, "Exception: " + error.toString() + " " + error.getMessage() + " " + error.getCause());
                        }
                        Crashlytics.getInstance().recordException(error);
                        if (binding != null) {
                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Failed to Save Document. Please try again.", Snackbar.LENGTH_LONG);
                        }
                    }));
                } else {
                    // Nothing is stored for an unreadable scan, so the scan button comes back.
                    binding.btnScan.setVisibility(View.VISIBLE);
                    binding.processing.setVisibility(View.GONE);
                    if (binding != null) {
                        SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Invalid Document. Please try again.", Snackbar.LENGTH_LONG);
                    }
                }
            }
        }
    });

    /**
     * On denial only a snackbar is shown; on grant scan runs again and now passes the permission
     * check.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            scan();
        } else {
            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Camera Permission Required to Scan Documents");
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels any store still running, so its callbacks will not touch the view
        // after the fragment is gone.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
    }
}
