/*
 * Holds one iris image for reuse through a shared pool: pixel bytes in a growable ByteBuffer plus
 * width, height, type codes, a coordinate object, a nanosecond timestamp and a string id. Callers
 * get instances from obtain or its overloads, fill them with the setters or setImageData, read
 * bytes back with getImageData and hand them back with recycle. reset clears the byte buffer
 * without dropping it, so its capacity is kept for the next image. The getImageData and
 * setImageData methods lock on the instance, while the plain field setters, getters and reset do
 * not. Writing image data also stamps a timestamp and id when none is set.
 */
package com.zalsario.data.irisimage;

import android.os.SystemClock;

import com.zalsario.athu200ao.ObjectPool;
import com.zalsario.athu200ao.Poolable;
import com.zalsario.data.iriscoord.IrisCoord;
import com.zalsario.pools.array.ByteArrayPools;

import java.nio.ByteBuffer;
import java.util.UUID;

public class IrisImage implements Poolable {


    //图片类型。
    @IrisImageType
    private int imageType;
    //双眼类型。
    @IrisEyeType
    private int eyeType;
    //视网膜图片宽度。
    private int width;
    //视网膜图片高度。
    private int height;
    //视网膜图片数据实际长度。
    private int imageDataLength;
    //视网膜图片数据
    private ByteBuffer byteBuffer;
    //视网膜图片坐标信息。
    private IrisCoord irisCoord;
    //视网膜图片数据采集时间戳 ns
    private long imageDataTimeStamp = -1;
    //视网膜图片ID
    private String imageDataId = null;


    /**
     * Pool shared by every instance, built with 10 as its size argument; obtain draws from it,
     * recycle releases into it and clearObjectPools empties it.
     */
    private static final ObjectPool<IrisImage> objectPoolsManager = new ObjectPool<>(10);


    /**
     * Runs reset so a freshly built instance starts with the same defaults as a reset one: type
     * 1000, eye type -1, data length -1 and no timestamp or id.
     */
    private IrisImage(){
        reset();
    }


    public static void copy(final IrisImage src, final IrisImage dest) {
        //基本数据类型的copy。
        dest.setImageDataTimeStamp(src.imageDataTimeStamp);
        dest.setImageDataId(src.imageDataId);
        dest.setImageType(src.imageType);
        // Copies the bytes into dest's own buffer rather than sharing src's. Timestamp and id are
        // already set from src at this point, so the finally block in setImageData only generates
        // new ones when src's timestamp is not positive or its id is null or empty.
        dest.setImageData(src.byteBuffer);
        dest.setWidth(src.getWidth());
        dest.setHeight(src.getHeight());
        dest.setEyeType(src.getEyeType());
        //需要深度copy的数据。
        final IrisCoord irisCoordSrc = src.irisCoord;
        IrisCoord irisCoordDest = dest.irisCoord;
        // dest's existing coord object is reused when present and a pooled one is obtained only
        // when it is missing; when src has no coord, dest's coord goes back to its pool and the
        // field is cleared.
        if (irisCoordSrc != null) {
            if (irisCoordDest == null) {
                irisCoordDest = IrisCoord.obtain();
            }
            IrisCoord.copy(irisCoordSrc, irisCoordDest);
        } else {
            if (irisCoordDest != null) {
                irisCoordDest.recycle();
                irisCoordDest = null;
            }
        }
        dest.setIrisCoord(irisCoordDest);
    }


    /**
     * A null src gives null here, whereas copyFromNonNull turns a null src into a fresh default
     * instance.
     */
    public static IrisImage copyFrom(final IrisImage src) {
        if (src == null) {
            return null;
        }
        return copyFromNonNull(src);
    }

    public static IrisImage copyFromNonNull(final IrisImage src) {
        if (src == null) {
            return IrisImage.obtain();
        }
        final IrisImage dest = IrisImage.obtain();
        //基本数据类型的copy。
        dest.setImageDataTimeStamp(src.imageDataTimeStamp);
        dest.setImageDataId(src.imageDataId);
        dest.setImageType(src.imageType);
        dest.setImageData(src.byteBuffer);
        dest.setWidth(src.getWidth());
        dest.setHeight(src.getHeight());
        dest.setEyeType(src.getEyeType());
        //需要深度copy的数据。
        dest.setIrisCoord(IrisCoord.copyFrom(src.getIrisCoord()));
        return dest;
    }


    public static void clearObjectPools(){
        objectPoolsManager.clear();
    }

    //obtain
    public static IrisImage obtain() {
        // The pool may hand back null, for example when empty, so a new instance is built instead.
        IrisImage obj = obtainObjectFromPools();
        if (obj == null) {
            return new IrisImage();
        }
        return obj;
    }


    //obtain form pools, maybe get null.
    private static IrisImage obtainObjectFromPools() {
        return objectPoolsManager.acquire();
    }

    /**
     * 双眼类型。
     */
    public int getEyeType() {
        return eyeType;
    }

    /**
     * 视网膜图片高度。
     */
    public int getHeight() {
        return height;
    }

