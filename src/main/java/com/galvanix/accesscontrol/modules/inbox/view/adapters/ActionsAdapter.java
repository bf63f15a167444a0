package com.galvanix.accesscontrol.modules.inbox.view.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.lib.actions.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a growing list of UIAction entries as material buttons in a RecyclerView. Callers chain
 * addAction to append actions. Each call notifies only the new last position, so rows already on
 * screen are not rebound. When a row is bound, ActionViewHolder copies the action's icon, label
 * and click listener onto the button that was found once in the row layout.
 */
public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionViewHolder> {
    private List<UIAction> mActions = new ArrayList<>();

    /**
     * Returns this, so calls can be chained, for example adapter.addAction(a).addAction(b). With
     * two actions, the second call notifies position 1.
     */
    public ActionsAdapter addAction(UIAction action) {
        this.mActions.add(action);
        this.notifyItemInserted(this.mActions.size() - 1);
        return this;
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_action, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
        holder.bind(this.mActions.get(position));
    }

    @Override
    public int getItemCount() {
        return this.mActions.size();
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder {

        MaterialButton btnAction;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);

            btnAction = itemView.findViewById(R.id.btn_action);
        }

        public void bind(UIAction action) {
            Context context = btnAction.getContext();

            // A failed icon lookup, such as an unknown resource id, only clears the icon, so the
            // button still shows its label and listener.
            try {
                Drawable icon = ResourcesCompat.getDrawable(context.getResources(), action.getIcon(), null);
                btnAction.setIcon(icon);
            } catch (Exception e) {
                btnAction.setIcon(null);
            }

            btnAction.setText(action.getLabel());
            // A RecyclerView reuses holders. Setting a null listener when the action has none
            // stops a reused button from firing the listener of the action it showed before.
            if(action.getListener() != null) {
                btnAction.setOnClickListener(action.getListener());
            } else {
                btnAction.setOnClickListener(null);
            }
        }

    }
}
