/*
 * Shows one person inside the scan control and decides whether that person's capture is complete,
 * including any tag barcode, fingerprint, facial enrollment, facial verification and attendance. A
 * photo arrives in one of two ways: as a URL through loadPhotoWithGlide, or as bytes through
 * setPhotoBytes. Both paths decode the image into iv_scan and hash it to spot the generic
 * placeholder. They can then enroll the face through the facial SDK and pass the bitmap to the
 * GlideListener. The setters update fields and views, and several then call isValid, which folds
 * every requirement flag into one result and mirrors it into tvValueValid. Set the requirement
 * flags before the data arrives, because the load callbacks read them only when the image is
 * ready.
 */
package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.PhotoHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.FacialResult;
import com.galvanix.openitemsdk.helpers.communication.IPhotoDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.PlannedEventPersonContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorContract;
import com.galvanix.openitemsdk.helpers.fingerprints.FingerEventType;
import com.garbezo.openitem_facial_sdk.OpenItemFacialSDK;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;

public class OpenItemScanPersonControl extends OpenItemScanControl {

	protected boolean isTagRequired = false;
	protected boolean isFingerprintRequired = false;
	/**
	 * Set only by setFingerprintStatus, and read by isValid while a fingerprint is required.
	 */
	protected boolean isFingerValid = false;
	protected boolean isFacialEnrollmentRequired = false;
	protected boolean isFacialVerificationRequired = false;
	/**
	 * When true, every loaded photo that is not the placeholder is enrolled under the display
	 * item's id.
	 */
	protected boolean shouldEnrollForFacialIdentification = false;
	/**
	 * Set to true only by a successful enrollment callback, and never set back to false in this
	 * class.
	 */
	private boolean isEnrolledForFacialIdentification = false;
	private boolean isPinRequired = false;
	/**
	 * Kept so that a photo which finishes loading later can apply the same result again through
	 * setFacialVerificationResult.
	 */
	protected FacialResult facialVerificationResult;

	/**
	 * When true, isValid needs a display item with a non-empty _displaySelect, and the photo
	 * button shows an alert until one exists.
	 */
	public boolean requirePersonIdentity = false;

	protected View tag_container;
	protected TextView tv_tag;
	protected View fp_container;
	protected TextView tv_fingerprint;
	protected ImageView fp_image;
	protected VisitorContract visitorContract;
	/**
	 * Filled from the loaded bitmap when verification is required, or through setFacialTemplate;
	 * isValid needs it non-empty while facial enrollment is required.
	 */
	protected String facialTemplateBase64;
	protected String CaseId;
	protected Date DateTimeAttended;

	public VisitorContract getVisitorContract() {
		return visitorContract;
	}

	public boolean isEnrolledForFacialIdentification() {
		return isEnrolledForFacialIdentification;
	}

	public boolean isFacialVerificationRequired() {
		return isFacialVerificationRequired;
	}

	public FacialResult getFacialRecognitionResult() {
		return facialVerificationResult;
	}

	/**
	 * Holds the enrollment subscriptions; it is created in onViewAdded and disposed in
	 * onViewRemoved.
	 */
	private CompositeDisposable mDisposable;

	@Override
	public void onViewAdded(View view) {
		super.onViewAdded(view);
		mDisposable = new CompositeDisposable();
	}

	@Override
	public void onViewRemoved(View view) {
		super.onViewRemoved(view);
		// Disposing cancels any pending enrollment, so its callback no longer sets the enrolled
		// flag. Setting the field to null makes the load callbacks skip enrollment until
		// onViewAdded runs again.
		if (mDisposable != null && !mDisposable.isDisposed()) {
			mDisposable.dispose();
			mDisposable = null;
		}
	}

	/**
	 * Cache only: getTagBarcode overwrites it with the display item's barcode whenever the item
	 * carries one.
	 */
	protected String tagBarcode = "";

	public OpenItemScanPersonControl(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// showPhoto defaults to true when the attribute is missing; the TypedArray is recycled
		// once read, and only then is the layout inflated.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OpenItemScanControl, 0, 0);
		showPhoto = a.getBoolean(R.styleable.OpenItemScanControl_showPhoto, true);
		a.recycle();
		init(context);
	}

