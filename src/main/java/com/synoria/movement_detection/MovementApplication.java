package com.synoria.movement_detection;

import com.synoria.automationcore.SynoriaApplication;

public class MovementApplication extends SynoriaApplication {

    @Override
    public void onCreate() {
        // This only defers to SynoriaApplication. Any setup added here belongs after this call.
        super.onCreate();
    }
}
