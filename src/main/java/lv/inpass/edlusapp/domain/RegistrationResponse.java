/*
 * Reply to a host registration, filled by Gson and read through getters only, since it has no
 * setters.
 */
package lv.inpass.edlusapp.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Registration reply; the SerializedName names map snake_case keys onto the host fields.
 */
public class RegistrationResponse {

    /**
     * Stays false when the reply omits the key, since Gson leaves missing fields at their
     * defaults.
     */
    private boolean success;
    /**
     * Null when the reply has no failed list.
     */
    private String[] failed;
    @SerializedName("host_id")
    private Long hostId;
    @SerializedName("host_serial")
    private String hostSerial;
    @SerializedName("host_key")
    private String hostKey;


    public String[] getFailed() {
        return failed;
    }

    public Long getHostId() {
        return hostId;
    }

    public String getHostKey() {
        return hostKey;
    }

    public String getHostSerial() {
        return hostSerial;
    }

    public boolean isSuccess() {
        return success;
    }
}
