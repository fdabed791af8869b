package com.zalsario.athu200aj.athu200aa.athu200ad;

import com.zalsario.athu200aj.athu200aa.athu200ab.DecodeResult;

/**
 * 请求处理接口
 */
public interface Resolver {
    /**
     * 处理请求
     */
    DecodeResult resolve(com.zalsario.athu200aj.athu200aa.athu200ab.FrameInput request);
}
