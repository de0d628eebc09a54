// Stand-in for the play168 SDK's sign-in result (the SDK is not rebuilt).
package com.unalis.play168sdk;

import java.io.Serializable;

public class SDKResult implements Serializable {
    private final int httpStatus;
    private final String action;
    private final String ucbSession;

    public SDKResult(int httpStatus, String action, String ucbSession) {
        this.httpStatus = httpStatus;
        this.action = action;
        this.ucbSession = ucbSession;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getAction() {
        return action;
    }

    public String getUCBSession() {
        return ucbSession;
    }
}
