/*
 * RecyclerView adapter that shows one row per WorkspaceProfile in an import preview.
 * onCreateViewHolder inflates item_import_preview, VH looks up its three TextViews once, and the
 * typed onBindViewHolder fills them from the profile at the given position. The list is stored as
 * given, not copied, so changes to it show only after the caller notifies the adapter.
 */
package com.garderen.dexworkspace;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

// ── preview adapter ───────────────────────────────────────────────────────────
final class ImportPreviewAdapter extends RecyclerView.Adapter {

   private final List<WorkspaceProfile> profiles;

   public ImportPreviewAdapter(List<WorkspaceProfile> profiles) {
      // getClass() throws NullPointerException on a null list, failing at construction instead of
      // at the first bind.
      profiles.getClass();
      this.profiles = profiles;
   }

   @Override
   public int getItemCount() {
      return this.profiles.size();
   }

   public void onBindViewHolder(VH vh, int position) {
      WorkspaceProfile profile = this.profiles.get(position);
      // A null icon falls back to a default glyph; an empty string is shown as is.
      vh.getTvIcon().setText(profile.getIcon() != null ? profile.getIcon() : "🖥");
      // Names that StringsKt.isBlank accepts are shown as "Untitled".
      vh.getTvName().setText(StringsKt.isBlank(profile.getName()) ? "Untitled" : profile.getName());
      int count = profile.getAppConfigs().size();
      // Plural except for exactly one: 0 gives "0 apps", 1 gives "1 app", 3 gives "3 apps".
      vh.getTvApps().setText(count + " app" + (count != 1 ? "s" : ""));
   }

   @Override
   public ImportPreviewAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_import_preview, parent, false);
      return new VH(Objects.requireNonNull(view));
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // RecyclerView calls this untyped override because the class extends the raw Adapter type;
      // it casts the holder and forwards to the typed bind above.
      this.onBindViewHolder((VH) holder, position);
   }

   public final class VH extends RecyclerView.ViewHolder {

      private final TextView tvIcon;
      private final TextView tvName;
      private final TextView tvApps;

      public VH(View view) {
         super(view);
         View found = view.findViewById(R.id.tvPreviewIcon);
         // Each getClass() call throws NullPointerException right away if the inflated layout
         // lacks that id.
         found.getClass();
         this.tvIcon = (TextView)found;
         found = view.findViewById(R.id.tvPreviewName);
         found.getClass();
         this.tvName = (TextView)found;
         found = view.findViewById(R.id.tvPreviewApps);
         found.getClass();
         this.tvApps = (TextView)found;
      }

      public final TextView getTvApps() {
         return this.tvApps;
      }

      public final TextView getTvIcon() {
         return this.tvIcon;
      }

      public final TextView getTvName() {
         return this.tvName;
      }
   }
}
