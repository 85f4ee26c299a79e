package com.velletor.romantic.saudimusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Utility class that creates and configures the about dialog.
 */
final class AboutDialogFactory {

  /**
   * Builds a new dialog on every call, and the caller decides when to show it. The title is the
   * app name formatted into the title string resource.
   */
  static AlertDialog createAboutDialog(Context context) {
    final String about_title = context.getString(R.string.about_dialog_title,
        context.getString(R.string.app_name));
    // The same themed wrapper inflates the layout and builds the dialog, so the content view and
    // the dialog frame share the AboutDialog style.
    final ContextThemeWrapper style = new ContextThemeWrapper(context, R.style.AboutDialog);

    final View about_view = View.inflate(style, R.layout.about_dialog, null);

    TextView txt_app_version = (TextView) about_view.findViewById(R.id.app_version);
    // The version line goes through Html.fromHtml, so markup in the resource string renders as
    // styled text.
    if (txt_app_version != null) txt_app_version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));

    TextView txt_developer = (TextView) about_view.findViewById(R.id.app_developer);
    if (txt_developer != null) {
      txt_developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Developer</b>")));
      txt_developer.setVisibility(View.VISIBLE);
    }

    TextView txt_build_number = (TextView) about_view.findViewById(R.id.build_version);
    if (txt_build_number != null) txt_build_number.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));

    TextView txt_copyright = (TextView) about_view.findViewById(R.id.copyright);
    if (txt_copyright != null) txt_copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));

    View andromo_separator = about_view.findViewById(R.id.about_separator);
    if (andromo_separator != null) andromo_separator.setVisibility(View.VISIBLE);

    // These sections are forced to GONE whatever their layout defaults are, while the separator
    // just above is forced visible.
    View andromo_section = about_view.findViewById(R.id.about_andromo);
    if (andromo_section != null) andromo_section.setVisibility(View.GONE);

    View andromo_logo = about_view.findViewById(R.id.andromo_logo);
    if (andromo_logo != null) andromo_logo.setVisibility(View.GONE);

    View andromo_banner = about_view.findViewById(R.id.andromo_banner);
    if (andromo_banner != null) andromo_banner.setVisibility(View.GONE);

    TextView txt_custom_text = (TextView) about_view.findViewById(R.id.custom_text);
    if (txt_custom_text != null) txt_custom_text.setVisibility(View.GONE);

    BuildInfo.getBuiltWith();

    View analytics_notice = about_view.findViewById(R.id.analytics_notice);
    if (analytics_notice != null) analytics_notice.setVisibility(View.GONE);

    AlertDialog dialog = new AlertDialog.Builder(style)
      .setTitle(about_title)
      .setView(about_view)
      .setPositiveButton(android.R.string.ok, null)
      .setIcon(R.drawable.ic_launcher_icon)
      .create();

    return dialog;
  }

  /**
   * Returns the installed package's versionName, or an empty string when the package manager
   * cannot find this package.
   */
  private static String getVersionName(Context context) {
    String result = "";
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return result;
    }
  }

}
