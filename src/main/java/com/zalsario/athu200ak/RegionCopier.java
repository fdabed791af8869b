package com.zalsario.athu200ak;

import com.zalsario.pools.array.ByteArrayPools;

/**
 * 矩阵数据操作工具类
 */
public class RegionCopier {
    /**
     * 矩阵块复制
     *
     * @param src       源数据
     * @param src_w     源数据宽度，实际数据
     * @param src_h     源数据高度，实际数据
     * @param start_x   复制的矩阵的起始坐标x，从原点开始计数
     * @param start_y   复制的矩阵的起始坐标y，从原点开始计数
     * @param dst       目标矩阵数据，不需要对其重新创建
     * @param dst_w     目标数据宽度、高度
     * @param dst_h     目标数据宽度、高度
     */
    public static byte[] copyRegion(byte[] src, int src_w, int src_h, int start_x, int start_y, byte[] dst, int dst_w, int dst_h) {
        // 逻辑验证部分
        if (src == null || src.length == 0 || src_w == 0 || src_h == 0 || dst_w == 0 || dst_h == 0 || dst_w > src_w || dst_h > src_h) {
            // Returns null for an empty source, a zero dimension, or a target larger than the
            // source.
            return null;
        }

        // 创建和初始化dst对象
        final int len = dst_w * dst_h;
        // A caller's dst is reused when large enough. A shorter one is replaced by a pooled array,
        // so callers must use the return value.
        if (dst == null) {
            // 不存在，直接obtain
            dst = ByteArrayPools.getInstance().obtain(len);
        } else {
            // 长度不足
            if (dst.length < len) {
                dst = ByteArrayPools.getInstance().obtain(len);
            } else {
                // reset
                for (int i=0; i<dst.length; i++) {
                    dst[i] = 0x0;
                }
            }
        }

        // Row-major. Each row advances src by src_w and dst by dst_w.
        int dst_off = 0, src_off = start_y * src_w + start_x;
        for (int y=0; y<dst_h; y++,dst_off+=dst_w,src_off+=src_w) {
            System.arraycopy(src, src_off, dst, dst_off, dst_w);
        }

        return dst;
    }
}