    /**
     * 视网膜图片数据。
     */
    public byte[] getImageData() {
        synchronized (this) {
            // A length of -1 is the reset state meaning no data was ever stored, so null is
            // returned instead of an empty array.
            if (byteBuffer == null || imageDataLength < 0) {
                return null;
            }
            // The buffer is cleared before each write, so its limit equals its capacity and
            // capacity minus remaining is the write position, the number of bytes stored. For
            // example, 1500 bytes in a 2048-byte buffer leave 548 remaining, giving 2048 - 548 =
            // 1500.
            int len = byteBuffer.capacity() - byteBuffer.remaining();
            len = Math.min(len, imageDataLength);
            byte[] retBytes = null;
            // When nothing was stored, such as after a null write that set the length to 0, the
            // result is null rather than an empty array.
            if (len > 0) {
                retBytes = ByteArrayPools.getInstance().obtain(len);
                // flip sets the limit at the end of the written data, so the read stops there. The
                // read works on a duplicate, so the stored buffer's position stays where it was.
                ByteBuffer view = byteBuffer.duplicate();
                view.flip();
                view.get(retBytes);
            }
            return retBytes;
        }
    }

    /**
     * 图片ID
     */
    public String getImageDataId() {
        return imageDataId;
    }

    /**
     * 视网膜图片数据长度。
     */
    public int getImageDataLength() {
        return imageDataLength;
    }

    /**
     * 视网膜图片数据采集时间戳 ns
     */
    public long getImageDataTimeStamp() {
        return imageDataTimeStamp;
    }

    /**
     * 图片类型。
     */
    public int getImageType() {
        return imageType;
    }

    /**
     * 视网膜图片坐标信息。
     */
    public IrisCoord getIrisCoord() {
        return irisCoord;
    }

    /**
     * 视网膜图片宽度。
     */
    public int getWidth() {
        return width;
    }


    /**
     *回收IrisImage对象到对象池。
     */
    public void recycle() {
        objectPoolsManager.release(this);
    }

    @Override
    public void recycleOtherObject() {
        if (irisCoord != null) {
            irisCoord.recycle();
        }
    }

    /**
     * 重置成员变量。
     */
    @Override
    public void reset() {
        // The buffer is cleared but kept, so a later setImageData can reuse its capacity without
        // allocating.
        imageType = 1000;
        eyeType = -1;
        if (byteBuffer != null) {
            byteBuffer.clear();
        }
        // -1 marks "no data"; the getImageData methods return early on it, unlike 0, which a null
        // write stores.
        imageDataLength = -1;
        width = 0;
        height = 0;
        irisCoord = null;

        imageDataTimeStamp = -1;
        imageDataId = null;
    }

    /**
     * 设置双眼类型。
     */
    public void setEyeType(@IrisEyeType int eyeType) {
        this.eyeType = eyeType;
    }

    /**
     * 视网膜图片高度。
     */
    public void setHeight(int height) {
        this.height = height;
    }


    /**
     * setImageData
     *
     * @param src       byte[]
     * @param offset    offset
     * @param length    length, imageDataLength
     */
    public void setImageData(final byte[] src, int offset, int length) {
        synchronized (this) {
            try {
                // A null source empties the image and sets the length to 0. The finally block
                // still runs on this early return, so a timestamp and id are assigned if missing.
                if (src == null) {
                    if (byteBuffer != null) {
                        byteBuffer.clear();
                    }
                    imageDataLength = 0;
                    return;
                }

                // The buffer is sized from the whole source array, not from length, so a slice of
                // a large array still reserves room for all of it.
                int capacity = src.length;
                if (byteBuffer == null || byteBuffer.capacity() < capacity) {
                    // 按1024字节向上取整分配。
                    int step = capacity / 1024;
                    step *= 1024;
                    if (capacity > step) {
                        step += 1024;
                    }
                    byteBuffer = ByteBuffer.allocate(step);
                }

                if (byteBuffer != null) {
                    // Resets the position to 0 so the new bytes overwrite from the start; a buffer
                    // that is already large enough is reused.
                    byteBuffer.clear();
                    byteBuffer.put(src, offset, length);
                }
                // If put throws because offset or length lie outside src, the exception is
                // swallowed and the stored length keeps its earlier value.
                imageDataLength = length;
            } catch (Exception e) {
                // ignored
            } finally {
                // Only fills in a timestamp or id that is unset, so values copied in before the
                // data are kept.
                if (imageDataTimeStamp <= 0) {
                    updateImageDataTimeStamp();
                }
                if (imageDataId == null || imageDataId.isEmpty()) {
                    updateImageDataId();
                }
            }
        }
    }

    /**
     * 图片ID
     */
    public void setImageDataId(String imageDataId) {
        this.imageDataId = imageDataId;
    }

    /**
     * 视网膜图片数据采集时间戳 ns
     */
    public void setImageDataTimeStamp(long imageDataTimeStamp) {
        this.imageDataTimeStamp = imageDataTimeStamp;
    }

