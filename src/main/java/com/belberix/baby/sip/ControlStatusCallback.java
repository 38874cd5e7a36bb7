/*
 * Callback that receives a control message as a byte buffer and its length.
 */
package com.belberix.baby.sip;

public interface ControlStatusCallback {
    public abstract void setMessage(byte[] buf, int len);
}
