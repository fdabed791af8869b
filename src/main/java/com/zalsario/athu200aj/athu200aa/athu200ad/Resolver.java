package com.zalsario.athu200aj.athu200aa.athu200ad;

import com.zalsario.athu200aj.athu200aa.athu200ab.athu200ac;

/**
 * 请求处理接口
 */
public interface Resolver {
    /**
     * 处理请求
     */
    athu200ac resolve(com.zalsario.athu200aj.athu200aa.athu200ab.athu200aa request);
}
