/*
 * Wraps an Android MediaCodec video decoder that renders straight to a Surface. The constructor
 * creates the decoder for the given type, builds its format, then configures and starts it, so
 * decode can be called right away. Each decode call queues one chunk with a timestamp that grows
 * by 40 per frame and releases decoded output to the Surface. receiveDataFlag records whether
 * decode has run since the last construction, resetType, start or stop. stop flushes and releases
 * the codec and leaves coder null.
 */
package com.belberix.baby.player;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaCryptoException;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.Constant;
import com.umeng.analytics.MobclickAgent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MediaCoder {

    private String mediaType;
    private MediaCodec coder;
    private Surface surface;
    private int flags;
    private MediaFormat format;
    private int width;
    private int height;

    /**
     * Set to the calling thread on each decode on Lollipop and later.
     */
    Thread workThread;
    private long nCounter = 1;
    private long lastTipTime;
    /**
     * True once decode has run; cleared by the constructor, resetType, start and stop.
     */
    private boolean receiveDataFlag = false;

    /**
     * MIME type the current decoder was created for; resetType compares against it to skip
     * creating a new one.
     */
    private String type;
    private final int FRAME_RATE = 25;// 帧率

    private MediaCrypto crypto;
    /**
     * Frames queued so far; multiplied by 40 to give each input its presentation time, e.g. the
     * third frame (counter 2) gets 80.
     */
    private long frameCounter = 0;
    /**
     * Set after the first start so later refresh calls configure without starting again.
     */
    private boolean started = false;

    /**
     * The MIME type comes from mediaType.toString(); the mime argument is not read. The
     * constructor ends by calling refresh, so the codec is started on return.
     */
    public MediaCoder(Surface _surface, Constant.CodeType mediaType, String mime, int width, int height, int flags) {
        receiveDataFlag = false;
        surface = _surface;
        // resetType must run before refresh, which configures the coder it creates, and
        // resetFormat supplies the format that refresh passes in.
        resetType(mediaType.toString());
        resetFormat(mediaType.toString(), width, height);
        this.flags = flags;
        this.mediaType = mediaType.toString();
        this.width = width;
        this.height = height;
        Log.e("MediaCoder", "start线程id" + Thread.currentThread().getId());
        refresh(flags);
    }

    /**
     * Color formats collected by getSupportFormat; entries from every call accumulate here.
     */
    List<Integer> formats = new ArrayList<Integer>();

    /**
     * 解码并渲染到Surface
     */
    public ByteBuffer[] decode(byte[] buf, int length) {

        if (!receiveDataFlag) {
            receiveDataFlag = true;
        }

        ByteBuffer[] outputBuffers = null;
        int count = 0;
        try {
            // Before Lollipop, buffers are reached through the arrays from getInputBuffers and
            // getOutputBuffers; from Lollipop on, through getInputBuffer by index. count records
            // how far the older branch got and is logged if an exception is caught.
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.LOLLIPOP) {
                ByteBuffer[] inputBuffers = coder.getInputBuffers();
                count = 1;
                // Waits up to 5000 microseconds for a free input buffer; if none frees up, the
                // index is negative and this chunk is not queued.
                int inputBufferIndex = coder.dequeueInputBuffer(5000);
                count = 2;
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    ((Buffer) inputBuffer).clear();
                    inputBuffer.put(buf, 0, length);
                    // Queues the whole chunk as one input with timestamp frameCounter * 40 and no
                    // flags.
                    coder.queueInputBuffer(inputBufferIndex, 0, length, frameCounter * 40, 0);
                    frameCounter++;
                }
                count = 3;
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex = coder.dequeueOutputBuffer(bufferInfo, 0);
                count = 4;
                // Drains every ready output, rendering each to the Surface (the true argument),
                // until none is ready or an end-of-stream flag is seen.
                while (outputBufferIndex >= 0) {
                    coder.releaseOutputBuffer(outputBufferIndex, true);
                    outputBufferIndex = coder.dequeueOutputBuffer(bufferInfo, 0);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        break;
                    }
                }
                count = 5;
                // Only this branch fills the returned array; the newer branch returns null.
                outputBuffers = coder.getOutputBuffers();
            } else {
                workThread = Thread.currentThread();
                Log.e("MediaCoder", "decode线程id" + Thread.currentThread().getId());
                int inputBufferIndex = coder.dequeueInputBuffer(5000);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = coder.getInputBuffer(inputBufferIndex);
                    ((Buffer) inputBuffer).clear();
                    inputBuffer.put(buf, 0, length);
                    coder.queueInputBuffer(inputBufferIndex, 0, length, frameCounter * 40, 0);
                    frameCounter++;
                }

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex = coder.dequeueOutputBuffer(bufferInfo, 0);
                // Renders at most one decoded frame per call; other ready outputs wait for later
                // calls.
                if (outputBufferIndex >= 0) {
                    coder.releaseOutputBuffer(outputBufferIndex, true);
                }
            }

        } catch (Exception e) {
            // Any failure, including a null coder after stop, is logged, and the method returns
            // what it has, usually null.
            Log.e("MainActivityEapil", "MediaCoder exception>>>>" + e.toString() + "\n" + count);
        }
        return outputBuffers;
    }


    /**
     * Finds the first encoder listing video/avc and returns its highest color format value.
     * Sorting ascending and taking the last entry gives the maximum, e.g. {21, 19} becomes {19,
     * 21} and 21 is returned.
     */
    private int getSupportFormat() {

        int numCdecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCdecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            // Only encoders are considered; the outer loop ends at the first match because
            // codecInfo is then non-null.
            if (info.isEncoder()) {
                boolean match = false;
                String[] types = info.getSupportedTypes();
                for (int j = 0; j < types.length && !match; j++) {
                    if (types[j].equals("video/avc")) {
                        match = true;
                    }
                }
                if (!match) {
                    continue;
                }
                codecInfo = info;
            }
        }

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");

        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int format = capabilities.colorFormats[i];

            formats.add(format);

        }

        Collections.sort(formats);

        return formats.get(formats.size() - 1);
    }


    /**
     * 初始化解码器
     *
     * @param type
     */
    public void resetType(String type) {
        receiveDataFlag = false;
        try {
            // A decoder is created only on the first call or when the type changes, so the same
            // type keeps the existing coder. If creation fails, the error is logged and coder
            // keeps its previous value.
            if (this.type == null || !type.equals(this.type)) {
                this.type = type;
                coder = MediaCodec.createDecoderByType(type);
            }
        } catch (Exception e) {
            Log.v("MediaCoder", "some error in resetType");
        }
    }

    /**
     * 初始化格式
     *
     * @param mime
     */
    public void resetFormat(String mime, int width, int height) {
        Log.e("format",">>>>>> width"+width);
        Log.e("format",">>>>>> height"+height);
        // Width and height come from the caller; VideoSurface passes its view size.
        format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // 输出支持的最大颜色格式
        Log.e("format",">>>>>>"+getSupportFormat() );
    }

    /**
     * 加密
     */
    public void resetCrypto(UUID uuid, byte[] initData) {
        try {
            // On a MediaCryptoException crypto is set to null and the error goes to the analytics
            // report.
            crypto = new MediaCrypto(uuid, null);
        } catch (MediaCryptoException e) {
            crypto = null;
            e.printStackTrace();
            // 友盟统计
            MobclickAgent.reportError(SysConfiguration.getContext(), e);
        }
    }

    /**
     * 配置并启动解码器
     */
    public void refresh(int flags) {
        try {
            // Configures as a decoder (flags 0) that renders to surface, without crypto. start is
            // called only on the first successful pass, and any exception is logged with started
            // left as it was.
            coder.configure(format, surface, null, 0);
            if (!started) {
                coder.start();
            }
            started = true;
        } catch (Exception e) {
            Log.v("MediaCoder", "codec is error in refresh");
        }
    }

    public void refresh() {
        // Configures as an encoder with no output surface; unlike refresh(int), exceptions reach
        // the caller.
        coder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        if (!started) {
            coder.start();
        }
        started = true;
    }

    /**
     * 终止编码
     */
    public void stop() {
        try {
            if (coder != null) {
                Log.e("MediaCoder", "调用stop()");
                Log.e("MediaCoder", "stop线程id" + Thread.currentThread().getId());
                // flush runs only if the codec was started; stop and release follow, and coder
                // becomes null so later calls find no codec.
                if (started) {
                    coder.flush();
                }
                coder.stop();
                coder.release();
                coder = null;
                receiveDataFlag = false;
            }
        } catch (Exception e) {
            // 友盟统计
            e.printStackTrace();
            MobclickAgent.reportError(SysConfiguration.getContext(), e);
        }

    }

    public boolean getReceiveDataFlag() {
        return receiveDataFlag;
    }

    /**
     * Clears the received flag and re-runs configuration with the flags given at construction.
     */
    public void start() {
        receiveDataFlag = false;
        refresh(flags);
    }
}