    /**
     * 图片类型。
     */
    public void setImageType(@IrisImageType int imageType) {
        this.imageType = imageType;
    }

    /**
     * 视网膜图片坐标信息。
     */
    public void setIrisCoord(IrisCoord irisCoord) {
        this.irisCoord = irisCoord;
    }

    /**
     * 视网膜图片宽度。
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 更新imageTimeStamp。
     */
    protected void updateImageDataTimeStamp() {
        // Wall-clock milliseconds minus milliseconds since boot give the boot moment in wall-clock
        // time. Scaling that to nanoseconds and adding elapsed nanoseconds yields the current
        // wall-clock time in ns: 1,000,000 ms minus 400,000 ms gives 600,000 ms, which becomes
        // 600,000,000,000 ns, and adding 400,000,123,456 gives 1,000,000,123,456.
        imageDataTimeStamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        imageDataTimeStamp *= (1000 * 1000);
        imageDataTimeStamp += SystemClock.elapsedRealtimeNanos();
    }

    protected void updateImageDataId() {
        // A random UUID string serves as the id when none has been given.
        imageDataId = UUID.randomUUID().toString();
    }

    /**
     * Fields are written directly, and the coord object is stored by reference, not copied.
     * setImageData assigns a timestamp and id only if this instance has none.
     */
    public static IrisImage obtain(int imageType,
                                   int eyeType,
                                   final byte[] imageData, int width, int height,
                                   IrisCoord irisCoord) {
        IrisImage irisImage = IrisImage.obtain();
        irisImage.imageType = imageType;
        irisImage.eyeType = eyeType;
        irisImage.setImageData(imageData);
        irisImage.width = width;
        irisImage.height = height;
        irisImage.irisCoord = irisCoord;
        return irisImage;
    }

    public static IrisImage obtain(int imageType,
                                   int eyeType,
                                   final byte[] imageData, int width, int height) {
        return IrisImage.obtain(imageType, eyeType, imageData, width, height, null);
    }


    /**
     * 视网膜图片数据。
     */
    public void getImageData(byte[] dest) {
        synchronized (this) {
            // An empty or null destination is left untouched.
            if (dest == null || dest.length == 0) {
                return;
            }
            if (byteBuffer == null || imageDataLength < 0) {
                return;
            }
            int src_len = byteBuffer.capacity() - byteBuffer.remaining();
            int dest_len = dest.length;
            // The copy is clamped to the destination size: 1500 stored bytes into a 1000-byte
            // array copy only the first 1000.
            src_len = Math.min(src_len, imageDataLength);
            src_len = Math.min(src_len, dest_len);

            if (src_len < 0) {
                return;
            }
            ByteBuffer view = byteBuffer.duplicate();
            view.flip();
            view.get(dest, 0, src_len);
        }
    }


    public void getImageData(ByteBuffer dest) {
        synchronized (this) {
            // Unlike the byte[] variant, this one copies nothing if the stored bytes exceed dest's
            // capacity. Otherwise dest is cleared and filled from index 0, leaving its position
            // just past the copied bytes.
            if (dest == null || dest.capacity() == 0) {
                return;
            }
            if (byteBuffer == null || imageDataLength < 0) {
                return;
            }
            int src_len = byteBuffer.capacity() - byteBuffer.remaining();
            if (src_len > dest.capacity()) {
                return;
            }
            src_len = Math.min(src_len, imageDataLength);

            if (src_len < 0) {
                return;
            }
            ByteBuffer view = byteBuffer.duplicate();
            view.flip();
            dest.clear();
            dest.put(view);
        }
    }


    public void setImageData(final byte[] src) {
        // A null array maps to length 0 and takes the null branch of the three-argument
        // setImageData.
        int len = (src != null ? src.length : 0);
        setImageData(src, 0, len);
    }

    public void setImageData(final ByteBuffer src) {
        synchronized (this) {
            try {
                if (src == null) {
                    if (byteBuffer != null) {
                        byteBuffer.clear();
                    }
                    imageDataLength = 0;
                    return;
                }

                // src is expected in its writing state with the limit at capacity, so capacity
                // minus remaining is its position. A 4096-byte src at position 3000 copies 3000
                // bytes and stores that length. The local buffer is sized to src's capacity
                // exactly, without the 1024 rounding.
                int capacity = src.capacity();
                int limit = capacity - src.remaining();

                if (byteBuffer == null || byteBuffer.capacity() < capacity) {
                    byteBuffer = ByteBuffer.allocate(capacity);
                }
                if (byteBuffer != null) {
                    byteBuffer.clear();
                    // This flips and drains a duplicate, so src's position and limit stay as
                    // they were.
                    ByteBuffer view = src.duplicate();
                    view.flip();
                    byteBuffer.put(view);
                }
                imageDataLength = limit;
            } catch (Exception e) {
                // ignored
            } finally {
                if (imageDataTimeStamp <= 0) {
                    updateImageDataTimeStamp();
                }
                if (imageDataId == null || imageDataId.isEmpty()) {
                    updateImageDataId();
                }
            }
        }//synchronized (this
    }
}
