/*
 * Collects Android UI helpers on top of KitBase: colored spannable text, dialog window placement,
 * RecyclerView setup, unit and resource lookups, runtime permission requests with an optional
 * rationale dialog, compound drawables, status bar styling, view sizing, WebView settings, loading
 * tips, keyboard display and URL opening. The class declares no fields of its own; each method
 * works only on the views, windows and contexts passed in. Context arguments are passed through
 * the inherited resolveContext, and risky calls run inside callSafely or catch and report through
 * logError. Keyboard display takes two steps: showKeyboardOnFocus posts a FocusRunnable to the
 * view, which later runs a ShowKeyboardTask through callSafely. The final block only forwards
 * alternative method names to these members.
 */
package app.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gp.android.prirobex.R;
import app.widget.TipFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 界面及输入辅助功能。
 */
public class InputMonitor extends KitBase {

    /**
     * 将文本追加到指定的 SpannableStringBuilder 中。
     *
     * @param ssb   实例。
     * @param text  要追加的文本。
     * @param color 文本颜色。
     * @return 修改后的实例。
     */
    public SpannableStringBuilder appendColored(SpannableStringBuilder ssb, String text, int color) {
        // start is the builder's length before the append, so the span covers exactly the new
        // text; e.g. a builder holding "ab" gets "cd" colored over the range [2, 4).
        int start = ssb.length();
        ssb.append(text);
        int end = ssb.length();

        // SPAN_EXCLUSIVE_INCLUSIVE makes the span's end inclusive, so characters later inserted at
        // that end take this color too; the same builder comes back for chaining.
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * 创建一个带颜色文本的 SpannableStringBuilder。
     *
     * @param text  要显示的文本。
     * @param color 文本颜色。
     * @return SpannableStringBuilder 实例。
     */
    public SpannableStringBuilder createColored(String text, int color) {
        // Starting from an empty builder makes the span cover the whole text, from 0 to
        // text.length().
        return appendColored(new SpannableStringBuilder(), text, color);
    }

    /**
     * 让对话框出现在屏幕底部。
     *
     * @param dialog 对话框。
     */
    public void setBottomGravity(Dialog dialog) {
        setDialogGravity(dialog, Gravity.BOTTOM);
    }

    /**
     * 设置对话框出现在屏幕的位置。
     *
     * @param dialog  对话框。
     * @param gravity 重力位置。参考 Gravity。
     */
    public void setDialogGravity(Dialog dialog, int gravity) {
        // The window fills the parent's width and wraps its content's height, and gravity alone
        // decides where it sits.
        setDialogWindow(dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    }

    /**
     * 设置对话框 Window 属性。
     *
     * @param dialog  对话框。
     * @param width   宽度。参考 ViewGroup.LayoutParams。
     * @param height  高度。参考 ViewGroup.LayoutParams。
     * @param gravity 重力位置。参考 Gravity。
     */
    public void setDialogWindow(Dialog dialog, int width, int height, int gravity) {
        // A dialog with no window has no attributes to change, so nothing is done, including the
        // cancel setting below.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        // Any dialog passing the check stops closing on outside touches, whatever it was set to
        // before.
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = gravity;
        lp.width = width;
        lp.height = height;
        // The attributes object is edited in place and then handed back through setAttributes so
        // the window applies the new values.
        dialogWindow.setAttributes(lp);
    }

    /**
     * 给 RecyclerView 设置 LinearLayoutManager。
     *
     * @param recyclerView RecyclerView。
     */
    public void setupLinearLayout(RecyclerView recyclerView) {
        // Same setup as setupRecyclerView with no divider.
        setupRecyclerView(recyclerView, false);
    }

    /**
     * 给 RecyclerView 设置 LinearLayoutManager 及分割线。
     *
     * @param recyclerView RecyclerView。
     * @param withLine     是否添加分割线。
     */
    public void setupRecyclerView(final RecyclerView recyclerView, final boolean withLine) {
        callSafely(new Callable<Object>() {

            @Override
            public Object call() {
                // The work runs inside callSafely, and the layout manager is built from the
                // resolved form of the view's own context.
                Context context = resolveContext(recyclerView.getContext());
                LinearLayoutManager llm = new com.ixvoro.android.kit.view.widget.LinearLayoutManager(context);
                recyclerView.setLayoutManager(llm);
                if (withLine) {
                    // The divider takes the layout manager's orientation so it matches the list
                    // direction; each call with withLine true adds another decoration to the same
                    // view.
                    DividerItemDecoration itemDecoration = new DividerItemDecoration(context, llm.getOrientation());
                    recyclerView.addItemDecoration(itemDecoration);
                }
                return null;
            }
        });
    }

    /**
     * 隐藏加载信息提示。
     */
    public void hideLoading() {
        // Pairs with showLoadingView, but the dismissal goes through a static TipFragment call
        // rather than the object showLoadingView returned.
        TipFragment.dismissInstance();
    }

    /**
     * 将 dip 或 dp 值转换为 px 值，主要是为了保证尺寸大小不变（即不同密度的屏幕，像素点代表的尺寸大小可能不一）。
     *
     * @param context  上下文，如果传入了一个无效的上下文，则使用应用上下文。
     * @param dipValue 一个像素尺寸大小。负值原样返回。
     */
    public float dipToPx(Context context, float dipValue) {
        Context context2 = resolveContext(context);

        // density is the number of pixels per dp for the resolved context's display.
        final float scale = context2.getResources().getDisplayMetrics().density;
        // Non-negative values are scaled and rounded to the nearest whole pixel, e.g. 10 dp at
        // density 2.75 gives 27.5, which rounds to 28; negative values such as -1 pass through
        // unscaled.
        return dipValue < 0 ? dipValue : Math.round(dipValue * scale);
    }

    /**
     * 获取当前资源的颜色值。
     *
     * @param context         上下文，如果传入了一个无效的上下文，则使用应用上下文。
     * @param colorResourceId 颜色资源 id。
     * @return 颜色值。
     */
    public int getColorValue(Context context, int colorResourceId) {
        int colorValue;
        try {
            // ContextCompat.getColor resolves the color resource for the resolved context, across
            // API levels.
            colorValue = androidx.core.content.ContextCompat.getColor(resolveContext(context), colorResourceId);
        } catch (Exception e) {
            // Any failure, such as an id with no color resource, is logged and yields Color.WHITE,
            // so the caller receives a color instead of an exception.
            colorValue = Color.WHITE;
            logError(e);
        }

        return colorValue;
    }

    /**
     * 获取状态栏高度。
     *
     * @return 状态栏高度像素值。
     */
    public int getStatusBarHeight() {
        // Reads the system resources, so the result is the platform's status bar dimension rather
        // than a value from the app's context.
        Resources resources = Resources.getSystem();
        int resourceId = resources
                .getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        // getIdentifier returns 0 when the dimension does not exist, and the height then stays 0.
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 根据资源 id 获取字符串。
     *
     * @param stringId 字符串资源 id。
     * @return 字符串。
     */
    public String getStringById(int stringId) {

        // Always resolves the string against the application context from getAppContext.
        return getStringFrom(getAppContext(), stringId);
    }

    /**
     * 根据资源 id 获取字符串。
     *
     * @param context  上下文，如果传入了一个无效的上下文，则使用应用上下文。
     * @param stringId 字符串资源 id。
     * @return 字符串。
     */
    public String getStringFrom(Context context, int stringId) {
        // 0 is never a valid resource id, so it maps to an empty string without a lookup.
        if (stringId == 0) {
            return "";
        }
        // Any other id that does not name a string makes getString throw; nothing here catches it.
        return resolveContext(context).getResources().getString(stringId);
    }

    /**
     * 判断是否具有权限，没有时申请权限。
     *
     * @param fragment 上下文。
     */
    public boolean requestPermissions(final Fragment fragment, final String tipMessage, final int requestCode,
                                      final String... permissions) {
        // 版本判断。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before API 23 permissions are granted at install time, so there is nothing to
            // request and the result is true.
            return true;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            // A fragment without an activity cannot check or request anything, so the result is
            // false with no request made.
            return false;
        }
        // 判断是否需要 向用户解释为什么需要申请该权限。
        List<String> unauthorizedPermissions = new ArrayList<>();
        boolean shouldShowRequestPermissionRationale = false;
        // A permission is collected when it is not granted or the system asks for a rationale.
        // The explanation dialog is needed once any collected permission asks for a rationale.
        for (String permission : permissions) {
            // PermissionChecker returns 0 for a granted permission. E.g. with camera granted and
            // storage denied without a rationale, only storage is collected and requested
            // directly; if storage also asked for a rationale, the dialog would appear first.
            if (androidx.core.content.PermissionChecker.checkSelfPermission(activity, permission) != 0
                    || androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                unauthorizedPermissions.add(permission);
                if (!shouldShowRequestPermissionRationale
                        && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    shouldShowRequestPermissionRationale = true;
                }
            }
        }
        if (!unauthorizedPermissions.isEmpty()) {
            // The collected permissions keep their argument order in the array that is requested.
            final String[] permissionArray = unauthorizedPermissions.toArray(new String[unauthorizedPermissions.size()]);
            if (shouldShowRequestPermissionRationale) {
                // An empty tipMessage falls back to the kit's default rationale string.
                String rationaleMessage = isEmpty(tipMessage)
                        ? getStringFrom(fragment.getContext(), R.string.kit_permission_rationale)
                        : tipMessage;
                // With setCancelable(false) the dialog closes only through a button; the cancel
                // button just closes it with no request, and the method has already returned false
                // either way.
                new AlertDialog.Builder(activity)
                        .setMessage(rationaleMessage)
                        .setCancelable(false)
                        .setPositiveButton(
                                R.string.kit_confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The fragment may be detached by the time the button is
                                        // pressed; a null host skips the request, because
                                        // Fragment.requestPermissions throws IllegalStateException
                                        // when not attached.
                                        if (fragment.getHost() != null) {
                                            fragment.requestPermissions(permissionArray, requestCode);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.kit_cancel, null)
                        .show();
            } else {
                if (fragment.getHost() != null) {
                    // The outcome arrives in the fragment's onRequestPermissionsResult, where
                    // isAllGranted can check the grant results.
                    fragment.requestPermissions(permissionArray, requestCode);
                }
            }
            // false tells the caller that a request or rationale dialog has started and the result
            // must be awaited.
            return false;
        }
        // Reached only when every permission is granted and none asks for a rationale.
        return true;
    }

    /**
     * 获取输入法管理器。
     *
     * @param context 上下文，如果传入了一个无效的上下文，则使用应用上下文。
     * @return 输入法管理器。
     */
    public InputMethodManager getInputMethodManager(Context context) {
        // The system service is cast to InputMethodManager; the context is resolved first, so an
        // unusable argument falls back as resolveContext decides.
        return (InputMethodManager) resolveContext(context).getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 当前屏幕高度。
     *
     * @return 屏幕高度。
     */
    public int getScreenHeight() {
        // Taken from the system resources rather than a window, so it describes the display as the
        // system reports it, not an activity's window.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * 当前屏幕宽度。
     *
     * @return 屏幕宽度。
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置 TextView 左边的 Drawable。
     *
     * @param textView             实例。
     * @param drawableLeftResource drawable 资源 id。
     */
    public void setLeftDrawableRes(TextView textView, int drawableLeftResource) {
        try {
            // The drawable is looked up through getUtilKit; if the lookup throws, the error is
            // logged and the view's drawables stay as they were.
            setLeftDrawable(textView, getUtilKit().getDrawable(textView.getContext(), drawableLeftResource));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * 设置 TextView 左边的 Drawable。
     *
     * @param textView            实例。
     * @param drawableLeftDrawble 要设置的 Drawable，可为 null。
     */
    public void setLeftDrawable(TextView textView, Drawable drawableLeftDrawble) {
        try {
            if (drawableLeftDrawble != null) {
                // setCompoundDrawables draws each drawable inside its own bounds, so they are set
                // to the intrinsic size first; with empty bounds nothing would show.
                drawableLeftDrawble.setBounds(0, 0,
                        drawableLeftDrawble.getIntrinsicWidth(), drawableLeftDrawble.getIntrinsicHeight());
            }

            Drawable[] drawables = textView.getCompoundDrawables();
            // Index 0 is the left slot; the top, right and bottom entries (1 to 3) are reused, so
            // only the left one changes and null clears it.
            drawables[0] = drawableLeftDrawble;
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * 设置 TextView 右边的 Drawable。
     *
     * @param textView              实例。
     * @param drawableRightResource drawable 资源 id。
     */
    public void setRightDrawableRes(TextView textView, int drawableRightResource) {
        try {
            setRightDrawable(textView, getUtilKit().getDrawable(textView.getContext(), drawableRightResource));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * 设置 TextView 右边的 Drawable。
     *
     * @param textView             实例。
     * @param drawableRightDrawble 要设置的 Drawable，可为 null。
     */
    public void setRightDrawable(TextView textView, Drawable drawableRightDrawble) {
        try {
            if (drawableRightDrawble != null) {
                drawableRightDrawble.setBounds(0, 0,
                        drawableRightDrawble.getIntrinsicWidth(), drawableRightDrawble.getIntrinsicHeight());
            }

            Drawable[] drawables = textView.getCompoundDrawables();
            // Index 2 is the right slot; left, top and bottom keep their current drawables, and
            // null clears the right one.
            drawables[2] = drawableRightDrawble;
            textView.setCompoundDrawables(
                    drawables[0], drawables[1], drawables[2], drawables[3]);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * 设置状态栏为亮模式（黑色文字）。
     *
     * @param activity 当前 Activity。
     */
    public void setLightStatusBar(Activity activity) {
        try {
            // Nothing changes when the device info check reports no light status bar support.
            if (getDeviceInfo().supportsLightStatusBar()) {
                View decorView = activity.getWindow().getDecorView();
                int systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                // This replaces the whole visibility value, so flags set earlier are dropped;
                // LAYOUT_FULLSCREEN lets the content draw behind the status bar.
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * 给 View 列表设置 OnClickListener。
     *
     * @param views    View 列表。
     * @param listener 监听器。
     */
    public void setOnClickListeners(List<? extends View> views, View.OnClickListener listener) {
        // Null entries are skipped, but the list itself must not be null.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * 设置界面四个方向的填充大小相同。
     *
     * @param view    要设置的 View。
     * @param padding 大小（单位：px）。
     */
    public void setPaddingAll(View view, int padding) {

        // The same pixel value is applied to left, top, right and bottom.
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * 设置状态栏颜色。
     *
     * @param activity         当前 Activity。
     * @param statusBarColor   状态条颜色。
     * @param systemUiFlagFlag 自定义的参数变量值。
     */
    public void setStatusBarColor(Activity activity, int statusBarColor, int systemUiFlagFlag) {
        try {
            if (getDeviceInfo().supportsStatusBarColor()) {
                Window window = activity.getWindow();
                // The platform applies setStatusBarColor only when FLAG_TRANSLUCENT_STATUS is
                // cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which these steps arrange.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View mDecorView = window.getDecorView();
                // The caller's flags replace the whole system UI visibility value rather than
                // being added to it.
                mDecorView.setSystemUiVisibility(systemUiFlagFlag);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * 设置 View 的背景。
     *
     * @param view       实例。
     * @param background 背景。
     */
    public void setViewBackground(View view, Drawable background) {
        if (view != null) {
            // View.setBackground exists from API 16; older versions use setBackgroundDrawable, and
            // a null view is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }
        }
    }

    // added for ScanBottomSheetFragment: places the view at the given top offset (px) through its top margin
    public void setViewTop(View view, final int top) {
        // Layout params that carry no margins, or null params, fail this check and the view is
        // left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = top;
            // Setting the params back makes the view request a new layout with the changed margin.
            view.setLayoutParams(params);
        }
    }

    /**
     * 设置界面控件的高度。
     *
     * @param view      要设置的控件。
     * @param newHeight 高度值（单位：px）。
     */
    public void setViewHeight(View view, final int newHeight) {
        // A view with no layout params, e.g. one not yet added to a parent, keeps its height
        // unchanged.
        if (view.getLayoutParams() != null) {
            ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            viewParams.height = newHeight;
            view.setLayoutParams(viewParams);
        }
    }

    /**
     * 配置 WebView。
     *
     * @param hardwareAccelerated 是否使用硬件加速图层。
     * @param debugEnabled        调试是否启用。
     */
    public void configureWebView(final WebView webView, boolean hardwareAccelerated, boolean debugEnabled) {
        final WebSettings webSettings = webView.getSettings();
        // 允许在 HTTPS 中加载 HTTP 的图片、媒体等内容（兼容模式，不加载 HTTP 脚本）。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the app
            // process, not only this one.
            WebView.setWebContentsDebuggingEnabled(debugEnabled);
        }

        if (hardwareAccelerated) {
            // The hardware layer is applied inside callSafely.
            callSafely(new Callable<Object>() {

                @Override
                public Object call() {
                    // 使用新的硬件加速。
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    return null;
                }
            });
        }

        // 让 WebView 显示的与原图一样大（完整的 viewport）。
        webSettings.setLoadWithOverviewMode(true);
        // With a wide viewport and overview mode, a page is laid out at its viewport width and
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);

        // JavaScript is enabled for every page this WebView loads.
        webSettings.setJavaScriptEnabled(true);

        // 开启 LocalStorage 存储（HTML5 的本地存储）。
        webSettings.setDomStorageEnabled(true);

        // 允许开启访问文件。
        // 当其为 true 时，WebView 可以使用 file 协议读取本地文件。
        // 当其为 false 时，WebView 不能使用 file 协议，本地的资源无法使用。
        webSettings.setAllowFileAccess(true);

        // 禁止弹出保存密码的框，防止隐私泄露。
        webSettings.setSavePassword(false);

        // 隐藏缩放按钮。
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);

        // 设置 Webview 文字放大比例。
        webSettings.setTextZoom(100);

        // 缓存大小设置，网页加载速度快。
        webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
        // The cache limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        webSettings.setAppCacheEnabled(true);

        // 开启缓存目录文件，可以保留网页缓存。
        String appCachDir = webView.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath();
        // getDir creates the directory in the app's private storage when it does not exist yet.
        webSettings.setAppCachePath(appCachDir);

        // The range covers API 11 through 16; from API 17 on these interfaces are not removed
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 移除系统默认注入的 JavaScript 接口。
            callSafely(new Callable<Object>() {

                @Override
                public Object call() {
                    // 废除 SearchBox JavaBridge Interface。
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    // 废除辅助功能 JavaBridge Interface。
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                    return null;
                }
            });
        }

        // 允许自动加载图片。
        webSettings.setLoadsImagesAutomatically(true);

        // 禁止 file 协议的页面访问其他文件或任意来源。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Both settings exist from API 16, which is why they sit behind this check.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * 展示加载信息。
     *
     * @param context 上下文，需要是 Activity。
     * @param message 提示信息。
     * @return 加载信息对话框。
     */
    public TipFragment showLoadingView(Context context, String message, boolean cancelable) {
        TipFragment dialog;
        if (context instanceof Activity) {
            // Only an Activity can host the tip; any other context is logged and gives null, so
            // callers must check the result.
            dialog = TipFragment.createAndShow((Activity) context, message, cancelable);
        } else {
            logMessage("showLoadingView Context is not Activity");
            dialog = null;
        }

        return dialog;
    }

    /**
     * 获取焦点时显示键盘。
     *
     * @param editText 编辑文本框。
     */
    public void showKeyboardOnFocus(EditText editText) {
        if (isNotNull(editText) && isNotNull(editText.getContext())) {
            // The runnable keeps this instance so it can reach getInputMethodManager and
            // callSafely later.
            Runnable focusRunnable = new FocusRunnable(this, editText);
            // 设置延迟后执行该 Runnable；
            editText.postDelayed(focusRunnable, 50);
        }
    }

    /**
     * 打开 URL。
     *
     * @param context 上下文。
     * @param url     网址。
     * @return 是否成功。
     */
    public boolean openUrl(final Context context, final String url) {
        Object result = callSafely(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // ACTION_VIEW lets the system pick a handler by the URI's scheme.
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!(context instanceof Activity)) {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(openUrlIntent);
                return Boolean.TRUE;
            }
        });

        // Only an identical Boolean.TRUE counts as success; any other result, including null,
        // reads as false.
        return result == Boolean.TRUE;
    }

    /**
     * Dismisses a dialog that is still showing; errors are logged.
     */
    public void releaseDialog(final Dialog dialog) {
        callSafely(new Callable<Object>() {
            @Override
            public Object call() {
                // A null dialog or one that is not showing is left alone.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return null;
            }
        });
    }

    /**
     * 是否全都为零。
     *
     * @param array 列表。
     * @return 是否全都为零。
     */
    public boolean allZero(int... array) {
        // An empty array counts as not all zero; e.g. {0, 0} gives true and {0, -1} gives false.
        if (array.length == 0) {
            return false;
        }
        for (int v : array) {
            if (v != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * 输入焦点处理线程。
     */
    private static class FocusRunnable implements Runnable {

        /** 工具实例。 */
        private final InputMonitor monitor;
        /** 要获取焦点的编辑框。 */
        private final EditText editText;

        /**
         * Holds the instance and edit box until the delayed run.
         */
        private FocusRunnable(InputMonitor module, EditText editText) {
            this.monitor = module;
            this.editText = editText;
        }

        /**
         * 显示键盘的任务。
         */
        private static class ShowKeyboardTask implements Callable<Object> {

            /**
             * 执行焦点处理的 Runnable。
             */
            private final FocusRunnable focusRunnable;

            private ShowKeyboardTask(FocusRunnable focusRunnable) {
                this.focusRunnable = focusRunnable;
            }

            @Override
            public Object call() {
                // The edit box is made focusable first because requestFocus fails on a view that
                // cannot take focus.
                focusRunnable.editText.setFocusable(true);
                focusRunnable.editText.setFocusableInTouchMode(true);
                // 请求焦点。
                focusRunnable.editText.requestFocus();
                // 显示键盘。
                InputMethodManager imm = focusRunnable.monitor.getInputMethodManager(focusRunnable.editText.getContext());
                // SHOW_IMPLICIT asks for the keyboard on the focused edit box, which is why the
                // focus request comes first.
                imm.showSoftInput(focusRunnable.editText, InputMethodManager.SHOW_IMPLICIT);
                return null;
            }
        }

        @Override
        public void run() {
            // Runs on the view's thread after the post delay; the whole focus and keyboard
            // sequence goes through callSafely.
            monitor.callSafely(new ShowKeyboardTask(this));
        }
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public void initRecyclerView(RecyclerView recyclerView) {
        // Forwards to setupLinearLayout, so no divider is added.
        setupLinearLayout(recyclerView);
    }

    public TipFragment showTip(Context context, String message, boolean cancelable) {
        // Returns null for a non-Activity context, as showLoadingView does.
        return showLoadingView(context, message, cancelable);
    }

    public float dpToPx(Context context, float dipValue) {
        return dipToPx(context, dipValue);
    }

    /**
     * The int argument is widened to float before conversion.
     */
    public float toPixelSize(Context context, int dipValue) {
        return dipToPx(context, dipValue);
    }

    public int getColor(Context context, int colorResourceId) {
        return getColorValue(context, colorResourceId);
    }

    public int toPixels(Context context, int colorResourceId) {
        // Returns the color value of colorResourceId as getColorValue resolves it, with white on
        // failure.
        return getColorValue(context, colorResourceId);
    }

    public String getString(Context context, int stringId) {
        return getStringFrom(context, stringId);
    }

    public void setPadding(View view, int padding) {
        // Applies the same pixel padding on all four sides.
        setPaddingAll(view, padding);
    }

    public void applyStatusBar(Activity activity, int statusBarColor, int systemUiFlagFlag) {
        setStatusBarColor(activity, statusBarColor, systemUiFlagFlag);
    }

    public void setTextSize(TextView textView, int drawableLeftResource) {
        // Sets the left compound drawable from a drawable resource id, as setLeftDrawableRes does.
        setLeftDrawableRes(textView, drawableLeftResource);
    }

    public void setTextDrawable(TextView textView, Drawable drawableLeft) {
        // Sets the left compound drawable as setLeftDrawable does; null clears it.
        setLeftDrawable(textView, drawableLeft);
    }

    public SpannableStringBuilder coloredText(String text, int color) {
        return createColored(text, color);
    }

    public SpannableStringBuilder buildText(String text, int color) {
        return createColored(text, color);
    }

    public SpannableStringBuilder appendText(SpannableStringBuilder ssb, String text, int color) {
        // Colors only the appended text and returns the same builder.
        return appendColored(ssb, text, color);
    }

    public SpannableStringBuilder appendColoredText(SpannableStringBuilder ssb, String text, int color) {
        return appendColored(ssb, text, color);
    }

    public boolean isAllGranted(int[] grantResults) {
        // Permission grant results use 0 for granted, so this is true only when every entry is 0;
        // an empty array counts as not granted.
        return allZero(grantResults);
    }

    public void bindEditText(EditText editText) {
        // Posts the delayed focus and keyboard request as showKeyboardOnFocus does.
        showKeyboardOnFocus(editText);
    }
}
