package com.welrera.pablo.pasos.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	
	/**
	 * Corrige la orientación de una imagen y la redimensiona a 1000 px en su lado mayor
	 * @param bitmap Imagen a corregir
	 * @param inputStream Flujo de la imagen del que se leen los datos EXIF
	 * @return Imagen corregida o null si hay error
	 */
	public static Bitmap correctOrientationAndResize(Bitmap bitmap, InputStream inputStream) {
		// Any Throwable, including one caused by a null bitmap, yields null.
		try {
			// Redimensiona a 1000 px en su lado mayor
			bitmap =  resizeImage(bitmap, 1000);

			ExifInterface exifInterface = new ExifInterface(inputStream);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);

			// Other orientations, including mirrored and undefined ones, return the resized bitmap
			// without rotation.
			switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					return rotateImage(bitmap, 270);
				case ExifInterface.ORIENTATION_ROTATE_90:
					return rotateImage(bitmap, 90);
				case ExifInterface.ORIENTATION_ROTATE_180:
					return rotateImage(bitmap, 180);

			}
			return  bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Bitmap correctOrientationAndResize(String filePath) {
		// If the file cannot be decoded, bmpAux is null and the call below returns null.
		Bitmap bmpAux = BitmapFactory.decodeFile(filePath); 
		try (InputStream in = new FileInputStream(filePath)) {
			return correctOrientationAndResize(bmpAux, in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The longer side becomes maxSizeSmallestSide and the other keeps the ratio, truncated. For
	 * example, 4000x3000 at 1000 gives 1000x750. Smaller images are scaled up.
	 */
	private static Bitmap resizeImage(Bitmap bitmap, int maxSizeSmallestSide) {
		int nuevoAncho, nuevoAlto;
		
		int ancho = bitmap.getWidth();
		int alto = bitmap.getHeight();
		if (alto > ancho) {
			nuevoAncho = (int)(maxSizeSmallestSide * ((float)ancho/(float)alto));
			nuevoAlto = maxSizeSmallestSide;
		} else if (ancho > alto) {
			nuevoAlto = (int)(maxSizeSmallestSide * ((float)alto/(float)ancho));
			nuevoAncho = maxSizeSmallestSide;
		} else if (alto == ancho) {
			nuevoAncho = maxSizeSmallestSide;
			nuevoAlto = maxSizeSmallestSide;
		} else {
			nuevoAncho = -1;
			nuevoAlto = -1;
		}
		
		return Bitmap.createScaledBitmap(bitmap, nuevoAncho, nuevoAlto, false);
	}
	
	/**
	 * Rotating by 90 or 270 swaps width and height; filtering smooths the rotated pixels.
	 */
	private static Bitmap rotateImage(Bitmap bitmap, float rotation){
	    Matrix matrix = new Matrix();
	    matrix.postRotate(rotation);
	    return Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);   
	}
}
