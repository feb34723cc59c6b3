package com.mivorio.dev450419.app527921;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static AlertDialog createAboutDialog(final Context context) {
        String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));
        // The same themed wrapper is used for inflating the layout and for the builder, so the
        // content and the dialog frame both take the AboutDialog style.
        Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View messageView = View.inflate(dialogContext, R.layout.about_dialog, null);
        TextView textView = (TextView) messageView.findViewById(R.id.app_version);
        if(textView != null) {
            // Html.fromHtml renders tags inside the formatted string, which is how the bold markup
            // passed in for the developer line takes effect.
            textView.setText(Html.fromHtml(
                    context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }
        textView = (TextView) messageView.findViewById(R.id.app_developer);
        if(textView != null) {
            textView.setText(Html.fromHtml(
                    context.getString(R.string.about_dialog_developed_by, (Object) "<b>Example Developer</b>")));
            textView.setVisibility(View.VISIBLE);
        }
        textView = (TextView) messageView.findViewById(R.id.build_version);
        if(textView != null)
            textView.setText(context.getString(R.string.about_dialog_build_version, (Object) "4.6.2/336"));

        textView = (TextView) messageView.findViewById(R.id.copyright);
        if(textView != null)
            textView.setText(context.getString(R.string.about_dialog_copyright, (Object) "2016"));

        View separator = messageView.findViewById(R.id.about_separator);
        if(separator != null)
            separator.setVisibility(View.VISIBLE);

        // These views are hidden whatever visibility the layout gives them.
        View view = messageView.findViewById(R.id.about_mivorio);
        if (view != null)
            view.setVisibility(View.GONE);
        view = messageView.findViewById(R.id.mivorio_logo);
        if (view != null)
            view.setVisibility(View.GONE);
        view = messageView.findViewById(R.id.mivorio_banner);
        if (view != null)
            view.setVisibility(View.GONE);
        textView = (TextView) messageView.findViewById(R.id.custom_text);
        if (textView != null)
            textView.setVisibility(View.GONE);
        AnalyticsSettings.isEnabled();
        view = messageView.findViewById(R.id.analytics_notice);
        if(view != null)
            view.setVisibility(View.GONE);

        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(dialogContext)
                .setTitle(title)
                .setView(messageView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns the versionName of this app's own package, or the empty string when the package
     * manager throws NameNotFoundException.
     */
    private static String getVersionName(Context context) {
        String result = "";
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }
}
