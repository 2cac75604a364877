package com.welrera.pablo.pasos.logica;

import android.graphics.Bitmap;

import com.welrera.pablo.pasos.MainActivity;
import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.ads.AdUtils;
import com.welrera.pablo.pasos.dto.Circulo;
import com.welrera.pablo.pasos.dto.ws.Boulder;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.dto.ws.Hold;
import com.welrera.pablo.pasos.logica.callbacks.PostCallBack;
import com.welrera.pablo.pasos.utils.InfoErrorMessage;
import com.welrera.pablo.pasos.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que prepara un boulderproblem a partir de la foto marcada y lo publica en el web service.
 */
public class BoulderPublisher {

    private final MainActivity activity;
    private final PasosWSConnector pasosWSConnector;

    /**
     * Constructor de la clase
     * @param activity actividad que publica, donde se muestran el dialogo de carga y el resultado
     * @param pasosWSConnector conector con el web service
     */
    public BoulderPublisher(MainActivity activity, PasosWSConnector pasosWSConnector) {
        this.activity = activity;
        this.pasosWSConnector = pasosWSConnector;
    }

    /**
     * Construye un boulderproblem nuevo
     * @param name nombre del problema
     * @param grade grado
     * @param image foto marcada (con los circulos y la marca de agua)
     * @param climber creador; el problema va a su rocodromo por defecto, que no puede ser null
     * @param original foto sin marcar
     * @param circles circulos marcados en la foto
     * @return el boulderproblem listo para publicar
     */
    public Boulder buildBoulderObject(String name, String grade, Bitmap image, Climber climber,
                                      Bitmap original, List<Circulo> circles) {
        Boulder boulder = new Boulder();
        boulder.setProblemname(name);
        boulder.setDifficulty(grade);
        boulder.setCreator(climber);
        boulder.setRoomid(climber.getDefaultroom().getId().toString());
        boulder.setHolds(toHolds(circles));
        boulder.setImageBitmap(image);
        boulder.setRawImageBitmap(original);
        return boulder;
    }

    /**
     * Actualiza un boulderproblem ya publicado con lo que hay ahora en pantalla. La foto sin marcar
     * no cambia al editar, asi que solo se pone la marcada.
     * @param boulder problema que se edita
     * @param image foto marcada
     * @param name nombre
     * @param grade grado
     * @param circles circulos marcados
     * @return el mismo boulder, actualizado
     */
    public Boulder updateBoulderObject(Boulder boulder, Bitmap image, String name, String grade,
                                       List<Circulo> circles) {
        boulder.setProblemname(name);
        boulder.setDifficulty(grade);
        boulder.setHolds(toHolds(circles));
        boulder.setImageBitmap(image);
        return boulder;
    }

    /**
     * Envia el boulderproblem al web service tras el dialogo de carga y avisa del resultado. Si ha
     * ido bien y se muestran anuncios, se muestra un intersticial.
     * @param boulder problema a enviar
     * @param climber climber que publica (el creador)
     * @param update true para actualizar un problema ya publicado, false para uno nuevo
     */
    public void startPublishingBoulder(final Boulder boulder, final Climber climber, final boolean update) {
        ProgressDialogUtils.showLoadingDialog(activity);
        PostCallBack callBack = new PostCallBack() {
            @Override
            public void execute(boolean added, String response) {
                ProgressDialogUtils.closeLoadingDialog();
                if (added) {
                    if (update) {
                        InfoErrorMessage.showInfo(activity, R.string.boulder_updated);
                    } else {
                        InfoErrorMessage.showInfo(activity, activity.getString(R.string.boulder_published,
                                climber.getDefaultroom().getRoomname()));
                    }
                    if (activity.isShowAds() && !activity.isFinishing()) {
                        AdUtils.showInterstitialAd(activity);
                    }
                } else {
                    InfoErrorMessage.showError(activity, R.string.boulder_publish_error);
                }
            }
        };
        if (update) {
            pasosWSConnector.updateFullBoulderProblem(boulder, callBack);
        } else {
            pasosWSConnector.addBoulderProblem(boulder, callBack);
        }
    }

    /**
     * Pasa los circulos a presas del web service, en el mismo orden.
     */
    private List<Hold> toHolds(List<Circulo> circles) {
        List<Hold> holds = new ArrayList<>();
        for (Circulo c : circles) {
            holds.add(new Hold(c.getX(), c.getY(), c.getColor(), c.getRadio()));
        }
        return holds;
    }
}
