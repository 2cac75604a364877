package com.welrera.pablo.pasos.login;

import com.welrera.pablo.pasos.dto.ws.Climber;

public interface LoginResult {

    /**
     * Called on the activity that asked for the user, with the climber and the action stored by
     * getLoggedUser.
     */
    void loginComplete(Climber climber, LoginManager.AfterLoginActions afterAction);
}
