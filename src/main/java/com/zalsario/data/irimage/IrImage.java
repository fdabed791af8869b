/*
 * Holds one image frame: its pixel bytes in a reusable ByteBuffer, its type, size and mirror flag,
 * two optional eye BoundingBoxes, and an id and nanosecond timestamp that tag the frame. Instances
 * come from a static ObjectPool through obtain() and go back through recycle(); reset() and
 * recycleOtherObject() are the Poolable hooks. Pixel bytes are only written by the setImageData
 * overloads. These copy into the instance's buffer, growing it when it is too small, and on the
 * first store after reset they stamp a fresh id and timestamp. The getImageData overloads copy the
 * bytes back out without moving the stored buffer's position, and copy() and copyFromNonNull()
 * carry a whole frame, including its id and timestamp, into another instance.
 */
package com.zalsario.data.irimage;

import android.os.SystemClock;

import com.zalsario.athu200ao.Poolable;
import com.zalsario.athu200ao.ObjectPool;
import com.zalsario.constant.ImageType;
import com.zalsario.pools.array.ByteArrayPools;

import java.nio.ByteBuffer;
import java.util.UUID;

public class IrImage implements Poolable {

  @IrImageType
  private int imageType;

    /**
     * Backing store for the pixel bytes; its position is the number of bytes stored, and reset()
     * only clears it, so a pooled instance keeps its allocation from one frame to the next.
     */
    private ByteBuffer byteBuffer;

    private boolean isMirror = false;
    /**
     * -1 after reset() means no data, and the getters then return null or do nothing; 0 follows a
     * null source; otherwise it is the byte count of the last successful store.
     */
    private int imageDataLength;
    private int width;
    private int height;
    private com.zalsario.athu200ac.athu200aa.BoundingBox leftEyeInfo = null;
    private com.zalsario.athu200ac.athu200aa.BoundingBox rightEyeInfo = null;

    // 纳秒：SystemClock.elapsedRealtimeNanos() +（System.currentTimeMillis()-SystemClock.elapsedRealtime()）
    private long imageDataTimeStamp = -1;
    // 用于标识一帧图像数据，生成一次图像数据的时候，调用updateImageDataId()方法进行同步
    private String imageDataId = null;

    /**
     * Shared by every IrImage: obtain() takes from it and recycle() returns to it.
     */
    private static final ObjectPool<IrImage> objectPoolsManager = new ObjectPool<>(10);

    /**
     * Private so that instances come from obtain(); reset() puts a new one in the empty state,
     * with length -1 and no id or timestamp.
     */
    private IrImage() {
        reset();
    }

    public static void clearObjectPools() {
        objectPoolsManager.clear();
    }

    /**
     * Reuses the target's existing eye info objects. An eye the source lacks has recycle()
     * called on it before the target drops it.
     */
    public static void copy(final IrImage source, final IrImage target) {
        // Id and timestamp are set before setImageData so that its finally block keeps them; only
        // a source timestamp of zero or less, or a null or empty source id, makes the target stamp
        // fresh ones.
        target.imageDataTimeStamp = source.imageDataTimeStamp;
        target.imageDataId = source.imageDataId;
        // ByteBuffer.put copies the bytes into the target's own buffer, so the two images share no
        // storage; a null source buffer leaves the target with length 0.
        target.setImageData(source.byteBuffer);
        target.imageType = source.getImageType();
        target.width = source.getWidth();
        target.height = source.getHeight();
        target.isMirror = source.isMirror();
        final com.zalsario.athu200ac.athu200aa.BoundingBox sourceLeft = source.leftEyeInfo;
        final com.zalsario.athu200ac.athu200aa.BoundingBox sourceRight = source.rightEyeInfo;
        com.zalsario.athu200ac.athu200aa.BoundingBox targetLeft = target.leftEyeInfo;
        com.zalsario.athu200ac.athu200aa.BoundingBox targetRight = target.rightEyeInfo;
    /* Copy left eye */
        if (sourceLeft != null) {
            if (targetLeft == null) {
                targetLeft = com.zalsario.athu200ac.athu200aa.BoundingBox.obtain();
            }
            com.zalsario.athu200ac.athu200aa.BoundingBox.copyFields(sourceLeft, targetLeft);
        } else if (targetLeft != null) {
            targetLeft.recycle();
            targetLeft = null;
        }
    /* Copy right eye */
        if (sourceRight != null) {
            if (targetRight == null) {
                targetRight = com.zalsario.athu200ac.athu200aa.BoundingBox.obtain();
            }
            com.zalsario.athu200ac.athu200aa.BoundingBox.copyFields(sourceRight, targetRight);
        } else if (targetRight != null) {
            targetRight.recycle();
            targetRight = null;
        }
    /* Set eye informations */
        target.setLeftEyeInfo(targetLeft);
        target.setRightEyeInfo(targetRight);
    }

