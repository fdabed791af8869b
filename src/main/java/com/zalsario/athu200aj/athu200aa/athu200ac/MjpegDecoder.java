/*
 * Decodes one MJPEG frame through the native decoder. It copies the frame's bytes into a pooled
 * input array, runs the native call on a pooled handle, and copies the output into a pooled
 * DecodeResult. A null return means no decode happened, while a DecodeResult carrying an error
 * code means the native call itself failed. The input frame is recycled on every path, so callers
 * must not use it after resolve.
 */
package com.zalsario.athu200aj.athu200aa.athu200ac;

import com.zalsario.athu200aj.athu200aa.athu200ab.DecodeResult;
import com.zalsario.athu200aj.athu200aa.athu200ab.FrameInput;
import com.zalsario.athu200aj.athu200aa.athu200ab.MjpegHandle;
import com.zalsario.mjpegDec;
import com.zalsario.mjpegFrameInfo;
import com.zalsario.pools.array.ByteArrayPools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 *
 * <p>
 * MJPEG 解码实现
 *
 * </p>
 */
public class MjpegDecoder implements com.zalsario.athu200aj.athu200aa.athu200ad.Resolver {


    @Override
    public DecodeResult resolve(FrameInput frame) {
        if (frame == null) {
            return null;
        }
        try {
            ByteBuffer data = frame.getBuffer();

            if (data == null || data.capacity() == 0) {
                return null;
            }

            int width = frame.getWidth();
            int height = frame.getHeight();
            int dataLength = frame.getLength();

            // Handles come back from the pool already open, so open normally returns 0 at once.
            MjpegHandle handle = MjpegHandle.obtain();
            mjpegFrameInfo inParam = null;
            mjpegFrameInfo outParam = null;
            byte[] in = null;
            byte[] out = null;
            try {
                if (handle.open() != 0 || !handle.isOpen()) {
                    return null;
                }

                // Two bytes per pixel, so 640x480 gives 614400 bytes; the input array is requested
                // at the same size.
                int outLen = width * height * 2; //解码后的数据长度

                in = ByteArrayPools.getInstance().obtain(width * height *2);
                ((Buffer) data).flip();
                ((Buffer) data).rewind();
                // After flip and rewind, reading starts at index 0. A dataLength larger than the
                // array or the buffer limit throws, and the catch then returns null.
                data.get(in, 0, dataLength);

                out = ByteArrayPools.getInstance().obtain(outLen);

                inParam = mjpegFrameInfo.obtain();
                outParam = mjpegFrameInfo.obtain();

                outParam.mdata = out;
                inParam.u32Width = width;
                inParam.u32Height = height;
                inParam.mdata = in;
                inParam.u32size = dataLength;

                int ret = mjpegDec.mjpegDecRun(handle.getHandle(), inParam, outParam);
                if (ret != 0) {
                    return DecodeResult.obtainError(ret);
                }
                int decodeWidth = outParam.u32Width;
                int decodeHeight = outParam.u32Height;
                byte[] decodeData = outParam.mdata;

                // obtainSuccess copies decodeData into the result's own buffer before the finally
                // block recycles out, so the result stays valid after that array is reused.
                return DecodeResult.obtainSuccess(decodeWidth, decodeHeight, decodeData);
            } catch (Exception e) {
                return null;
            } finally {
                handle.recycle();
                if(inParam != null){
                    inParam.recycle();
                }
                if(outParam != null){
                    outParam.recycle();
                }

                ByteArrayPools.getInstance().recycle(in);
                ByteArrayPools.getInstance().recycle(out);
            }
        } catch (Exception e) {
            return null;
        } finally {
            frame.recycle();
        }

    }
}
