/*
 * Binds a list of WorkspaceProfile items into RecyclerView rows built from the item_workspace
 * layout, each showing an icon, a name and an app count. Taps on the launch, edit and pin views go
 * to three callbacks given at construction. The list is kept as the caller's own object, and
 * updateData swaps it and redraws every row.
 */
package com.garderen.dexworkspace;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.Callback;

public final class WorkspaceAdapter extends RecyclerView.Adapter<WorkspaceAdapter.ViewHolder> {

    /**
     * Looks up the six child views once per inflated row, so binding does not repeat findViewById.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvIcon;
        private final TextView tvName;
        private final TextView tvApps;

        private final TextView btnLaunch;
        private final TextView btnEdit;
        private final TextView btnPin;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvIcon = itemView.findViewById(R.id.tvIcon);
            this.tvName = itemView.findViewById(R.id.tvName);
            this.tvApps = itemView.findViewById(R.id.tvApps);
            this.btnLaunch = itemView.findViewById(R.id.btnLaunch);
            this.btnEdit = itemView.findViewById(R.id.btnEdit);
            this.btnPin = itemView.findViewById(R.id.btnPin);
        }

        public TextView getBtnEdit() { return btnEdit; }
        public TextView getBtnLaunch() { return btnLaunch; }
        public TextView getBtnPin() { return btnPin; }
        public TextView getTvApps() { return tvApps; }
        public TextView getTvIcon() { return tvIcon; }
        public TextView getTvName() { return tvName; }
    }

    private final Callback onLaunch;
    private final Callback onEdit;
    private final Callback onPin;

    /**
     * This is the caller's list object, read directly by getItemCount and binding, so changes to
     * it show only after a notify call such as the one in updateData.
     */
    private List<WorkspaceProfile> profiles;

    public WorkspaceAdapter(List<WorkspaceProfile> profiles,
                            Callback onLaunch,
                            Callback onEdit,
                            Callback onPin) {
        this.profiles = profiles;
        this.onLaunch = onLaunch;
        this.onEdit = onEdit;
        this.onPin = onPin;
    }

    public final void updateData(List<WorkspaceProfile> newData) {
        this.profiles = newData;
        // notifyDataSetChanged rebinds every visible row, with no per-item animation.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        WorkspaceProfile profile = profiles.get(i);

        List<AppConfig> appConfigs = profile.getAppConfigs();
        // A null app list counts as zero, so that row shows "No apps".
        int appCount = (appConfigs != null ? appConfigs : new ArrayList<AppConfig>()).size();

        // A null icon or name falls back to fixed text rather than leaving the view empty.
        holder.getTvIcon().setText(profile.getIcon() != null ? profile.getIcon() : "\uD83D\uDDA5");
        holder.getTvName().setText(profile.getName() != null ? profile.getName() : "Unnamed");

        String txt;
        if (appCount == 0) {
            txt = "No apps";
        } else {
            // For example, a count of 1 gives "1 app" and a count of 3 gives "3 apps"; size is
            // never negative, so only 0 takes the branch above.
            txt = appCount + " app" + (appCount > 1 ? "s" : "");
        }
        holder.getTvApps().setText(txt);

        // Listeners are set again on every bind because holders are reused for other positions;
        // each lambda captures the profile bound here, so a tap reports that profile.
        holder.getBtnLaunch().setOnClickListener(v -> onLaunch.call(profile));
        holder.getBtnEdit().setOnClickListener(v -> onEdit.call(profile));
        holder.getBtnPin().setOnClickListener(v -> onPin.call(profile));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_workspace, parent, false);
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching to the RecyclerView.
        return new ViewHolder(Objects.requireNonNull(v));
    }
}
