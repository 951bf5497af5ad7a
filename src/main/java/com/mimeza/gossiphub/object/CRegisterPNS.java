package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

/**
 * Push registration info serialised with Gson, with the keys of the other registration bodies.
 */
public class CRegisterPNS {

    /**
     * Only serialised, hence setters only. Gson skips null fields by default, so a value never set
     * is left out of the body.
     */
    @SerializedName("device_type")
    private String device_type;
    @SerializedName("installation_id")
    private String installation_id;
    @SerializedName("device_token")
    private String device_token;

    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }

    public void setInstallationId(String installation_id) {
        this.installation_id = installation_id;
    }

    public void setDeviceToken(String device_token) {
        this.device_token = device_token;
    }
}
