package com.galvodor.whereami.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvodor.whereami.mainWindow.model.ReverseGeocodeModel;

public class IntentHelper {

    /**
     * Offers the model's text to any app that takes plain text.
     */
    public static void shareLocation(Activity activity, ReverseGeocodeModel reverseGeocodeModel) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, reverseGeocodeModel.toString());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens this app's store page in the store app, or on the web when no app takes it.
     */
    public static void rateUs(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            openWebsite(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public static void openWebsite(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }
}
