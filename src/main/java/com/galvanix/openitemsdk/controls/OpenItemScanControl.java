package com.galvanix.openitemsdk.controls;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.PhotoHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.IPhotoDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.UserContract;

import java.io.ByteArrayOutputStream;

/**
 * The base of the scan controls of a transaction: a row with the item scanned (its photo, a label,
 * its value, its expiry and an indicator that is lit while the scan is not valid) and a button that
 * takes a photo with the camera. A subclass inflates its layout in init and binds it in
 * initAfterInflate. The photo taken comes back to the activity's onActivityResult with
 * REQUEST_CODE_PHOTO, which hands it to onPhotoTaken.
 */
public class OpenItemScanControl extends LinearLayout {

    public static final int REQUEST_CODE_PHOTO = 0x5C01;

    /** A setting that may be left unset. */
    protected static class OptionalSetting {
        private Boolean mValue;

        public boolean hasValue() {
            return mValue != null;
        }
    }

    protected boolean showPhoto = true;
    protected boolean photoRequired = false;
    protected boolean photoTaken = false;
    protected boolean isGenericImage = false;
    protected boolean requirePhotoCaption = false;
    protected boolean isDisabled = false;
    protected final OptionalSetting showPhotoOCR = new OptionalSetting();
    protected String photoUrl;
    protected String photoBase64Image = "";

    protected View self;
    protected ImageView iv_scan;
    protected ImageView button_photo;
    protected TextView tvValue;
    protected TextView tvValueLabel;
    protected TextView tv_expiry;
    protected View tvValueValid;

    private IDisplayItem mDisplayItem;

    public OpenItemScanControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        self = this;
        setOrientation(HORIZONTAL);
    }

    protected void init(Context context) {
        initAfterInflate();
    }

    public void initAfterInflate() {
        iv_scan = findViewById(R.id.iv_scan);
        button_photo = findViewById(R.id.button_photo);
        tvValue = findViewById(R.id.tvValue);
        tvValueLabel = findViewById(R.id.tvValueLabel);
        tv_expiry = findViewById(R.id.tv_expiry);
        tvValueValid = findViewById(R.id.tvValueValid);
        if (iv_scan != null) {
            iv_scan.setVisibility(showPhoto ? View.VISIBLE : View.GONE);
        }
        if (button_photo != null) {
            button_photo.setVisibility(showPhoto ? View.VISIBLE : View.GONE);
            button_photo.setOnClickListener(v -> onButtonPhotoPressed());
        }
    }

    public IDisplayItem getDisplayItem() {
        return mDisplayItem;
    }

    /**
     * Shows the item scanned: its text, the expiry of a user, and its photo (its image, else the one
     * at its URL) unless a photo was taken.
     */
    public void setDisplayItem(IDisplayItem item) {
        mDisplayItem = item;
        if (tvValue != null) {
            tvValue.setText(item == null ? "" : item._displaySelect());
        }
        if (tv_expiry != null) {
            if (item instanceof UserContract && ((UserContract) item).hasExpiryDate()) {
                UserContract user = (UserContract) item;
                boolean expired = user.isExpired();
                tv_expiry.setText(getContext().getString(expired ? R.string.scan_expired : R.string.scan_valid_until, user.getExpiryDateString()));
                tv_expiry.setBackgroundColor(getResources().getColor(expired ? R.color.scan_expired : R.color.colorPrimaryGreen));
                tv_expiry.setVisibility(View.VISIBLE);
            } else {
                tv_expiry.setVisibility(View.GONE);
            }
        }
        if (showPhoto && !photoTaken && item instanceof IPhotoDisplayItem) {
            IPhotoDisplayItem photoItem = (IPhotoDisplayItem) item;
            if (photoItem.hasImage() && photoItem.getImage() != null && photoItem.getImage().length > 0) {
                setPhotoBytes(photoItem.getImage());
            } else if (!StringHelper.isNullOrEmpty(photoItem.getPhotoUrl())) {
                photoUrl = photoItem.getPhotoUrl();
                loadPhotoWithGlide(photoUrl);
            }
        }
        isValid();
    }

    public void setPhotoBase64(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        setPhotoBytes(bytes);
    }

    protected void loadPhotoWithGlide(String photoUrl) {
        this.photoUrl = photoUrl;
        if (iv_scan != null) {
            Glide.with(getContext()).load(photoUrl).into(iv_scan);
        }
    }

    public void setPhotoBytes(byte[] bytes) {
        PhotoHelper.loadImageBytes(iv_scan, bytes);
        photoBase64Image = bytes == null ? "" : Base64.encodeToString(bytes, Base64.DEFAULT);
        isValid();
    }

    /** The photo that the camera took for this control. */
    public void onPhotoTaken(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        photoTaken = true;
        isGenericImage = false;
        setPhotoBytes(stream.toByteArray());
    }

    /** The photo shown, Base64; "" when none. */
    public String getPhotoBase64() {
        return photoBase64Image;
    }

    public String getValidationMessage() {
        return getContext().getString(R.string.scan_required);
    }

    /** Valid once an item was scanned; the indicator is lit while not. */
    public boolean isValid() {
        boolean valid = mDisplayItem != null;
        if (tvValueValid != null) {
            tvValueValid.setEnabled(!valid);
        }
        return valid;
    }

    /** Takes a photo with the camera, unless photo capture was disabled. */
    protected void onButtonPhotoPressed() {
        Activity activity = getActivity();
        if (isDisabled || activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_PHOTO);
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