    /**
     * Null in gives null out, unlike copyFromNonNull, which hands back an empty pooled image for
     * null.
     */
    public static IrImage copyFrom(final IrImage irImage) {
        IrImage copy = null;
        if (irImage != null) {
            copy = copyFromNonNull(irImage);
        }
        return copy;
    }

    public static IrImage copyFromNonNull(final IrImage irImage) {
        if (irImage == null) {
            return obtain();
        }

        final IrImage copy = obtain();
        copy.imageDataTimeStamp = irImage.imageDataTimeStamp;
        copy.imageDataId = irImage.imageDataId;
        copy.setImageData(irImage.byteBuffer);
        copy.imageType = irImage.getImageType();
        copy.width = irImage.getWidth();
        copy.height = irImage.getHeight();
        copy.isMirror = irImage.isMirror();
        // Eye boxes go through BoundingBox.copy here, whereas copy() reuses the target's existing
        // boxes through copyFields.
        copy.setLeftEyeInfo(com.zalsario.athu200ac.athu200aa.BoundingBox.copy(irImage.getLeftEyeInfo()));
        copy.setRightEyeInfo(com.zalsario.athu200ac.athu200aa.BoundingBox.copy(irImage.getRightEyeInfo()));
        return copy;
    }

    /**
     * The caller's array is copied into the pooled image's buffer, so the array may be reused
     * after this returns; on an image straight from the constructor, the store also stamps a fresh
     * id and timestamp.
     */
    public static IrImage obtain(@IrImageType final int imageType, final byte[] imageData, final int width, final int height) {
        final IrImage irImage = IrImage.obtain();
        irImage.imageType = imageType;
        irImage.setImageData(imageData);
        irImage.width = width;
        irImage.height = height;
        return irImage;
    }

    public static IrImage obtain(@IrImageType final int imageType, final byte[] imageData, final int width, final int height, final boolean isMirror) {
        final IrImage irImage = IrImage.obtain(imageType, imageData, width, height);
        irImage.isMirror = isMirror;
        return irImage;
    }

    /**
     * Falls back to a new instance when the pool has none to give.
     */
    public static IrImage obtain() {
        IrImage entityImage = obtainObjectFromPools();
        if (entityImage == null) {
            entityImage = new IrImage();
        }
        return entityImage;
    }

    private static IrImage obtainObjectFromPools() {
        return objectPoolsManager.acquire();
    }

    public int getHeight() {
        return this.height;
    }

    public byte[] getImageData() {
        // Image-data reads and writes lock on this; width, type, mirror flag and eye boxes are
        // read and set without the lock.
        synchronized (this) {
            // A null buffer or a length of -1 means nothing was stored since reset, so there is
            // nothing to copy.
            if (byteBuffer == null || imageDataLength < 0) {
                return null;
            }

            // After clear() the limit equals the capacity, so capacity minus remaining is the
            // write position, which is the stored byte count: capacity 3072 holding 2500 bytes has
            // 572 remaining, giving 2500.
            int rawDataSize = byteBuffer.capacity() - byteBuffer.remaining();

            // 取最小
            int size = Math.min(rawDataSize, imageDataLength);

            byte[] outBytes = null;
            // Zero bytes, as after a null source, returns null rather than an empty array.
            if (size > 0) {
                // 数组来自ByteArrayPools
                outBytes = ByteArrayPools.getInstance().obtain(size);

                // flip() moves the limit to the end of the stored data so that get() cannot read
                // past it.
                // The read works on a duplicate, so the stored buffer's position stays where it was.
                ByteBuffer view = byteBuffer.duplicate();
                view.flip();// mark=-1 limit=pos pos=0

                view.get(outBytes);
            }
            return outBytes;
        }
    }

