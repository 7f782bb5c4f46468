/*
 * Lazily created singleton whose start method shows a new ScanFragment in the given context, so
 * each call opens a fresh scan page.
 */
package app.scan;

import android.content.Context;

/**
 * 动作管理器
 */
public final class ScanManager {

    /** 单例对象 */
    public static ScanManager instance;

    /**
     * 获取实例
     */
    public static ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    /**
     * 打开
     */
    public void start(Context context) {
        new ScanFragment().showInContext(context);
    }
}
