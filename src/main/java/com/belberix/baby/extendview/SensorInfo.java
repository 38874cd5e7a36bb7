/*
 * Mutable holder for three orientation angles, one per axis, in radians. All three are 0 until
 * they are set, and nothing here checks or normalises their range.
 */
package com.belberix.baby.extendview;

/**
 * 旋转矢量传感器算出的方向角（弧度）：X 方位角，Y 俯仰角，Z 横滚角。
 */
public class SensorInfo {
    private float sensorX;
    private float sensorY;
    private float sensorZ;

    public float getSensorX() {
        return sensorX;
    }

    public void setSensorX(float sensorX) {
        this.sensorX = sensorX;
    }

    public float getSensorY() {
        return sensorY;
    }

    public void setSensorY(float sensorY) {
        this.sensorY = sensorY;
    }

    public float getSensorZ() {
        return sensorZ;
    }

    public void setSensorZ(float sensorZ) {
        this.sensorZ = sensorZ;
    }
}
