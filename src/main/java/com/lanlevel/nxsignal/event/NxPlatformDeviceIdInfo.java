package com.lanlevel.nxsignal.event;

/**
 * The platform's device id and the kind of id it is.
 */
public class NxPlatformDeviceIdInfo {
    private final String id;
    private final String idType;

    NxPlatformDeviceIdInfo(String id, String idType) {
        this.id = id;
        this.idType = idType;
    }

    public String getId() {
        return id;
    }

    public String getIdType() {
        return idType;
    }
}
