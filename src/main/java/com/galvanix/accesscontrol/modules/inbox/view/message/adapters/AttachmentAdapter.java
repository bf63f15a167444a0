/*
 * Shows a list of attachments as a RecyclerView of buttons, one per IAttachment, each labelled
 * with the attachment's name, icon and icon tint. onCreateViewHolder inflates the
 * adapter_attachment layout, and onBindViewHolder passes the item at each position to
 * ViewHolder.bind. A click on any button forwards that attachment to the listener set through
 * setOnAttachmentClickListener. Holders read that listener when clicked, so a listener set after
 * binding still takes effect.
 */
package com.galvanix.accesscontrol.modules.inbox.view.message.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.lib.attachments.IAttachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

    //region Properties
    private List<IAttachment> mAttachments;
    /**
     * Read at click time, not at bind time; while it is null, clicks do nothing.
     */
    private IAttachment.OnAttachmentClick mListener;
    //endregion

    public void setOnAttachmentClickListener(IAttachment.OnAttachmentClick listener){
        this.mListener = listener;
    }

    /**
     * Initialize the dataset of the Adapter
     * @param attachments
     */
    public AttachmentAdapter(List<IAttachment> attachments){
        // A null list becomes an empty list, so getItemCount returns 0 instead of throwing. The
        // given list is kept by reference, so later changes to it show only after the caller
        // notifies the adapter.
        if(attachments!=null){
            this.mAttachments = attachments;
        } else {
            this.mAttachments = new ArrayList<>();
        }
    }

    // BEGIN_INCLUDE(recyclerViewSampleViewHolder)
    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private MaterialButton btnAttachment;

        public ViewHolder(View view) {
            super(view);
            // The cast requires the inflated layout's root to be a MaterialButton; any other root
            // throws ClassCastException here.
            btnAttachment = (MaterialButton) view;
        }

        public void bind(IAttachment attachment){

            // The click listener is replaced on each bind because holders are recycled; capturing
            // the attachment here ties the click to the item now shown.
            btnAttachment.setOnClickListener(v -> {
                if(mListener!=null){
                    mListener.onClick(attachment);
                }
            });

            btnAttachment.setText(attachment.getName());
            // If getDrawable fails, for example on an invalid resource id, the icon is cleared so
            // a recycled button does not keep the previous item's icon.
            try {
                btnAttachment.setIcon(btnAttachment.getContext().getDrawable(attachment.getIcon()));
            } catch (Exception e){
                Log.d("AttachmentList","Exception: " + e.toString());
                btnAttachment.setIcon(null);
            }
            btnAttachment.setIconTintResource(attachment.getIconColor());
        }
    }
    // END_INCLUDE(recyclerViewSampleViewHolder)

    // BEGIN_INCLUDE(recyclerViewOnCreateViewHolder)
    // Create new views (invoked by the layout manager)
    @Override
    public AttachmentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_attachment, viewGroup, false);

        return new AttachmentAdapter.ViewHolder(view);
    }
    // END_INCLUDE(recyclerViewOnCreateViewHolder)

    // BEGIN_INCLUDE(recyclerViewOnBindViewHolder)
    @Override
    public void onBindViewHolder(AttachmentAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.bind(mAttachments.get(position));
    }
    // END_INCLUDE(recyclerViewOnBindViewHolder)

    @Override
    public int getItemCount() {
        return mAttachments.size();
    }
}
