package com.lanlevel.nxsignal.networking;

/**
 * One request and its answer. The status code stays 0 when no answer came.
 */
public class NxHttpTask {
    private final String taskUrl;
    private final Object companionData;
    private int statusCode = 0;
    private String stringBody = null;

    NxHttpTask(String taskUrl, Object companionData) {
        this.taskUrl = taskUrl;
        this.companionData = companionData;
    }

    void setResponse(int statusCode, String stringBody) {
        this.statusCode = statusCode;
        this.stringBody = stringBody;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public Object getCompanionData() {
        return companionData;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStringBody() {
        return stringBody;
    }

    /**
     * True when the server answered with a status and a body.
     */
    public boolean isValid() {
        return statusCode > 0 && stringBody != null;
    }
}
