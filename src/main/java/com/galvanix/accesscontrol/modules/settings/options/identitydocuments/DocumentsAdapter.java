/*
 * Binds a list of identity documents to rows that show the document type, the document ID as its
 * number, and the photo decoded from Base64. The list is given at construction and is never
 * changed by the adapter. Every row is first set to the placeholder image, and the photo replaces
 * it only when one is stored.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.communication.DocumentContract;

import java.util.List;

/** The stored identity documents: type, number and the scanned photo when there is one. */
public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {
    /**
     * The caller's list is kept as a reference, so any change to it needs a notify call before the
     * rows show it.
     */
    private final List<DocumentContract> documents;

    public DocumentsAdapter(List<DocumentContract> documents) {
        this.documents = documents;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_identity_document, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DocumentContract document = documents.get(position);
        holder.tvType.setText(document.realmGet$DocumentType());
        holder.tvNumber.setText(document.realmGet$ID());
        // Set before the check because view holders are reused; without it, a document with no
        // photo would show the previous row's image.
        holder.ivPhoto.setImageResource(R.drawable.identity_document_placeholder);
        if (document.realmGet$ImageBase64() != null) {
            // Decoded on the main thread each time the row is bound. The bitmap is made from the
            // whole byte array, from offset 0 to its length.
            byte[] image = Base64.decode(document.realmGet$ImageBase64(), Base64.DEFAULT);
            holder.ivPhoto.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Looks up its three views once, so binding a row does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivPhoto;
        final TextView tvType;
        final TextView tvNumber;

        ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_document_photo);
            tvType = itemView.findViewById(R.id.tv_document_type);
            tvNumber = itemView.findViewById(R.id.tv_document_number);
        }
    }
}
