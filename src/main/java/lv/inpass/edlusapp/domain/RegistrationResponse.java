package lv.inpass.edlusapp.domain;

import G.JsonKey;

/**
 * Registration reply; the JsonKey names map snake_case keys onto the host fields.
 */
public class RegistrationResponse {

    private boolean success;
    /**
     * Null when the reply carries no failure list.
     */
    private String[] failed;
    @JsonKey("host_id")
    private Long hostId;
    @JsonKey("host_serial")
    private String hostSerial;
    @JsonKey("host_key")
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
