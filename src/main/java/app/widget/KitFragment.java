/*
 * An AppCompat dialog fragment that can be embedded, shown as a dialog, or hosted in its own
 * activity, with most helpers forwarded one-to-one to a FragmentDelegate created in the
 * constructor. Framework callbacks feed the delegate: saving and restoring state decide whether
 * onDetach unregisters it, and activity and permission results go to dispatchResult. onCreateView
 * prefers a preset root view, then layoutId. Subclasses hook in through onInitView, handleBack and
 * handleKeyEvent, and talk to callers through ResultCallback codes and the live event stream.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.kit.KitBase;

import java.util.List;
import java.util.concurrent.Callable;

public class KitFragment extends androidx.appcompat.app.AppCompatDialogFragment {

    /**
     * Created in the constructor, which also adds the fragment to the delegate's static registry.
     */
    public final FragmentDelegate delegate;

    /**
     * @return list of all fragments
     */
    public static List<KitFragment> getAllFragments() {
        return FragmentDelegate.getAllFragments();
    }

    /**
     * 通过 Activity 获取到 Fragment，只限于 BestActivity
     *
     * @param activity 获取的 Activity
     * @return 返回被 activity 所持有的 Fragment
     */
    public static KitFragment fromActivity(Activity activity) {
        return FragmentDelegate.fromActivity(activity);
    }


    public static KitFragment fromView(View view) {
        // Wraps an existing view; onCreateView returns it, detached from any old parent, instead
        // of inflating a layout.
        KitFragment fragment = new KitFragment();
        fragment.getDelegate().rootView = view;
        return fragment;
    }


    public KitFragment() {
        this.delegate = FragmentDelegate.forFragment(this);
    }

    public Handler getHandler() {
        return getDelegate().getHandler();
    }

    public int getLayoutId() {
        return getDelegate().getLayoutId();
    }

    public void setLayoutId(int res) {
        getDelegate().setLayoutId(res);
    }

    public androidx.appcompat.app.AlertDialog.Builder createAlertBuilder() {
        return getDelegate().createAlertBuilder();
    }

    public final LiveData<Object> getLiveEvents() {
        return getDelegate().getLiveEvents();
    }

    public final KitFragment postLiveEvent(Object event) {
        getDelegate().postLiveEvent(event);
        // Returns this so calls can be chained.
        return this;
    }


    /**
     * Runs after the delegate's restore step in onActivityCreated, so the view exists and dialog
     * settings are applied; empty by default.
     */
    public void onInitView() {
        //ignore
    }


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////Events///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    public void setCancelable(boolean cancelable) {
        // Stores the flag in DialogFragment, which governs cancelling, and in the delegate, which
        // answers isCancelable.
        super.setCancelable(cancelable);
        getDelegate().setCancelable(cancelable);
    }

    public boolean isStarted() {
        return getDelegate().isLifecycleStarted();
    }

    public boolean isAttached() {
        return getDelegate().isAttached();
    }

    public void setColorRes(int statusBarColor) {
        getDelegate().setColorRes(statusBarColor);
    }

    public void showTip(String tip) {
        // The TipFragment returned by the delegate is dropped here.
        getDelegate().showTip(tip);
    }

    public void setStatusText(String status) {
        getDelegate().setStatusText(status);
    }

    public void showTipWithFlag(String tip, boolean flag) {
        getDelegate().showTipWithFlag(tip, flag);
    }

    public Fragment asFragment() {
        return this;
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////UI操作///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    public void hideLoading() {
        getDelegate().hideLoading();
    }

    public float dpToPx(float dp) {
        return getDelegate().dpToPx(dp);
    }

    public final <T extends View> T findViewById(int resId) {
        return getDelegate().findViewById(resId);
    }

    /**
     * @param res 传获取 color res
     * @return color value
     */
    public int getColor(int res) {
        return getDelegate().getColor(res);
    }

    /**
     * 设置标题
     *
     * @param titleRes string res
     */
    public void setTitleRes(int titleRes) {
        getDelegate().setTitleRes(titleRes);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        getDelegate().setTitle(title);
    }

    /**
     * @param res 传获取 drawable res
     * @return drawable
     */
    public Drawable getDrawable(int res) {
        return getDelegate().getDrawable(res);
    }

    /**
     * 请求权限，并且显示通用的申请权限原因提示
     *
     * @param permissions     需要的权限列表
     * @param permissionsHint 需要的权限说明
     * @param callback        权限请求结果通知
     */
    public void requestPermissionsWithMessage(String[] permissions, String permissionsHint, ResultCallback<Boolean> callback) {
        getDelegate().requestPermissionsWithMessage(permissions, permissionsHint, callback);
    }

    public void requestPermissions(String[] permissions, ResultCallback<Boolean> callback) {
        getDelegate().requestPermissions(permissions, callback);
    }


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////Lifecycle///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The bundle is kept so that onDestroy's cleanup leaves the registry entry and callbacks
        // in place.
        getDelegate().setSavedState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restore runs first, clearing the saved bundle and applying cancelOnTouchOutside, before
        // the subclass's onInitView.
        getDelegate().onRestore(savedInstanceState);
        onInitView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Order of preference: the preset root view, then layoutId when above 0, then the
        // superclass default.
        if (getDelegate().rootView != null) {
            return getDelegate().detachRootView();
        }
        if (getLayoutId() > 0) {
            return inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog comes from the delegate, a KitDialog by default.
        return getDelegate().createDialog(savedInstanceState);
    }

    @Override
    public void setHasOptionsMenu(boolean menuVisible) {
        super.setHasOptionsMenu(menuVisible);
        // Having an options menu also decides whether KitDialog builds one.
        getDelegate().setOptionsMenuEnabled(menuVisible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate enables the up arrow here only if onAttachActivity has already run.
        getDelegate().onCreate(savedInstanceState);
    }

    /**
     * Not a framework callback: it is the only path that marks the delegate attached, and it then
     * applies the fragment's theme to the activity.
     */
    public void onAttachActivity(Activity activity) {
        getDelegate().onAttach(activity);
        applyTheme(activity);
    }

    /**
     * update the theme of {@link Activity}
     *
     * @param activity our activity
     */
    public void applyTheme(Activity activity) {
        // Theme 0 means none was set, so the activity keeps its own.
        if (activity != null && getTheme() != 0) {
            activity.setTheme(getTheme());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Timestamps go with the views they belonged to, so a recreated view is not debounced
        // against old clicks.
        getDelegate().clearClickTimes();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate's onDetach is called from onDestroy; it clears the attached flag and,
        // unless state was saved, unregisters the fragment and drops its callbacks.
        getDelegate().onDetach();
    }

    /**
     * Default false: KitDialog then dismisses the fragment on the home arrow and leaves a back key
     * to the dialog's default handling.
     */
    public boolean handleBack() {
        return false;
    }


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////FragmentManager///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    //show

    public KitFragment showInContext(Context context) {
        // Starts a host activity carrying this fragment's uuid, unless the fragment is already
        // added.
        getDelegate().startInContext(context);
        return this;
    }

    public KitFragment showAsFragment() {
        // Launches from the newest attached fragment's activity, or the application context when
        // there is none.
        getDelegate().show();
        return this;
    }

    public KitFragment showAsDialogAuto() {
        getDelegate().showAsDialogAuto();
        return this;
    }

    public KitFragment showAsDialog(Activity activity) {
        getDelegate().showAsDialog(activity);
        return this;
    }

    public void showInHostActivity(androidx.appcompat.app.AppCompatActivity activity) {
        getDelegate().showInHostActivity(activity);
    }


    /**
     * 关闭自身
     */
    public void dismissFragment() {
        // Closes the dialog when shown as one, otherwise finishes the host activity.
        getDelegate().dismiss();
    }


    public final FragmentDelegate getDelegate() {
        return delegate;
    }


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////Activity///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////


    public void startActivityForResult(Intent intent, ResultCallback<androidx.core.util.Pair<Boolean, Intent>> callback) {
        // The callback receives true for RESULT_OK together with the returned intent.
        getDelegate().startActivityForResult(intent, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate matches requestCode to a stored callback after the framework's own
        // handling.
        getDelegate().dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback stored under requestCode gets one boolean for the whole grant result.
        getDelegate().dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 触发按键事件监听
     *
     * @param event activity 捕获的keyEvent
     * @return 是否消费掉
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves the key unconsumed; KitDialog returns this value from onKey.
        return false;
    }

    public void onIntentReceived(Intent intent) {
        // no ops
    }

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////result&callback///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////


    /**
     * 将结果传递给默认的回调，也即requestCode==0
     *
     * @param v result
     */
    public <V> void postResult(V v) {
        // Delivers to code 0, the slot putCallbackDefault fills.
        getDelegate().postResult(v);
    }


    /**
     * @param v ues the v to call
     */
    public final <T> void postResultToSelf(T v) {
        // Paired with addCallback; both use the delegate's hashCode as the request code.
        getDelegate().postResultToSelf(v);
    }

    public final void postResultByUuid(Object v) {
        // Paired with putCallbackByUuid and addCallbackByUuid, all keyed by the uuid's hashCode.
        getDelegate().postResultByUuid(v);
    }

    /**
     * 注册一个默认的回调，也即requestCode==0
     *
     * @param callback callback
     */
    public <V> void putCallbackDefault(final ResultCallback<V> callback) {
        getDelegate().putCallbackDefault(callback);
    }

    /**
     * @param callback callback
     */
    public final KitFragment putCallbackByUuid(final ResultCallback<Object> callback) {
        getDelegate().putCallbackByUuid(callback);
        return this;
    }

    public final <T> KitFragment addCallback(ResultCallback<T> callback) {
        getDelegate().addCallback(callback);
        return this;
    }


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////Click///////////////////////////////
    //////////////////////////////////////////////////////////////////////////////


    public void setOnClickListener(View view, View.OnClickListener l) {
        getDelegate().setOnClickListener(view, l);
    }


    public void setOnClickListeners(List<? extends View> all, View.OnClickListener listener) {
        getDelegate().setOnClickListeners(all, listener);
    }

    public void setItemClickListeners(List<? extends View> all, final ResultCallback<Integer> listener) {
        getDelegate().setItemClickListeners(all, listener);
    }


    public <V> LiveData<V> runAsyncLiveData(Callable<V> callable) {
        return getDelegate().runAsyncLiveData(callable);
    }

    public Intent createIntent(Context context) {
        return getDelegate().createIntent(context);
    }

    public KitBase getKitInstance() {
        return getDelegate().getKitInstance();
    }

    public void postDelayed(Runnable r, long delay) {
        getDelegate().postDelayed(r, delay);
    }

    public void logMessage(Object... messages) {
        // Logged at warning level.
        getDelegate().logWarning(messages);
    }

    public boolean isCancelable() {
        return getDelegate().isCancelable();
    }

    public void logError(Throwable throwable, Object... messages) {
        getDelegate().logError(throwable, messages);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        getDelegate().setHomeAsUpEnabled(enabled);
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public void setTheme(int res) {
        // Stores res as the layout id, which onCreateView inflates; the dialog style is not
        // changed.
        setLayoutId(res);
    }

    public final <V> KitFragment addCallbackByUuid(final ResultCallback<V> callback) {
        // Same key as putCallbackByUuid, but accepts any result type.
        getDelegate().putCallback(getDelegate().getUuid().hashCode(), callback);
        return this;
    }

    public void bindClickListener(View view, View.OnClickListener l) {
        setOnClickListener(view, l);
    }

    public androidx.appcompat.app.AlertDialog.Builder createDialogBuilder() {
        return createAlertBuilder();
    }

    /**
     * Single-method callback used for every result this class delivers: permission outcomes,
     * activity results and posted values.
     */
    public interface ResultCallback<V> {
        void onResult(V result);
    }
}
