/*
 * Forwards recognition progress to the capture task, multiplied by ten before publishPercent, so
 * an engine progress of 7 is published as 70; it returns 1 on every call.
 */
package com.pelrofen.camcard;

import com.pelrofen.nativelib.BCREngine;

/**
 * 拍照界面拍照 识别进度回调方法
 *
 */
class SimulateCaptureProgressListener implements BCREngine.BCRProgress {

    final SimulateCaptureActivity.CaptureTask progressTask;

    SimulateCaptureProgressListener(SimulateCaptureActivity.CaptureTask task) {
        progressTask = task;
    }

    @Override
    public int onBCRProgress(int progress) {
        // 更新进度条进度
        progressTask.publishPercent(progress * 10);
        return 1;
    }
}