    /**
     * Copies the smallest of the stored count, imageDataLength and outBytes.length into the front
     * of outBytes and leaves the rest untouched: 2500 bytes stored with a 1024-byte array copies
     * 1024.
     */
    public void getImageData(byte[] outBytes) {
        synchronized (this) {
            if (outBytes == null || outBytes.length == 0) {
                return;
            }

            if (byteBuffer == null || imageDataLength < 0) {
                return;
            }

            int rawDataSize = byteBuffer.capacity() - byteBuffer.remaining();
            int size = imageDataLength;

            // 取最小
            size = rawDataSize > size ? size : rawDataSize;

            size = Math.min(size, outBytes.length);
            if (size < 0) {
                return;//数据有问题
            }

            ByteBuffer view = byteBuffer.duplicate();
            view.flip();// mark=-1 limit=pos pos=0

            // 取部分数据
            view.get(outBytes, 0, size);
            return;
        }
    }

    public void getImageData(ByteBuffer outByteBuffer) {
        synchronized (this) {

            if (outByteBuffer == null || outByteBuffer.capacity() == 0) {
                return;
            }

            if (byteBuffer == null || imageDataLength < 0) {
                return;
            }

            // 原始数据长度
            int rawDataSize = byteBuffer.capacity() - byteBuffer.remaining();

            // 错误
            if (rawDataSize > outByteBuffer.capacity()) {
                // A destination smaller than the stored bytes is left unchanged rather than partly
                // filled.
                return;
            }

            int size = imageDataLength;

            // 取最小
            size = rawDataSize > size ? size : rawDataSize;
            if (size < 0) {
                return;
            }

            ByteBuffer view = byteBuffer.duplicate();
            view.flip();// mark=-1 limit=pos pos=0

            // Clearing makes the write start at index 0; after put, the destination's position
            // sits at the end of the data, so the caller must flip it before reading.
            outByteBuffer.clear();

            // put copies every remaining byte of the flipped view, that is, the whole stored
            // count.
            outByteBuffer.put(view);

            return;
        }
    }

    public String getImageDataId() {
        return imageDataId;
    }

    public int getImageDataLength() {
        return imageDataLength;
    }

    public long getImageDataTimeStamp() {
        return imageDataTimeStamp;
    }

  public int getImageType() {
    return this.imageType;
  }

  public com.zalsario.athu200ac.athu200aa.BoundingBox getLeftEyeInfo() {
        return leftEyeInfo;
    }