	@Override
	protected void loadPhotoWithGlide(final String photoUrl) {
		// The check runs here and again inside the delayed runnable, because the activity may
		// start finishing during the 500 ms wait.
		if (iv_scan == null || UIHelper.isFinishingOrNull(iv_scan.getContext())) {
			return;
		}

		iv_scan.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (iv_scan == null || UIHelper.isFinishingOrNull(iv_scan.getContext())) {
					return;
				}

                // The spinner fills iv_scan as a placeholder until Glide delivers the image.
                CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(iv_scan.getContext());
                circularProgressDrawable.setStrokeWidth(5f);
                circularProgressDrawable.setCenterRadius(30f);
                circularProgressDrawable.start();

				DrawableRequestBuilder<String> request = Glide.with(iv_scan.getContext())
						.load(OpenItemScanPersonControl.this.photoUrl)
						.placeholder(circularProgressDrawable)
						.listener(new RequestListener<String, GlideDrawable>() {

							@Override
							public boolean onException(final Exception e, final String model, final Target<GlideDrawable> target, final boolean isFirstResource) {
								// On a failed load, setPhotoBytes(null) clears the image, empties
								// photoBase64Image, shows the photo button and checks validity
								// again; returning false leaves Glide's own error handling in
								// place.
								if (e != null) {
									setPhotoBytes(null);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(final GlideDrawable resource, final String model, final Target<GlideDrawable> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
								if (resource != null) {
									try {
										// If the drawable does not wrap a bitmap, the cast throws,
										// and the catch below hands the exception to
										// ExceptionHelper.
										Bitmap bitmap = ((GlideBitmapDrawable) resource.getCurrent()).getBitmap();
										ByteArrayOutputStream stream = new ByteArrayOutputStream();
										// PNG is lossless, so the quality value has no effect; the
										// same pixels give the same bytes and so the same hash. A
										// match flags the placeholder, which makes isValid fail
										// while a photo is required; any other image hides the
										// photo button.
										bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
										byte[] byteArray = stream.toByteArray();
										int hash = Arrays.hashCode(byteArray);
										// Hash of the generic placeholder image
										if (hash == 835592532) {
											isGenericImage = true;
										} else {
											if (button_photo != null) {
												button_photo.setVisibility(View.GONE);
											}
										}
										// A facial result that came before this load sets the photo button again.
										if (facialVerificationResult != null) {
											setFacialVerificationResult(facialVerificationResult);
										}

										// Enrollment is skipped for the placeholder, when no
										// display item exists, or after the view was removed. A
										// failure is only logged and leaves the enrolled flag
										// unchanged.
										if (!isGenericImage && shouldEnrollForFacialIdentification && getDisplayItem() != null) {

                                            Log.d("LoadEmbedding", "Loading Embedding {" + getDisplayItem()._id() + "}");

                                            String id = getDisplayItem()._id();
                                            if (mDisposable != null) {
                                                mDisposable.add(OpenItemFacialSDK.Enroll(iv_scan.getContext(), id, bitmap)
                                                        .subscribe(() -> isEnrolledForFacialIdentification = true,
                                                                e -> Log.d("FacialEnrollment", "Exception: " + e.toString())
                                                        )
                                                );

                                            }
                                        }

										// The Base64 template is stored and the listener is called
										// straight from this callback, whereas setPhotoBytes
										// delays the listener call by 500 ms.
										if (!isGenericImage && isFacialVerificationRequired && getDisplayItem() != null && mListener != null) {
											facialTemplateBase64 = PhotoHelper.bitmapToBase64(bitmap);
											mListener.onResourceLoad(OpenItemScanPersonControl.this, getDisplayItem()._id(), bitmap);
										}
									} catch (Exception ex) {
										ExceptionHelper.handleException(getContext(), ex);
									}
								}
								// Returning false lets Glide still place the resource into
								// iv_scan.
								return false;
							}
						});

				request.into(iv_scan);
			}
		}, 500);

	}

	@Override
	public void setPhotoBytes(byte[] bytes) {

		// The bytes are shown at once through PhotoHelper and then decoded again by Glide as a
		// bitmap, which is needed for the placeholder hash, enrollment and verification.
		if (bytes != null) {
			PhotoHelper.loadImageBytes(iv_scan, bytes);
			Glide.with(iv_scan.getContext()).load(bytes).asBitmap().listener(new RequestListener<byte[], Bitmap>() {
				@Override
				public boolean onException(final Exception e, final byte[] model, final Target<Bitmap> target, final boolean isFirstResource) {
					// A decode failure falls back to the null branch, so the control ends up with
					// no photo and a visible photo button.
					setPhotoBytes(null);
					return false;
				}

				@Override
				public boolean onResourceReady(final Bitmap resource, final byte[] model, final Target<Bitmap> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
					if (resource != null) {
						try {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							resource.compress(Bitmap.CompressFormat.PNG, 50, stream);
							byte[] byteArray = stream.toByteArray();
							int hash = Arrays.hashCode(byteArray);
									// Hash of the generic placeholder image
									if (hash == 835592532) {
										isGenericImage = true;
									} else {
										if (button_photo != null) {
											button_photo.setVisibility(View.GONE);
										}
									}

									// Same enrollment rule as the URL path: not for the
									// placeholder, only with a display item and a live disposable.
									if (!isGenericImage && shouldEnrollForFacialIdentification && getDisplayItem() != null) {

                                        Log.d("LoadEmbedding", "Loading Embedding {" + getDisplayItem()._id() + "}");

                                        String id = getDisplayItem()._id();
                                        if (mDisposable != null) {
                                            mDisposable.add(OpenItemFacialSDK.Enroll(iv_scan.getContext(), id, resource)
                                                    .subscribe(() -> isEnrolledForFacialIdentification = true,
                                                            e -> Log.d("FacialEnrollment", "Exception: " + e.toString())
                                                    )
                                            );

                                        }
                                    }

									if (!isGenericImage && isFacialVerificationRequired && getDisplayItem() != null && mListener != null) {
										facialTemplateBase64 = PhotoHelper.bitmapToBase64(resource);
										// The listener call is posted 500 ms later on the view's
										// handler, and the Base64 template is stored right away.
										getHandler().postDelayed(() -> mListener.onResourceLoad(OpenItemScanPersonControl.this, getDisplayItem()._id(), resource), 500);
								}
							} catch (Exception ex) {
								ExceptionHelper.handleException(getContext(), ex);
							}
						}
						return false;
					}
				}).into(iv_scan);
				// photoBase64Image keeps the caller's original bytes, not the PNG made for
				// hashing. The photo button is hidden unless showPhotoOCR has a value.
				photoBase64Image = Base64.encodeToString(bytes, Base64.DEFAULT);
				if (button_photo != null && !showPhotoOCR.hasValue()) {
					button_photo.setVisibility(View.GONE);
				}
		} else {
			// With no bytes, the image and the Base64 string are cleared and the photo button is
			// shown so that a photo can be taken.
			PhotoHelper.loadImageBytes(iv_scan, null);
			photoBase64Image = "";
			button_photo.setVisibility(View.VISIBLE);
		}

		// The result is discarded; the call is made so that tvValueValid shows the new state.
		isValid();
	}

	public void setVisitorContract(VisitorContract contract) {

		// A null contract keeps the earlier one, but validity is still checked again.
		if (contract != null) {
			visitorContract = contract;
		}

		// The name is shown only when VisitorName is non-empty. The contract's facial image is
		// loaded only if no photo was taken, so a captured photo is never replaced.
		if (contract != null && !StringHelper.isNullOrEmpty(contract.VisitorName)) {
			tvValue.setText(contract.getDisplayName());

			if (!StringHelper.isNullOrEmpty(contract.FacialImage) && !photoTaken) {
				setPhotoBase64(contract.FacialImage);
			}
		}

		isValid();
	}

	public void addPersonCaseId(final String caseId) {
		CaseId = caseId;

		if (tv_expiry != null) {
			// The PIN that StringHelper derives from the case id appears in tv_expiry on a green
			// background. CaseId is stored even when that view is missing.
			tv_expiry.setText("PIN: " + StringHelper.getPINfromCaseId(caseId));
			tv_expiry.setVisibility(View.VISIBLE);
			tv_expiry.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimaryGreen));
		}

		isValid();
	}

	public String getCaseId() {
		return CaseId;
	}

	@Override
	public String getValidationMessage() {
		// For example, a label reading "Scan ID" gives "Please Scan ID"; an empty or missing label
		// falls back to the parent's message.
		if (tvValueLabel != null && !TextUtils.isEmpty(tvValueLabel.getText())) {
			return "Please " + tvValueLabel.getText().toString();
		} else {
			return super.getValidationMessage();
		}
	}

	public Date getDateTimeAttended() {
		return DateTimeAttended;
	}

	public String getTagBarcode() {
		// A CredentialBase or VisitorContract item supplies the barcode and overwrites the cache.
		// For any other item, or no item, the last value set is returned.
		if (getDisplayItem() != null) {
			if (getDisplayItem() instanceof CredentialBase) {
				tagBarcode = ((CredentialBase) getDisplayItem()).TagBarcode;
			} else if (getDisplayItem() instanceof VisitorContract) {
				tagBarcode = ((VisitorContract) getDisplayItem()).TagBarcode;
			}
		}
		return tagBarcode;
	}

	public void markAsPresent(final Date date) {
		DateTimeAttended = date;
		// The date is copied into a PlannedEventPersonContract because isValid reads attendance
		// from that item, not from this control's field.
		if (getDisplayItem() instanceof PlannedEventPersonContract) {
			((PlannedEventPersonContract) getDisplayItem()).DateTimeAttended = date;
		}
	}

	public void setFacialVerificationResult(final FacialResult results) {

		facialVerificationResult = results;

		// results must not be null. Any code other than 5013 or 5017 shows the photo button again
		// and drops the caption requirement so the photo can be retaken; those two codes are the
		// only ones isValid accepts.
		if (facialVerificationResult.ResultCode != 5013 && facialVerificationResult.ResultCode != 5017) {
			if (button_photo != null) {
				requirePhotoCaption = false;
				button_photo.setVisibility(View.VISIBLE);
			}
		}
		isValid();
	}

	public void shouldEnrollForFacialIdentification(final boolean shouldEnroll) {
		shouldEnrollForFacialIdentification = shouldEnroll;
	}

	public void setTagBarcode(String tagBarcode) {
		this.tagBarcode = tagBarcode;

		// The barcode is written into the credential item and the visitor contract, so
		// getTagBarcode and the caller's objects all read the same value.
		if(getDisplayItem() instanceof CredentialBase) {
			((CredentialBase)getDisplayItem()).TagBarcode = tagBarcode;
		}

		if (visitorContract != null) {
			visitorContract.TagBarcode = tagBarcode;
		}

		// When a tag is required, the hint shows the barcode, or "Tag required" if it is empty;
		// validity is checked again only when a barcode is present.
		if (!isTagRequired()) {
			tag_container.setVisibility(View.GONE);
		} else {
			tag_container.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(tagBarcode)) {
				tv_tag.setHint("Tag required");
			} else {
				tv_tag.setHint(tagBarcode);
				isValid();
			}
		}
	}

	public String getFacialTemplate() {
		return facialTemplateBase64;
	}

	public void setFacialTemplate(final String facialTemplate) {
		facialTemplateBase64 = facialTemplate;
	}

	@Override
	public boolean isValid() {

		boolean valid = true;

		// With an IPhotoDisplayItem, the step fails only if the item has no image, no photo was
		// taken and the visitor has no FacialImage. With no item, it needs a contract or a taken
		// photo. An item of any other type passes this step.
		if (showPhoto && photoRequired) {
			if (getDisplayItem() instanceof IPhotoDisplayItem) {
				if (!((IPhotoDisplayItem) getDisplayItem()).hasImage() && !photoTaken && (visitorContract == null || visitorContract.FacialImage == null)) {
					valid = false;
				}
			} else if (getDisplayItem() == null && visitorContract == null && !photoTaken) {
				valid = false;
			}

			// The placeholder image always fails, whatever the photo sources above said.
			if (isGenericImage) {
				valid = false;
			}
		} else {
			// Without a required photo, any one of display item, visitor contract or taken photo
			// is enough; if all three are missing the result is false.
			valid = (getDisplayItem() != null || visitorContract != null || photoTaken);
		}

		// Each later check runs only while valid is still true, so the first failing requirement
		// decides. For example, verification is required and the result code is 5013, so this step
		// passes.
		if (valid && isFacialVerificationRequired) {
			valid = facialVerificationResult != null && (facialVerificationResult.ResultCode == 5013 || facialVerificationResult.ResultCode == 5017);
		}

		if (valid && requirePersonIdentity) {
			valid = (getDisplayItem() != null && !StringHelper.isNullOrEmpty(getDisplayItem()._displaySelect()));
		}

		if (valid && isFacialEnrollmentRequired) {
			valid = !StringHelper.isNullOrEmpty(facialTemplateBase64);
		}

		if (valid && isFingerprintRequired) {
			valid = isFingerValid;
		}

		if (valid && isTagRequired()) {
			valid = !StringHelper.isNullOrEmpty(getTagBarcode());
		}

		// A planned-event person stays invalid until markAsPresent has stored an attendance date.
		if (valid && getDisplayItem() instanceof PlannedEventPersonContract) {
			valid = ((PlannedEventPersonContract) getDisplayItem()).DateTimeAttended != null;
		}

		// tvValueValid is enabled while the capture is incomplete and disabled once every check
		// passes.
		if (tvValueValid != null) {
			tvValueValid.setEnabled(!valid);
		}

		return valid;
	}

	@Override
	protected void onButtonPhotoPressed() {
		// While identity is required and nothing has been scanned, an alert asks for an ID
		// document instead of starting photo capture.
		if (requirePersonIdentity && getDisplayItem() == null) {
			DialogHelper.showAlertDialog(
					self.getContext(),
					getResources().getString(R.string.validation),
					getResources().getString(R.string.scan_id_doc)
			);
		} else {
			super.onButtonPhotoPressed();
		}
	}

	@Override
	protected void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.openitem_scan_person, this, true);
		initAfterInflate();
	}

	private ProgressBar pbloader;
	private LinearLayout lDescription;

	public void showAsyncLoader() {
		if (pbloader != null && lDescription != null) {
			pbloader.setVisibility(View.VISIBLE);
			lDescription.setVisibility(View.GONE);
		}
	}

	public void hideAsyncLoader() {
		if (pbloader != null && lDescription != null) {
			pbloader.setVisibility(View.GONE);
			lDescription.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initAfterInflate() {
		super.initAfterInflate();

		// The default scan image is loaded only when the view has a parent and is not in the
		// layout editor; a failed load is ignored.
		if (iv_scan != null && !isInEditMode() && getParent() != null) {
			try {
				Glide.with(iv_scan.getContext()).load(R.drawable.scan_identity).into(iv_scan);
			} catch (Exception e) {
			}
		}
		pbloader = findViewById(R.id.pbAsyncLoader);
		lDescription = findViewById(R.id.description_container);

		tv_tag = findViewById(R.id.tv_tag);
		tag_container = findViewById(R.id.tag_container);
		if (tag_container != null) {
			// When this runs from the constructor, the requirement flags are still false, so these
			// containers start hidden until their setters change them.
			tag_container.setVisibility(isTagRequired() ? View.VISIBLE : View.GONE);
		}

		tv_fingerprint = findViewById(R.id.tv_fingerprint);
		fp_container = findViewById(R.id.fp_container);
		if (fp_container != null) {
			fp_container.setVisibility(isFingerprintRequired() ? View.VISIBLE : View.GONE);
		}
		fp_image = findViewById(R.id.fp_image);

		View facial_enroll_container = findViewById(R.id.facial_enroll_container);

		if (facial_enroll_container != null) {
			facial_enroll_container.setVisibility(isFacialEnrollmentRequired ? View.VISIBLE : View.GONE);
		}

		isValid();
	}

	public boolean setFingerprintStatus(final FingerEventType data) {
		// Nothing changes and false is returned until both fingerprint views are bound.
		if (tv_fingerprint != null && fp_container != null) {
			if (!isFingerprintRequired()) {
				fp_container.setVisibility(View.GONE);
				fp_image.setImageResource(R.drawable.fingerprint_black);
				return false;
			} else {
				fp_container.setVisibility(View.VISIBLE);
				// A validated or matched finger sets the flag, and an invalid finger clears it.
				// Processing and no-finger events change only the icon, so an earlier match stays
				// valid.
				if (data == FingerEventType.FINGER_VALIDATED || data == FingerEventType.FINGER_MATCHED) {
					isFingerValid = true;
					fp_image.setImageResource(R.drawable.fingerprint);
				} else if (data == FingerEventType.INVALID_FINGER) {
					fp_image.setImageResource(R.drawable.fingerprint);
					fp_container.setVisibility(View.VISIBLE);
					isFingerValid = false;
					fp_image.setImageResource(R.drawable.fingerprint_red);
				} else if (data == FingerEventType.FINGER_PROCESSING) {
					fp_container.setVisibility(View.VISIBLE);
					fp_image.setImageResource(R.drawable.fingerprint_black);
				} else if (data == FingerEventType.NO_FINGER) {
					fp_image.setImageResource(R.drawable.fingerprint_red);
				}

				// Returns the flag as it stands after this event, which isValid also reads.
				return isFingerValid;
			}
		}
		return false;
	}

	public boolean isTagRequired() {
		return isTagRequired;
	}

	public boolean isFingerprintRequired() {
		return isFingerprintRequired;
	}

	public void setTagRequired(boolean isTagRequired) {
		// Only the flag changes; the tag container's visibility is updated on the next
		// setTagBarcode or layout binding.
		this.isTagRequired = isTagRequired;
	}

	public void setFacialEnrollmentRequired(final boolean isFacialEnrollmentRequired) {
		this.isFacialEnrollmentRequired = isFacialEnrollmentRequired;

		if (button_photo != null && isFacialEnrollmentRequired) {
			// Posted to the view's queue, where the photo button becomes visible and shows the
			// facial recognition icon; turning the flag off does not hide the button.
			post(() -> {
				if (button_photo != null) {
					button_photo.setVisibility(View.VISIBLE);
					Glide.with(getContext()).load(R.drawable.facial_recognition).into(button_photo);
				}
			});
		}

		View facial_enroll_container = findViewById(R.id.facial_enroll_container);
		if (facial_enroll_container != null) {
			facial_enroll_container.setVisibility(this.isFacialEnrollmentRequired ? View.VISIBLE : View.GONE);
		}
	}

	public interface GlideListener {
		/**
		 * Receives the control, the display item id and the decoded bitmap once a photo other than
		 * the placeholder loads while verification is required.
		 */
		void onResourceLoad(OpenItemScanControl scanControl, String DisplayId, Bitmap resource);
	}

	private GlideListener mListener;

	public void setFacialVerificationRequired(final boolean isFacialVerificationRequired, final GlideListener listener) {
		// The flag and the listener are set together. With a null listener, no template is stored
		// and no callback is made, while isValid still waits for an accepted result.
		this.isFacialVerificationRequired = isFacialVerificationRequired;
		this.mListener = listener;
	}

	public void disablePhotoCapture() {
		isDisabled = true;
	}

	public void setFingerprintRequired(boolean isFingerprintRequired) {
		this.isFingerprintRequired = isFingerprintRequired;

		// The icon goes back to black, but isFingerValid keeps its last value.
		if (fp_container != null) {
			fp_container.setVisibility(isFingerprintRequired ? View.VISIBLE : View.GONE);
			fp_image.setImageResource(R.drawable.fingerprint_black);
		}
	}

	public void setCaseRequired(boolean isPinRequired) {
		this.isPinRequired = isPinRequired;
	}

}
