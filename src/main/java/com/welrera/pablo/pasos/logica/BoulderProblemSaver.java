package com.welrera.pablo.pasos.logica;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welrera.pablo.pasos.MainActivity;
import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.ads.AdUtils;
import com.welrera.pablo.pasos.utils.InfoErrorMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Clase que guarda la foto marcada de un boulderproblem en las imagenes del dispositivo.
 */
public class BoulderProblemSaver {

    /**
     * Request code of the storage permission; MainActivity.onRequestPermissionsResult saves again
     * when it is granted.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 5859;

    private BoulderProblemSaver() {
    }

    /**
     * Guarda la foto en la carpeta de imagenes del dispositivo, con el nombre del problema y su
     * grado, y avisa de donde ha quedado. Sin permiso de escritura lo pide y no guarda nada.
     * @param activity actividad que guarda
     * @param bitmap foto marcada
     * @param name nombre del problema
     * @param grade grado, "" si no tiene
     */
    public static void saveToInternalStorage(MainActivity activity, Bitmap bitmap, String name, String grade) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            return;
        }

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        directory.mkdirs();

        // For example "Crimpy_6A+.jpg". A file of the same name is overwritten.
        String fileName = "".equals(grade) ? name : name + "_" + grade;
        File file = new File(directory, safeFileName(fileName) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("BoulderProblemSaver", "Error saving " + file, e);
            InfoErrorMessage.showError(activity, R.string.save_error);
            return;
        }

        // So the picture shows in the gallery at once
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);

        InfoErrorMessage.showInfo(activity, activity.getString(R.string.saved_in, file.getAbsolutePath()));

        if (activity.isShowAds()) {
            AdUtils.showInterstitialAd(activity);
        }
    }

    /**
     * Shared storage refuses path separators and the characters FAT does not allow: they become "_".
     */
    private static String safeFileName(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }
}
