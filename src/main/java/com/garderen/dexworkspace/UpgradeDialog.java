/*
 * Shows a bottom sheet that offers an upgrade for one feature, filling its title, description and
 * an optional usage line from the constructor arguments. Each call to show builds a fresh dialog
 * and view. Every button first dismisses the sheet: the buy button then opens an external web
 * page, the key button opens LicenseActivity, and the third button only closes it.
 */
package com.garderen.dexworkspace;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class UpgradeDialog {
    private final Context context;
    private final String featureName;
    private final String featureDescription;
    private final String usageInfo;

    public UpgradeDialog(Context context, String featureName, String featureDescription, String usageInfo) {
        this.context = context;
        this.featureName = featureName;
        this.featureDescription = featureDescription;
        this.usageInfo = usageInfo;
    }

    public void show() {
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog_DexWorkspace);

        View view = View.inflate(context, R.layout.dialog_upgrade, null);

        TextView tvTitle = view.findViewById(R.id.tvUpgradeTitle);
        tvTitle.setText(featureName);

        TextView tvDesc = view.findViewById(R.id.tvUpgradeDescription);
        tvDesc.setText(featureDescription);

        TextView tvUsage = view.findViewById(R.id.tvUsageInfo);
        // A null usageInfo hides the line with GONE, so it takes no space; an empty string still
        // shows the line, but blank.
        if (usageInfo != null) {
            tvUsage.setText(usageInfo);
            tvUsage.setVisibility(View.VISIBLE);
        } else {
            tvUsage.setVisibility(View.GONE);
        }

        Button btnBuyPro = view.findViewById(R.id.btnBuyPro);
        btnBuyPro.setOnClickListener(v -> {
            dialog.dismiss();
            // ACTION_VIEW with an https URI is handed to whatever app handles web links; if no
            // such app exists, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/#download"));
            context.startActivity(intent);
        });

        Button btnEnterKey = view.findViewById(R.id.btnEnterKey);
        btnEnterKey.setOnClickListener(v -> {
            dialog.dismiss();
            context.startActivity(new Intent(context, LicenseActivity.class));
        });

        view.findViewById(R.id.btnNotNow).setOnClickListener(v -> dialog.dismiss());

        // The content view is set before show, so the sheet opens with the filled layout.
        dialog.setContentView(view);
        dialog.show();
    }
}
