package com.jalbemex.core.model;

import java.io.Serializable;

/**
 * What every server result carries: the error code (-1 until a server answers 0 or another code,
 * so a failed call never reads as success), the message, and the name of the call that made it.
 */
public class RMResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * -1 means no server answer yet. Keep it apart from 0, which is success.
     */
    private int errorCode = -1;
    private String errorMsg;
    private String interfaceName;

    public int getError_code() {
        return errorCode;
    }

    public void setError_code(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getError_msg() {
        return errorMsg;
    }

    public void setError_msg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    @Override
    public String toString() {
        // A null interface name prints as "null".
        return interfaceName + "{error_code=" + errorCode + ", error_msg=" + errorMsg + "}";
    }
}
