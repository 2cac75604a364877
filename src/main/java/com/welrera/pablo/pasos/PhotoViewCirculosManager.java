/*
 * Keeps the circles the user marks on a photo in a PhotoView and rebuilds the shown image from
 * them. Each tap adds a circle in the tapped colour and size, which is drawn at once onto the
 * current canvas. pintar redraws from scratch: it copies the original into a taller bitmap, draws
 * every stored circle, adds the watermark strip and swaps the bitmap into the view, keeping the
 * user's zoom. undo drops the last circle, repaints and puts the view back on the point it was
 * centred on. A running counter numbers the circles; only numbered hold types move it.
 */
package com.welrera.pablo.pasos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.welrera.pablo.pasos.dto.Circulo;
import com.welrera.pablo.pasos.utils.DrawUtils;
import com.welrera.pablo.pasos.utils.ImageUtils;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewCirculosManager {

    /**
     * Next number to hand out; it starts at 1 and returns to 1 whenever a new image is loaded.
     */
    private int circlenum=1;
    private final List<Circulo> listaCirculos = new ArrayList<>();
    private Bitmap fotoOriginal;
    private Bitmap fotoRetocada;
    /**
     * Canvas over fotoRetocada, replaced by each pintar; addCircle draws on it, so an image must
     * have been painted first.
     */
    private Canvas canvas;
    private MainActivity mainActivity;
    private final PhotoView photoView;
    private boolean traverseMode=false;
    private int selectedColor = Color.RED;

    public PhotoViewCirculosManager(MainActivity mainActivity,PhotoView photoView) {
        this.photoView=photoView;
        this.mainActivity=mainActivity;
        // Tap coordinates arrive from PhotoView as fractions of the image, and the size comes from
        // the activity's slider at tap time.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {

                addCircle(x,y,selectedColor,mainActivity.getSliderSelectedSize());
                photoView.invalidate();

            }
        });
    }

    public void setTraverseMode(boolean traverseMode) {
        this.traverseMode = traverseMode;
        pintar();
    }

    /**
     * Affects only later taps; circles already placed keep their colour and nothing is repainted.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public Bitmap getFotoRetocada() {
        return fotoRetocada;
    }

    /**
     * True only for the six listed hold types; for any other colour the counter stays put.
     */
    private boolean isNumeratebleCirle(int color) {

        ButtonHoldManager.HoldButton tableHoldType=
                ButtonHoldManager.HoldButton.getHoldByType(color);
        return (tableHoldType==ButtonHoldManager.HoldButton.NORMAL_BLUE ||
                tableHoldType==ButtonHoldManager.HoldButton.NORMAL_RED ||
                tableHoldType==ButtonHoldManager.HoldButton.LEFT_BLUE ||
                tableHoldType==ButtonHoldManager.HoldButton.RIGHT_BLUE ||
                tableHoldType==ButtonHoldManager.HoldButton.RIGHT_RED ||
                tableHoldType==ButtonHoldManager.HoldButton.LEFT_RED);
    }

    private void emptyListaCirculos() {
        circlenum=1;
        listaCirculos.clear();
    }


    public void cargaImagenInicial(String filename) {

        File f= new File(filename);
        // A missing file leaves the current image and circles as they are.
        if (f.exists()) {

            emptyListaCirculos();

            fotoOriginal = ImageUtils.correctOrientationAndResize(filename);
            // The file is deleted once its bitmap has been read, so each path can be loaded only
            // once.
            f.delete();
            pintar();

        }

    }

    public void cargaImagenInicial(Bitmap fotoOriginal) {

        emptyListaCirculos();

        this.fotoOriginal=fotoOriginal;

        pintar();

    }

    public void cargaImagenInicial(Uri selectedImage) {

        try {
            Bitmap orig = MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), selectedImage);
            try (InputStream is = mainActivity.getContentResolver().openInputStream(selectedImage)) {
                fotoOriginal=ImageUtils.correctOrientationAndResize(orig,is);
            }

            // The list is cleared only after both reads succeed; on any throwable the previous
            // image and circles stay.
            emptyListaCirculos();
            pintar();

        }catch (Throwable t) {

            t.printStackTrace();

        }
    }


    public void addCircle(float x, float y, int color,int size) {
        // The circle takes the current number before the counter moves: a numbered tap gets 1 and
        // moves the counter to 2, and a later unnumbered tap also gets 2 but leaves it at 2.
        Circulo c=new Circulo(x,y,color,size,circlenum);
        if (isNumeratebleCirle(color)) {
            circlenum++;
        }
        listaCirculos.add(c);
        DrawUtils.drawCircle(canvas,c,traverseMode);
    }

    public void pintar() {
        if (fotoOriginal!=null) {
            int altura = fotoOriginal.getHeight();

            // 30 extra rows under the photo hold the watermark text.
            fotoRetocada = Bitmap.createBitmap(fotoOriginal.getWidth(), altura + 30, fotoOriginal.getConfig());
            canvas = new Canvas(fotoRetocada);
            canvas.drawBitmap(fotoOriginal, new Matrix(), null);


            for (Circulo c : listaCirculos) {
                DrawUtils.drawCircle(canvas, c, traverseMode);

            }

            //Pintamos el texto en la ultima linea

            updateWaterMark(mainActivity.getSelectedGradeId(), mainActivity.getBoulderName());

            Matrix m = new Matrix();

            // The zoom and pan are saved before the new bitmap is set and restored after update,
            // so a repaint does not reset the user's view.
            photoView.getAttacher().getSuppMatrix(m);
            photoView.setImageBitmap(fotoRetocada);
            photoView.getAttacher().update();

            photoView.getAttacher().setDisplayMatrix(m);
        }

    }

    public void updateWaterMark(int selectedGradeId, String boulder) {
        int textcolor = 0;
        String texto="";
        // Grade ids are 1-based. With 10 entries in gradesNumbers, id 3 shows gradesNumbers[2] in
        // black, while id 12 shows grades[1] in gradecolours[1]; 0 or less leaves empty text and
        // colour 0.
        if (selectedGradeId>0) {
            int grades = mainActivity.getResources().getStringArray(R.array.gradesNumbers).length;
            if (selectedGradeId<=grades) {
                texto=mainActivity.getResources().getStringArray(R.array.gradesNumbers)[selectedGradeId-1];
                textcolor = Color.BLACK;
            } else {
                texto=mainActivity.getResources().getStringArray(R.array.grades)[selectedGradeId-grades-1];
                textcolor=mainActivity.getResources().getIntArray(R.array.gradecolours)[selectedGradeId-grades-1];
            }
        }

        if (fotoOriginal!=null && canvas!=null) {
            DrawUtils.drawWaterMark(canvas,fotoOriginal.getHeight(), mainActivity.getString(R.string.texto_hecho),
                    boulder, texto,textcolor);
        }

    }

    public void undo() {
        if (listaCirculos.size()>0) {

            Matrix m = new Matrix();
            photoView.getDisplayMatrix(m);

            RectF rect = photoView.getDisplayRect();

            // Centre of the view measured from the image's top-left corner on screen, taken before
            // the repaint resets the display rect.
            double viewCenterX = (photoView.getWidth() / 2d) - rect.left;
            double viewCenterY = (photoView.getHeight() / 2d) - rect.top;

            float currentscale=photoView.getScale();

            //Remove last circle, update circle number if needed and regenerate image

            if (isNumeratebleCirle(listaCirculos.get(listaCirculos.size()-1).getColor())) {
                circlenum--;
            }

            listaCirculos.remove(listaCirculos.size()-1);
            pintar();

            //Restore position
            if (currentscale<photoView.getAttacher().getMinimumScale()) {
                currentscale=photoView.getAttacher().getMinimumScale();
            }

            if (currentscale>photoView.getAttacher().getMaximumScale()) {
                currentscale=photoView.getAttacher().getMaximumScale();
            }


            photoView.setScale(currentscale,false);

            rect = photoView.getDisplayRect();

            double viewCenterX2 = (photoView.getWidth() / 2d) - rect.left;
            double viewCenterY2 = (photoView.getHeight() / 2d) - rect.top;

            // Dragging by the difference between the old and new centre offsets moves the image
            // back to where it was centred.
            photoView.getAttacher().onDrag((float)viewCenterX2-(float)viewCenterX,(float)viewCenterY2-(float)viewCenterY);
            photoView.getAttacher().onDrag((float)viewCenterX2-(float)viewCenterX,(float)viewCenterY2-(float)viewCenterY);


        }
    }

    public Bitmap getFotoOriginal() {
        return fotoOriginal;
    }

    /**
     * Returns the live list, so changes made by callers show up in the next pintar.
     */
    public List<Circulo> getListaCirculos() {
        return listaCirculos;
    }
}
