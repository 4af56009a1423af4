/*
 * Serializable location result holding an error code and message, an interface name, building id
 * and name, floor and its description, and x/y coordinates. Each field has a plain getter and
 * setter with no checks, and the error code and message accessors are named getError_code and
 * getError_msg rather than after their fields.
 */
package com.jalbemex.location.entity;

import java.io.Serializable;

public class RMLocationConstraint implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 错误码，默认为-1
     **/
    private int errorCode = -1;

    /**
     * 错误信息
     **/
    private String errorMsg;

    /**请求的标识，通用标识
     * */
    private String interfaceName;

    /**定位的ID
     * */
    private String buildid;

    /**定位的建筑物名称
     * */
    private String buildName;

    /**定位的楼层
     * */
    private String floor;

    /**定位的楼层描述
     * */
    private String floorDesc;

    /**定位的X坐标
     * */
    private float x;

    /**定位的Y坐标
     * */
    private float y;

    /**
     * Returns -1 until setError_code is called, since errorCode starts at -1 rather than 0.
     */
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

    public String getBuildid() {
        return buildid;
    }

    public void setBuildid(String buildid) {
        this.buildid = buildid;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getFloorDesc() {
        return floorDesc;
    }

    public void setFloorDesc(String floorDesc) {
        this.floorDesc = floorDesc;
    }

    /**
     * x and y start at 0.0 until set, so a result that was never given coordinates reads as the
     * origin.
     */
    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        // Labels the first two fields error_code and error_msg, wraps string fields in single
        // quotes and prints null strings as null, e.g. error_code=-1, error_msg='null'.
        return "RMLocationConstraint{" +
                "error_code=" + errorCode +
                ", error_msg='" + errorMsg + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", buildid='" + buildid + '\'' +
                ", buildName='" + buildName + '\'' +
                ", floor='" + floor + '\'' +
                ", floorDesc='" + floorDesc + '\'' +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
