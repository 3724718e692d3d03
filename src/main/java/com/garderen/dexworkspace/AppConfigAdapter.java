/*
 * Fills a RecyclerView with one row per AppConfig, showing an app label, a width, height and side
 * summary, and an emoji chosen from the package name. The adapter works on the list it was given
 * and changes that same list in removeAt and updateData, so the caller shares it. Remove buttons
 * appear only when a listener is supplied. A click hands the row's current position to that
 * listener rather than removing the row itself.
 */
package com.garderen.dexworkspace;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import unnamed.OnRemoveListener;

public final class AppConfigAdapter extends RecyclerView.Adapter<AppConfigAdapter.ViewHolder> {
   /**
    * Held by reference, not copied, so removeAt and updateData change the caller's list.
    */
   private final List<AppConfig> configs;
   /**
    * Null means read-only rows, because onBindViewHolder then hides the remove button.
    */
   private final OnRemoveListener onRemove;

   public AppConfigAdapter(List<AppConfig> configs, OnRemoveListener onRemove) {
      this.configs = configs;
      this.onRemove = onRemove;
   }

   /**
    * Bit 2 of mask selects the default listener, null; for example, mask 2 gives a list with no
    * remove buttons whatever listener is passed.
    */
   public AppConfigAdapter(List list, OnRemoveListener onRemoveListener, int mask, DefaultConstructorMarker marker) {
      this(list, (mask & 2) != 0 ? null : onRemoveListener);
   }

   /**
    * Only attached when onRemove is non-null, so the listener dereference below is reached only
    * when a listener exists.
    */
   private static void handleRemoveClick(AppConfigAdapter.ViewHolder holder, AppConfigAdapter adapter, View view) {
      // Reads the position at click time, so the right row is removed even after earlier removals
      // have shifted rows; NO_POSITION means the holder is no longer bound.
      int pos = holder.getAdapterPosition();
      if (pos != RecyclerView.NO_POSITION) {
         adapter.onRemove.remove(pos);
      }

   }

   @Override
   public int getItemCount() {
      return this.configs.size();
   }

   @Override
   public void onBindViewHolder(AppConfigAdapter.ViewHolder holder, int position) {
      AppConfig config = this.configs.get(position);
      Context context = holder.itemView.getContext();
      PackageManager pm = context.getPackageManager();
      String appName;
      try {
         // Throws NameNotFoundException when the package is not installed, which leads to the name
         // fallback.
         ApplicationInfo info = pm.getApplicationInfo(config.getPackageName(), 0);
         appName = pm.getApplicationLabel(info).toString();
      } catch (PackageManager.NameNotFoundException e) {
         appName = config.getPackageName();
         // Fall back to the last segment of the package name
         int index = appName.lastIndexOf(".");
         if (index != -1) {
            // For example, a.b.clock shows as clock, and a name without dots is shown whole.
            appName = appName.substring(index + 1);
         }
      }

      holder.getTvAppName().setText(appName);
      String side;
      // Only xPercent decides the side: below 0.1 is left, above 0.6 is right, and anything else
      // is center, so 0.3 gives center.
      if (config.getXPercent() < 0.1F) {
         side = "left";
      } else if (config.getXPercent() > 0.6F) {
         side = "right";
      } else {
         side = "center";
      }

      // The cast truncates rather than rounds, so 0.456 shows as 45% wide.
      String widthText = (int) (config.getWidthPercent() * 100) + "% wide";
      String heightText = (int) (config.getHeightPercent() * 100) + "% tall";
      holder.getTvAppLayout().setText(widthText + " · " + heightText + " · " + side);
      String icon;
      // Checks run in order and the first match wins, case-sensitively since ignoreCase is false;
      // a package containing both maps and music gets the map icon.
      if (StringsKt.contains(config.getPackageName(), "maps", false)) {
         icon = "🗺";
      } else if (StringsKt.contains(config.getPackageName(), "youtube", false)) {
         icon = "▶";
      } else if (StringsKt.contains(config.getPackageName(), "spotify", false)) {
         icon = "🎵";
      } else if (StringsKt.contains(config.getPackageName(), "chrome", false)) {
         icon = "🌐";
      } else if (StringsKt.contains(config.getPackageName(), "camera", false)) {
         icon = "📷";
      } else if (StringsKt.contains(config.getPackageName(), "music", false)) {
         icon = "🎵";
      } else if (StringsKt.contains(config.getPackageName(), "clock", false)) {
         icon = "⏰";
      } else {
         icon = StringsKt.contains(config.getPackageName(), "gallery", false) ? "🖼" : "📦";
      }

      holder.getTvAppIcon().setText(icon);
      // Visibility is set both ways because holders are recycled, and the click lambda is rebuilt
      // on each bind.
      if (this.onRemove != null) {
         holder.getBtnRemoveApp().setVisibility(View.VISIBLE);
         holder.getBtnRemoveApp().setOnClickListener(view -> handleRemoveClick(holder, this, view));
      } else {
         holder.getBtnRemoveApp().setVisibility(View.GONE);
      }

   }

   @Override
   public AppConfigAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_config, parent, false);
      return new AppConfigAdapter.ViewHolder(Objects.requireNonNull(view));
   }

   /**
    * The list changes before the notification, so getItemCount already reflects the removal; an
    * out-of-range position makes List.remove throw.
    */
   public final void removeAt(int position) {
      this.configs.remove(position);
      this.notifyItemRemoved(position);
   }

   public final void updateData(List<AppConfig> configs) {
      // Throws NullPointerException on null input before the shared list is touched.
      configs.getClass();
      List<AppConfig> current = this.configs;
      // If the caller passes the adapter's own list, clearing first would empty the source before
      // the copy.
      if (current != configs) {
         current.clear();
         current.addAll(configs);
      }

      // A full refresh, since no per-item difference is computed.
      this.notifyDataSetChanged();
   }

   /**
    * Looks up the four row views once per inflated row, so binding does no findViewById calls.
    */
   public static final class ViewHolder extends RecyclerView.ViewHolder {
      private final TextView tvAppIcon;
      private final TextView tvAppName;
      private final TextView tvAppLayout;
      private final TextView btnRemoveApp;

      public ViewHolder(View itemView) {
         super(itemView);
         // Each getClass call throws NullPointerException at once if the layout lacks that id.
         View view = itemView.findViewById(R.id.tvAppIcon);
         view.getClass();
         this.tvAppIcon = (TextView)view;
         view = itemView.findViewById(R.id.tvAppName);
         view.getClass();
         this.tvAppName = (TextView)view;
         view = itemView.findViewById(R.id.tvAppLayout);
         view.getClass();
         this.tvAppLayout = (TextView)view;
         view = itemView.findViewById(R.id.btnRemoveApp);
         view.getClass();
         // The cast requires the btnRemoveApp view to be a TextView or a subclass such as Button.
         this.btnRemoveApp = (TextView)view;
      }

      public final TextView getBtnRemoveApp() {
         return this.btnRemoveApp;
      }

      public final TextView getTvAppIcon() {
         return this.tvAppIcon;
      }

      public final TextView getTvAppLayout() {
         return this.tvAppLayout;
      }

      public final TextView getTvAppName() {
         return this.tvAppName;
      }
   }
}
