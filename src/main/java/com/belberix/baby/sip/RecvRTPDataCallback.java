/*
 * Callback that receives incoming RTP data as a byte buffer and its length.
 */
package com.belberix.baby.sip;

public interface RecvRTPDataCallback {
    public abstract void setRTPData(byte[] buf, int len);
}