    public com.zalsario.athu200ac.athu200aa.BoundingBox getRightEyeInfo() {
        return rightEyeInfo;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isMirror() {
        return this.isMirror;
    }

    /**
     * After this the instance may come back from a later obtain(), so the caller must drop its
     * reference.
     */
    public void recycle() {
        objectPoolsManager.release(this);
    }

    @Override
    public void recycleOtherObject() {
        final com.zalsario.athu200ac.athu200aa.BoundingBox left = this.leftEyeInfo;
        if (left != null) {
            left.recycle();
        }
        final com.zalsario.athu200ac.athu200aa.BoundingBox right = this.rightEyeInfo;
        if (right != null) {
            right.recycle();
        }
    }

    @Override
    public void reset() {
        // Type returns to ImageType.BMP and the timestamp and id become unset, so the next
        // setImageData stamps the frame anew.
        this.imageType = ImageType.BMP;

        if(byteBuffer != null) {
            byteBuffer.clear();
        }

        this.imageDataLength = -1;

        this.width = 0;
        this.height = 0;
        this.isMirror = false;
        this.leftEyeInfo = null;
        this.rightEyeInfo = null;

        this.imageDataTimeStamp = -1;
        this.imageDataId = null;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setImageData(byte[] data) {
        // A null array is passed through so that the overload below clears the buffer and sets the
        // length to 0.
        setImageData(data, 0, data != null ? data.length : 0);
    }

    public void setImageData(byte[] src, int offset, int size) {
        synchronized (this) {
            // 数据量
            int rawDataSize = 0;

            try {

                // Returning inside try still runs finally, so even an empty frame gets an id and
                // timestamp.
                if (src == null) {
                    if (byteBuffer != null) {
                        byteBuffer.clear();
                    }

                    imageDataLength = 0;

                    //图像数据为空，本次采集的数据无效
                    return;
                }

                rawDataSize = src.length;

                // The buffer is sized from src.length, while the store below takes size bytes
                // starting at offset.
                final boolean isNeedAlloc = byteBuffer == null || byteBuffer.capacity() < rawDataSize;
                if (isNeedAlloc) {
                    int capacity = rawDataSize;
                    // byteBuffer缓存数据大小计算策略，收到数据大小，1024向上取整
                    capacity = (capacity / 1024) * 1024;
                    if (rawDataSize > capacity) {
                        capacity = capacity + 1024;
                    }
                    byteBuffer = ByteBuffer.allocate(capacity);
                }

                // put
                if (byteBuffer != null) {
                    // Clearing sets the position to 0 and the limit to the capacity, which the
                    // readers rely on when they take capacity minus remaining as the stored count.
                    byteBuffer.clear();
                    byteBuffer.put(src, offset, size);
                }

                // Reached only when put succeeds; if put throws, the exception is dropped and
                // imageDataLength keeps its earlier value.
                imageDataLength = size;
            } catch (Exception exception) {
                //保存数据过程中遇到异常情况，本次采集的数据无效
            } finally {
                // Stamps only when unset, so a frame keeps the id and timestamp from its first
                // store after reset, or those that copy() set beforehand.
                if (imageDataTimeStamp <= 0) {
                    updateImageDataTimeStamp();
                }

                if (imageDataId == null || imageDataId.isEmpty()) {
                    updateImageDataId();
                }
            }
        }
    }

    public void setImageData(ByteBuffer src) {

        synchronized (this) {

            int rawDataSize = 0;

            try {

                if (src == null) {
                    if(byteBuffer!=null) {
                        byteBuffer.clear();
                    }
                    imageDataLength = 0;
                    return;
                }

                // Sizing uses src's capacity without rounding; the stored count is capacity minus
                // remaining, which is src's position when its limit equals its capacity.
                int capacity = src.capacity();
                rawDataSize = capacity - src.remaining();

                // buffer不对，重新生成
                boolean isNeedAlloc = byteBuffer == null || byteBuffer.capacity() < capacity;
                // Example: a src of capacity 3072 holding 2500 bytes needs a target buffer of at
                // least 3072, and imageDataLength becomes 2500.
                if (isNeedAlloc) {
                    byteBuffer = ByteBuffer.allocate(capacity);
                }

                // put
                if (byteBuffer != null) {
                    byteBuffer.clear();
                    // This flips and drains a duplicate, so src's position and limit stay as
                    // they were. copy() and copyFromNonNull() pass another image's buffer here.
                    ByteBuffer view = src.duplicate();
                    view.flip();
                    byteBuffer.put(view);
                }

                imageDataLength = rawDataSize;
            } catch (Exception exception) {
                //保存数据过程中遇到异常情况，本次采集的数据无效
            } finally {
                if (imageDataTimeStamp <= 0) {
                    updateImageDataTimeStamp();
                }

                if (imageDataId == null || imageDataId.isEmpty()) {
                    updateImageDataId();
                }
            }
        }
    }

    public void setImageDataId(final String uuid) {
        this.imageDataId = uuid;
    }

    public void setImageDataTimeStamp(long timeStamp) {
        this.imageDataTimeStamp = timeStamp;
    }

  public void setImageType(final int imageType) {
    this.imageType = imageType;
  }

  public void setLeftEyeInfo(final com.zalsario.athu200ac.athu200aa.BoundingBox leftEyeInfo) {
        this.leftEyeInfo = leftEyeInfo;
    }

    public void setMirror(final boolean isMirror) {
        this.isMirror = isMirror;
    }

    public void setRightEyeInfo(final com.zalsario.athu200ac.athu200aa.BoundingBox rightEyeInfo) {
        this.rightEyeInfo = rightEyeInfo;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    /**
     * A random UUID string tags one frame; copy() and copyFromNonNull() carry the same id to the
     * copy.
     */
    protected void updateImageDataId() {
        this.imageDataId = UUID.randomUUID().toString();
    }

    /**
     * Example: an offset of 5,000 ms between the two clocks times 1,000,000, plus 2,000,000
     * elapsed nanoseconds, gives 5,002,000,000.
     */
    protected void updateImageDataTimeStamp() {
        // 更新时间，单位纳秒
        this.imageDataTimeStamp = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) * 1000000L + SystemClock.elapsedRealtimeNanos();
    }
}
