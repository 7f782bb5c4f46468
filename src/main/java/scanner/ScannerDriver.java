/*
 * Lifecycle contract for device drivers: ScanManager calls start, resume, pause and release on
 * ON_CREATE, ON_RESUME, ON_PAUSE and ON_DESTROY.
 */
package scanner;

import android.content.Context;

public interface ScannerDriver {
    /**
     * 初始化
     */
    void start(Context context);

    /**
     * 打开扫码头
     */
    void resume(Context context);

    /**
     * 关闭扫码头
     */
    void pause(Context context);

    /**
     * 清理资源
     */
    void release(Context context);
}
