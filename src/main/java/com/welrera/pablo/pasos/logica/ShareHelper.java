/*
 * Builds ACTION_SEND intents and opens a system chooser to share either the retouched problem
 * photo as an image file or a text message with a link to a room or a problem. The image path
 * writes the bitmap into the app cache, exposes it through a FileProvider content URI and then
 * starts the chooser. Each method catches every exception itself, so callers get no failure
 * signal.
 */
package com.welrera.pablo.pasos.logica;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.welrera.pablo.pasos.MainActivity;
import com.welrera.pablo.pasos.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Clase que comparte boulderproblems e imagenes
 */
public class ShareHelper {

    public static void shareBoulderAsImage(MainActivity activity) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        try {
            File imagePath = new File(activity.getCacheDir(), "temp.png");
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws and the catch below ends the share.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imagePath);
            // Try-with-resources closes the stream before the chooser starts, so the receiving app
            // reads a complete file.
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                // The bytes are JPEG at quality 80 whatever the file name says, which is why the
                // type set below is image/jpeg.
                activity.getPhotoViewcirculosManager().getFotoRetocada().compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            }
            imagePath.setReadable(true, false);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/jpeg");
            activity.startActivity(Intent.createChooser(shareIntent,
                    activity.getString(R.string.text_compartir)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void shareBoulderRoom(Context context, Integer boulder_id, String boulder_name) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Boulder Problems");
            String textCompartir = context.getResources().getString(R.string.text_compartir_room);
            // With a room named Wall and id 12 the text is the localized prefix, a space, Wall, a
            // newline, then the link ending in /boulderroom/12.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, textCompartir + " " +
                    boulder_name + '\n' + "http://app.example/boulderroom/" + boulder_id);
            context.startActivity(Intent.createChooser(sharingIntent, "choose one"));
        } catch (Exception ex) {
        }

    }

    public static void shareBoulderProblem(Context context, String boulderid) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Boulder Problems");
            String textCompartir = context.getResources().getString(R.string.text_compartir_boulder);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, textCompartir + '\n' +
                    "http://app.example/boulderproblem/" + boulderid);
            context.startActivity(Intent.createChooser(sharingIntent,
                    context.getString(R.string.text_compartir)));
        } catch (Exception ex) {
        }
    }
}
