/*
 * Contract shared by camera-driven functions. It covers choosing a capture resolution with fps
 * from the module's list, choosing a resize resolution, and a VCM code. It also takes camera open
 * and close notifications and controls running through continue, pause and stop, with destroy as
 * the final call. Setters report through Result, not exceptions.
 */
package com.zalsario.athu200an.athu200aa;

import com.zalsario.data.result.Result;
import com.zalsario.module.bean.Resolution;
import com.zalsario.module.bean.ResolutionFps;

import java.util.List;

public interface CameraFunction {

    String getFunctionName();

    // 模块分辨率列表改变
    void moduleResolution(List<ResolutionFps> moduleResolutionList);

    // 支持的分辨率
    List<ResolutionFps> getSupportResolutions();

    // 获取当前分辨率
    ResolutionFps getResolution();

    // 设置分辨率
    Result setResolution(ResolutionFps resolution);

    // 分辨率resize
    void resolutionResize(List<Resolution> resizeList);

    // 支持的分辨率resize
    List<Resolution> getSupportResize();

    // 设置当前分辨率resize
    Result setResizeResolution(Resolution resolution);

    // 获取当前分辨率resize
    Resolution getResizeResolution();

    /**
     * The VCM code is read and written as an int.
     */
    int getVcmCode();

    Result setVcmCode(int code);

    void cameraOpened();

    void cameraClosed();

    /**
     * continueRunning, pauseRunning and stopRunning each return a Result; isPauseRunning reports
     * the paused flag.
     */
    Result continueRunning();

    boolean isPauseRunning();

    Result pauseRunning();

    Result stopRunning();

    void functionChanged();

    void destroy();
}
