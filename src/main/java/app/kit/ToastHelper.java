package app.kit;

import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.Callable;

/**
 * Toast 辅助功能。
 */
public class ToastHelper extends KitBase {

    /** 当前正在展示的 Toast。 */
    public Toast toast;
    /** Toast 位置。0 表示默认位置，其他值为自定义位置。 */
    public int gravity;
    /** 自定义位置 Toast 的 x 轴偏移量。 */
    public int xOffset;
    /** 自定义位置 Toast 的 y 轴偏移量。 */
    public int yOffset;

    /**
     * 展示 Toast。
     *
     * @param context 如果应用上下文不可用，则使用这个上下文。
     * @param content 要显示的内容。
     * @return 展示的 Toast。
     */
    public final Toast displayToast(final Context context, final String content) {
        // The whole display step runs through callSafely, so its exception handling decides what
        // the caller gets back when creating or showing the toast fails.
        return callSafely(new Callable<Toast>() {

            @Override
            public Toast call() {
                // Cancelling the previous toast first makes repeated calls replace the message
                // instead of queueing behind it. Only one toast is tracked at a time.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                // The application context is preferred. The caller's context is used only when
                // getAppContext returns null.
                Context context2 = getAppContext();
                if (context2 == null) {
                    context2 = context;
                }
                toast = Toast.makeText(context2, content, Toast.LENGTH_SHORT);
                // Gravity 0 keeps the system default position, and the offsets are ignored until a
                // non-zero gravity is set.
                if (gravity != 0) {
                    toast.setGravity(gravity, xOffset, yOffset);
                }
                toast.show();

                return toast;
            }
        });
    }

    /**
     * 自定义 Toast 位置。
     *
     * @param gravity 重力。
     * @return 当前对象。
     */
    public ToastHelper setGravity(int gravity) {
        // This also resets both offsets to 0.
        setPosition(gravity, 0, 0);
        return this;
    }

    /**
     * 自定义 Toast 位置。
     *
     * @param gravity 重力。
     * @param xOffset x 轴偏移量。
     * @param yOffset y 轴偏移量。
     * @return 当前对象。
     */
    public ToastHelper setPosition(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;

        return this;
    }

    /**
     * 从资源文件加载 Toast 内容并展示。
     *
     * @param context 如果应用上下文不可用，则使用这个上下文。
     * @param resId   要展示内容的资源 id。
     */
    public void showResource(Context context, int resId) {
        if (isNull(context) || resId == 0) {
            return;
        }

        String content = getResourceKit().getStringFrom(context, resId);
        showWhenReady(context, content);
    }

    /**
     * 在可以展示的时机展示 Toast。
     *
     * @param context 如果应用上下文不可用，则使用这个上下文。
     * @param content 要显示的内容。
     */
    public void showWhenReady(final Context context, final String content) {
        // A null context or empty content is dropped silently, and the toast already on screen is
        // not cancelled.
        if (isNull(context) || isEmpty(content)) {
            return;
        }

        // On the main thread the toast is shown at once. Otherwise the same call is posted to the
        // main thread.
        if (getThreadKit().isMainThread()) {
            displayToast(context, content);
        } else {
            getThreadKit().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    displayToast(context, content);
                }
            });
        }
    }

    /**
     * 在可以展示的时机使用应用上下文展示 Toast。
     *
     * @param content 要显示的内容。
     */
    public void show3(String content) {
        showWhenReady(getAppContext(), content);
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public void putString(String content) {
        show3(content);
    }

    public void setStatusText(Context context, String content) {
        showWhenReady(context, content);
    }

    public void save(Context context, String content) {
        showWhenReady(context, content);
    }

    public void setColorRes(Context context, int resId) {
        showResource(context, resId);
    }

    public ToastHelper configure(int gravity) {
        return setGravity(gravity);
    }
}
