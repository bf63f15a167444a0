/*
 * Lists IEventOption entries as rows, each with a label and an icon. A row tap sends its option to
 * the single OnClickListener set through setOnEventSelected.
 */
package com.galvanix.accesscontrol.modules.inbox.view.event.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.lib.events.IEventOption;
import com.garbezo.inboxmodule.databinding.AdapterEventOptionBinding;

import java.util.List;

public class EventOptionsAdapter extends RecyclerView.Adapter<EventOptionsAdapter.ViewHolder> {

    /**
     * Keeps the list it was given without copying it. Later changes to that list show up in
     * getItemCount and binding, but the adapter is not notified of them.
     */
    private List<IEventOption> mEventOptions;
    private OnClickListener mOnEventSelected;

    public EventOptionsAdapter(List<IEventOption> options) {
        this.mEventOptions = options;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_event_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(this.mEventOptions.get(position));
    }

    /**
     * Only rows bound while a listener is set get a click handler. A listener set after rows were
     * bound reaches them only when they are bound again.
     */
    public void setOnEventSelected(OnClickListener listener) {
        this.mOnEventSelected = listener;
    }

    @Override
    public int getItemCount() {
        return this.mEventOptions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AdapterEventOptionBinding binding;

        public ViewHolder(View view) {
            super(view);
            this.binding = AdapterEventOptionBinding.bind(view);
        }

        public void onBind(IEventOption option) {
            try {
                this.binding.option.setText(option.getLabel());

                if(EventOptionsAdapter.this.mOnEventSelected != null) {
                    // The lambda reads mOnEventSelected when the tap happens, so replacing the
                    // listener later changes which listener rows already bound will call.
                    this.binding.option.setOnClickListener((view) -> {
                        mOnEventSelected.onClick(option);
                    });
                }

                // The icon is set last. If any step throws, the catch below drops the error and
                // the remaining steps are skipped. For example, a bad icon id leaves the label and
                // the click handler set but shows no icon.
                Drawable drawable = ResourcesCompat.getDrawable(
                        this.binding.getRoot().getContext().getResources(),
                        option.getIcon(), null);
                this.binding.option.setIcon(drawable);
            } catch (Exception e) {}
        }

    }

    public interface OnClickListener {
        void onClick(IEventOption option);
    }
}
