package tz.co.soka.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class Share {

    /**
     * Draws the view into a picture (BitmapUtils.captureScreen) and offers it to the share apps
     * through the app's file provider.
     */
    public static void viewCapture(Context context, View view) throws IOException {
        File file = new File(BitmapUtils.captureScreen(context, view));
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share via"));
    }
}
