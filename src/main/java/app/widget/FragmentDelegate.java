/*
 * Holds the per-fragment state and helpers behind KitFragment, which forwards nearly every public
 * call here. Each delegate registers its fragment in a static uuid-keyed map when constructed.
 * Launching through an activity puts that uuid into the intent, fromActivity maps it back, and
 * findVisibleFragment scans the map newest-first. Results from permission requests, activity
 * results and posted values arrive through dispatchResult, which looks up a ResultCallback stored
 * by putCallback under an integer code. Click debouncing keeps a per-view timestamp, and onDetach
 * drops the registration, callbacks and timestamps unless a saved state is pending.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoro.android.kit.view.BestActivity;

import app.kit.KitBase;
import com.gp.android.prirobex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Fragment 的代理类，负责处理 fragment 的逻辑以及 fragment 之间的回调通信
 */
public final class FragmentDelegate {
    /**
     * The owning fragment; the delegate reads its dialog, activity, context and lifecycle through
     * it.
     */
    public final KitFragment fragment;
    /**
     * Default debounce window in milliseconds used by setOnClickListeners and
     * setItemClickListeners; a second click on the same view within it is dropped.
     */
    public int clickInterval = 500;

    /**
     * A ready-made view set by KitFragment.fromView; when non-null, onCreateView returns it
     * instead of inflating a layout.
     */
    public View rootView;
    /**
     * Layout resource that onCreateView inflates when it is greater than 0; 0 leaves view creation
     * to the superclass.
     */
    public int layoutId;
    /**
     * Set by onSaveInstanceState and cleared by onRestore; while non-null, onDetach keeps the
     * fragment registered and its callbacks intact.
     */
    public Bundle savedState;
    /**
     * Mirrors setHasOptionsMenu; KitDialog builds the fragment's menu only when this is true.
     */
    public boolean optionsMenuEnabled;
    /**
     * Turns true in onAttach and false in onDetach; findVisibleFragment only returns fragments
     * whose flag is true.
     */
    public boolean attached;
    /**
     * Random id that keys this fragment in the static map and travels as the "best_fragment_uuid"
     * intent extra.
     */
    public final String uuid = UUID.randomUUID().toString();
    /**
     * Last click time per clicked object, in milliseconds since the epoch, read and overwritten by
     * isRapidClick.
     */
    public final HashMap<Object, Long> clickTimes = new HashMap<>();
    public boolean cancelable;
    /**
     * Pending result callbacks by request code; nextRequestCode, putCallback and dispatchResult
     * synchronize on this map.
     */
    public final HashMap<Integer, KitFragment.ResultCallback<?>> callbacks = new HashMap<>();
    /**
     * Event stream fed by postLiveEvent; as LiveData it keeps the latest value, so an observer
     * added later still receives the last event.
     */
    public final MutableLiveData<Object> liveEvents = new MutableLiveData<>();


    /**
     * Null leaves the dialog's outside-touch behaviour as it is; a set value is applied to the
     * dialog in onRestore.
     */
    public Boolean cancelOnTouchOutside = null;


    static {
        // unused allocation
        new HashMap<>();
    }

    /**
     * Registry of every constructed fragment by uuid, in insertion order. Putting an existing key
     * again keeps its place, so a fragment moves to the end only after onDetach removed it and
     * startInContext put it back.
     */
    public static final LinkedHashMap<String, KitFragment> fragments = new LinkedHashMap<>();

    /**
     * Returns a copy, so callers can iterate while fragments register or unregister.
     */
    public static List<KitFragment> getAllFragments() {
        return new ArrayList<>(fragments.values());
    }

    /**
     * Registering here makes every KitFragment findable from construction on, before it is
     * attached or shown.
     */
    public FragmentDelegate(KitFragment fragment) {
        this.fragment = fragment;
        fragments.put(uuid, fragment);
    }

    public static FragmentDelegate forFragment(KitFragment fragment) {
        return new FragmentDelegate(fragment);
    }


    /**
     * 通过 Activity 获取到 Fragment，只限于 BestActivity
     *
     * @param activity 获取的 Activity
     * @return 返回被 activity 所持有的 Fragment，也可能是一个DialogFragment
     */
    public static KitFragment fromActivity(Activity activity) {
        // Returns null when the activity or its intent is null, when the extra is absent, or when
        // onDetach has already removed the fragment.
        if (activity != null && activity.getIntent() != null) {
            String uuid = activity.getIntent().getStringExtra("best_fragment_uuid");
            return fragments.get(uuid);
        }
        return null;
    }


    public static KitFragment findVisibleFragment() {
        //必须从大到小，即先显示，后显示的 fragment，权重更大
        ArrayList<KitFragment> fragments = new ArrayList<>(FragmentDelegate.fragments.values());
        // Walks back from the last-inserted entry; with A, B and C registered and only A and B
        // attached, it returns B.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            KitFragment fragment = fragments.get(i);
            // Detached fragments are skipped even though they may remain in the map while a saved
            // state is pending.
            if (fragment != null && fragment.isAttached()) {
                return fragment;
            }
        }
        return null;
    }

    public KitFragment getFragment() {
        return fragment;
    }


    ///////////////////////////////UI操作///////////////////////////////

    /**
     * 初始化recycler
     *
     * @param recyclerView 初始化的 RecyclerView
     */
    public void initRecyclerView(RecyclerView recyclerView) {
        getKitInstance().getResourceKit().initRecyclerView(recyclerView);
    }

    public void dismiss() {
        getKitInstance().callSafely(new Callable<Object>() {
            @Override
            public Object call() {
                // A fragment shown as a dialog with a live dialog is dismissed; otherwise, if
                // attached and hosted, the whole host activity is finished.
                if (isDialogShowing() && getFragment().getDialog() != null) {
                    getFragment().dismiss();
                } else if (isAttached() && getActivity() != null) {
                    getActivity().finish();
                }
                return null;
            }
        });
    }

    /**
     * Shows a tip over the current activity through the resource kit and passes the flag on
     * unchanged.
     */
    public TipFragment showTipWithFlag(String tip, boolean flag) {
        return getKitInstance().getResourceKit().showTip(getActivity(), tip, flag);
    }

    public void setupRecyclerView(RecyclerView recyclerView, boolean light) {
        getKitInstance().getResourceKit().setupRecyclerView(recyclerView, light);
    }

    public void bindEditText(EditText editText) {
        getKitInstance().getResourceKit().bindEditText(editText);
    }

    public void setColorRes(int statusBarColor) {
        getKitInstance().getToastKit().setColorRes(getContext(), statusBarColor);
    }

    /**
     * Wraps the listener in one shared handler that drops clicks on the same view closer together
     * than intervalMills; with a null listener, click times are still recorded but nothing else
     * happens.
     */
    public void setDebouncedClickListeners(List<? extends View> all, final int intervalMills, final View.OnClickListener listener) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(isRapidClick(v, intervalMills))) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            }
        };
        getKitInstance().getResourceKit().setOnClickListeners(all, l);
    }

    public void setDebouncedItemClickListeners(
            List<? extends View> all, final int intervalMills, final KitFragment.ResultCallback<Integer> listener) {

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(isRapidClick(v, intervalMills))) {
                    if (listener != null) {
                        // Position of the clicked view in the list passed in; tapping the second
                        // of three views reports 1. indexOf uses equals, so a view listed twice
                        // always reports its first position.
                        int index = all.indexOf(v);
                        listener.onResult(index);
                    }
                }
            }
        };
        getKitInstance().getResourceKit().setOnClickListeners(all, l);
    }

    public void setItemClickListeners(List<? extends View> all, final KitFragment.ResultCallback<Integer> listener) {
        setDebouncedItemClickListeners(all, clickInterval, listener);
    }

    public void setOnClickListener(View view, View.OnClickListener listener) {
        //避免同一个view在短时间重复点击
        setOnClickListeners(Collections.singletonList(view), listener);
    }

    public float dpToPx(float dp) {
        return getKitInstance().getResourceKit().dpToPx(getContext(), dp);
    }

    public void setOnClickListeners(List<? extends View> all, View.OnClickListener l) {
        setDebouncedClickListeners(all, clickInterval, l);
    }

    /**
     * 设置当前 fragment 的 statusText
     */
    public void setStatusText(String status) {
        getKitInstance().getToastKit().setStatusText(getContext(), status);
    }

    public Activity getActivity() {
        return getFragment().getActivity();
    }

    public void hideLoading() {
        getKitInstance().getResourceKit().hideLoading();
    }

    /**
     * Returns null before the fragment's view exists or after it is destroyed; the cast to T is
     * unchecked, so a wrong type fails at the caller's assignment.
     */
    public final <T extends View> T findViewById(int resId) {
        if (getFragment().getView() == null) return null;
        return getFragment().getView().findViewById(resId);
    }

    /**
     * 对于 {@link KitFragment}， 你也可以通过该方法获取到一个 {@link androidx.appcompat.app.AppCompatActivity}，
     * 没有找到 activity，或者 activity 不是 {@link androidx.appcompat.app.AppCompatActivity}， 返回null
     *
     * @return {@link androidx.appcompat.app.AppCompatActivity}
     */
    public androidx.appcompat.app.AppCompatActivity getHostActivity() {
        Activity activity = getActivity();
        // Null when there is no activity or it is not an AppCompatActivity, so callers must check
        // before using the support action bar.
        if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
            return (androidx.appcompat.app.AppCompatActivity) activity;
        } else {
            return null;
        }
    }

    public void setTitleRes(int titleRes) {
        setTitle(getString(titleRes));
    }

    /**
     * 如果您是要获取到 {@link Dialog}，请使用 {@link KitFragment#getDialog()}
     *
     * @return 默认的 dialog
     */
    public KitDialog getDialog() {
        Dialog dialog = getFragment().getDialog();
        // Null for any dialog that is not a KitDialog, including when no dialog exists.
        if (dialog instanceof KitDialog) {
            return (KitDialog) dialog;
        } else {
            return null;
        }
    }

    /**
     * 设置标题，有 Dialog 时设置 Dialog 标题，否则设置 Activity 标题
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        // A dialog takes precedence; when the fragment has one, the activity title is left
        // untouched.
        if (getFragment().getDialog() != null) {
            getFragment().getDialog().setTitle(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public int getColor(int colorRes) {
        return getKitInstance().getResourceKit().getColor(getContext(), colorRes);
    }

    /**
     * @param res 传获取 drawable res
     * @return drawable
     */
    public Drawable getDrawable(int res) {
        return getKitInstance().getUtilKit().getDrawable(getContext(), res);
    }

    public Handler getHandler() {
        return getKitInstance().getThreadKit().getHandler();
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * 获取uuid
     */
    public final String getUuid() {
        return uuid;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * 请求权限，并且显示通用的申请权限原因提示
     *
     * @param permissions     需要的权限列表
     * @param permissionsHint 需要的权限说明
     * @param callback        权限请求结果通知
     */
    public void requestPermissionsWithMessage(String[] permissions, String permissionsHint, KitFragment.ResultCallback<Boolean> callback) {
        // When isEmptyArray accepts the permissions, the callback gets true at once and no request
        // code is taken.
        if (getKitInstance().isEmptyArray(permissions)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // A free code is chosen first; the callback is stored under it only when the request is
        // still pending, and dispatchPermissionResult later delivers the outcome for that code.
        int requestCode = nextRequestCode();
        boolean result = getKitInstance().getResourceKit().requestPermissions(getFragment(), permissionsHint, requestCode, permissions);
        if (result) {
            //permissions already granted
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            //wait permissions granted
            putCallback(requestCode, callback);
        }
    }

    public void requestPermissions(String[] permissions, KitFragment.ResultCallback<Boolean> callback) {
        requestPermissionsWithMessage(permissions, getString(R.string.kit_permission_hint), callback);
    }

    /**
     * Asks for external storage read and write with the default hint text.
     */
    public void requestStoragePermissions(KitFragment.ResultCallback<Boolean> callback) {
        requestPermissions(new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        }, callback);
    }

    public String getString(int stringRes) {
        return getKitInstance().getResourceKit().getString(getContext(), stringRes);
    }

    public Context getContext() {
        return getFragment().getContext();
    }


    ///////////////////////////////Events///////////////////////////////


    public boolean isLifecycleStarted() {
        // True from STARTED onward, that is while the fragment is started or resumed.
        return getFragment().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Compares now with the last recorded time for the object. With intervalMills 500, a click at
     * 10,000 ms after one at 9,700 ms gives a gap of 300, which is below 500, so it counts as
     * rapid. A first click compares against 0 and passes, and Math.abs turns a clock set backwards
     * into a positive gap.
     */
    public boolean isRapidClick(Object object, int intervalMills) {
        Long time = clickTimes.get(object);
        long lastClickTime = time != null ? time : 0;
        long currentClickTime = System.currentTimeMillis();
        long timeInterval = Math.abs(currentClickTime - lastClickTime);
        boolean isRapidClick = timeInterval < intervalMills;
        // The time is recorded even for a rejected click, so steady tapping faster than the
        // interval keeps being rejected until a full gap passes.
        clickTimes.put(object, currentClickTime);
        return isRapidClick;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Called from onDestroyView so timestamps of destroyed views don't linger.
     */
    public void clearClickTimes() {
        clickTimes.clear();
    }


    ///////////////////////////////Lifecycle///////////////////////////////

    public void onRestore(Bundle savedState) {
        // Clearing marks the saved state as consumed, so a later onDetach without a fresh save
        // unregisters the fragment.
        this.savedState = null;
        Dialog dialog = getFragment().getDialog();
        if (dialog != null) {
            // Only an explicit value overrides the dialog's own setting.
            if (cancelOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // attached is set only by onAttach, which KitFragment.onAttachActivity calls; if that has
        // not run yet, the up arrow is not enabled here.
        if (attached) {
            setHomeAsUpEnabled(true);
        }
    }

    public boolean isDialogShowing() {
        // Reads the DialogFragment showsDialog flag; dismiss uses it to choose between dismissing
        // the dialog and finishing the activity.
        return getFragment().getShowsDialog();
    }

    public boolean isOptionsMenuEnabled() {
        return optionsMenuEnabled;
    }

    public void setOptionsMenuEnabled(boolean optionsMenuEnabled) {
        this.optionsMenuEnabled = optionsMenuEnabled;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public void onAttach(Activity activity) {
        this.attached = true;
    }

    public void onDetach() {
        // attached is cleared in every case; the cleanup below runs only when no saved state is
        // pending.
        attached = false;
        // With a pending saved state the fragment stays in the registry, so fromActivity can still
        // map the intent's uuid to it, and its callbacks survive.
        if (savedState == null) {
            fragments.remove(uuid);
            callbacks.clear();
            clickTimes.clear();
        }
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public Dialog createDialog(Bundle savedInstanceState) {
        // Backs onCreateDialog; KitDialog routes key presses, home navigation and menus back to
        // the fragment.
        return new KitDialog(getFragment());
    }

    public KitBase getKitInstance() {
        // The shared kit is fetched on every call rather than cached.
        return KitBase.getSharedKit();
    }


    public Intent createIntent(Context context) {
        // Targets the host activity class and carries this uuid, which fromActivity reads back to
        // find the fragment.
        Intent starter = new Intent(context, BestActivity.class);
        starter.putExtra("best_fragment_uuid", uuid);
        return starter;
    }

    public View detachRootView() {
        // A view that still has a parent cannot be added to another container, so it is removed
        // from its old parent first.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    ///////////////////////////////FragmentManager///////////////////////////////

    //show
    public void show() {
        // Borrows the activity of the newest attached fragment so the launch stays in the current
        // task; the application context is the fallback, and startInContext then adds
        // FLAG_ACTIVITY_NEW_TASK.
        Fragment visibleFragment = FragmentDelegate.findVisibleFragment();
        Context context;
        if (visibleFragment != null && visibleFragment.getActivity() != null) {
            context = visibleFragment.getActivity();
        } else {
            // With no context at all there is nothing to launch from, so it only logs.
            if (getKitInstance().getAppContext() == null) {
                logWarning("Please use show(context)");
                return;
            }
            context = getKitInstance().getAppContext();
        }
        startInContext(context);
    }


    public void showAsDialogAuto() {
        Fragment visibleFragment = FragmentDelegate.findVisibleFragment();
        // A dialog needs a FragmentManager from an activity, so unlike show there is no
        // application-context fallback.
        if (visibleFragment != null && visibleFragment.getActivity() != null) {
            showAsDialog(visibleFragment.getActivity());
        } else {
            logWarning("Please use showAsDialog(activity) or showAsDialog(fragmentManager)");
        }
    }

    public void showAsDialog(Activity activity) {
        try {
            // Only a FragmentActivity offers the support FragmentManager that showFragment needs.
            if (activity instanceof FragmentActivity) {
                showFragment(((FragmentActivity) activity).getSupportFragmentManager());
            } else {
                logWarning("The activity must be FragmentActivity");
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public void releaseDialog() {
        getKitInstance().getResourceKit().releaseDialog(getFragment().getDialog());
    }

    public void showInHostActivity(androidx.appcompat.app.AppCompatActivity activity) {
        if (activity != null) {
            // Replaces whatever is in the activity's content view with this fragment, tagged by
            // class name; commitNow applies it synchronously, and a null activity does nothing.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content,
                            getFragment(),
                            getFragment().getClass().getCanonicalName()
                    ).commitNow();
        }
    }

    public void addFragment(int containerViewId, KitFragment fragment) {
        // Uses the child FragmentManager, so the added fragment lives and dies with this one.
        FragmentManager fragmentManager = getFragment().getChildFragmentManager();
        addFragmentTo(fragmentManager, containerViewId, fragment);
    }

    public void addFragmentTo(FragmentManager fragmentManager, final int containerViewId, final KitFragment fragment) {
        getKitInstance().callSafely(new Callable<Void>() {
            @Override
            public Void call() {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace removes any fragment already in containerViewId first; the tag is the
                // canonical class name, and commit applies the change asynchronously.
                transaction.replace(containerViewId, fragment, fragment.getClass().getCanonicalName())
                        .commit();
                return null;
            }
        });
    }

    //start
    public void startInContext(Context context) {
        try {
            // Skipped when the fragment is already added somewhere.
            if (!getFragment().isAdded()) {
                // createIntent may be overridden, so the uuid extra is set again here, and the
                // registry entry is restored in case onDetach removed it.
                Intent starter = getFragment().createIntent(context);
                starter.putExtra("best_fragment_uuid", uuid);
                fragments.put(uuid, getFragment());
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                if (!(context instanceof Activity)) {
                    starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(starter);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public void showFragment(final FragmentManager manager) {
        try {
            if (manager.isDestroyed()) {
                logWarning("Can't access AppView from onDestroy");
                return;
            }

            if (getFragment().isAdded()) {
                logWarning("this Fragment already added");
                return;
            }

            // Theme 0 means no style was set, so the app dialog theme is applied only in that
            // case.
            if (getFragment().getTheme() == 0) {
                // 1: no title style
                getFragment().setStyle(1, R.style.AppDialogTheme);
            }
            //modal dialog
            getFragment().show(manager, getFragment().getClass().getCanonicalName());
        } catch (Exception e) {
            // When show throws, the fragment is added with a plain add transaction under the same
            // tag instead.
            getKitInstance().callSafely(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(getFragment(), getFragment().getClass().getCanonicalName());
                    transaction.commit();
                    return true;
                }
            });
        }
    }


    ///////////////////////////////Permission///////////////////////////////


    public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The kit's isAllGranted verdict on grantResults becomes the single boolean passed to the
        // callback stored under requestCode.
        dispatchResult(requestCode, getKitInstance().getResourceKit().isAllGranted(grantResults));
    }

    public <V> void dispatchResult(final int requestCode, final V v) {
        synchronized (callbacks) {
            // With no callbacks at all nothing is scheduled, and an unknown code finds null and is
            // ignored. The callback stays in the map after it runs, so dispatching the same code
            // again calls it again.
            if (!callbacks.isEmpty()) {
                getKitInstance().callSafely(new Callable<Object>() {
                    @Override
                    public Object call() {
                        @SuppressWarnings("unchecked")
                        KitFragment.ResultCallback<V> callback = (KitFragment.ResultCallback<V>) callbacks.get(requestCode);
                        if (callback != null) {
                            callback.onResult(v);
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Request code for a permission or activity-result callback: the first free code above 0, so
     * it neither takes the default slot nor replaces a stored callback.
     */
    public int nextRequestCode() {
        synchronized (callbacks) {
            // With codes {0, 3} stored, the search starts at 3, finds it taken and returns 4; with
            // {1, 2} it starts at 3 and returns 3. It never returns 0.
            int requestCode = callbacks.size() + 1;
            while (callbacks.containsKey(requestCode)) {
                requestCode++;
            }
            return requestCode;
        }
    }

    public <V> void putCallback(final int requestCode, final KitFragment.ResultCallback<V> callback) {
        synchronized (callbacks) {
            getKitInstance().callSafely(new Callable<Object>() {
                @Override
                public Object call() {
                    // Replaces any callback already stored under the same code.
                    callbacks.put(requestCode, callback);
                    return null;
                }
            });
        }
    }

    public final void putCallbackByUuid(final KitFragment.ResultCallback<Object> callback) {
        // Keyed by the uuid's hashCode, the same key postResultByUuid and
        // KitFragment.addCallbackByUuid use.
        putCallback(getUuid().hashCode(), callback);
    }


    public <V> LiveData<V> runAsyncLiveData(Callable<V> callable) {
        return getKitInstance().getThreadKit().runAsync(callable);
    }

    public final <T> void postResultToSelf(Object v) {
        // Keyed by the delegate's own hashCode, matching addCallback.
        dispatchResult(this.hashCode(), v);
    }

    public final void postResultByUuid(Object v) {
        dispatchResult(getUuid().hashCode(), v);
    }

    public final <T> void addCallback(KitFragment.ResultCallback<T> callback) {
        putCallback(this.hashCode(), callback);
    }

    public TipFragment showTip(String tip) {
        return showTipWithFlag(tip, true);
    }


    public void logError(Throwable throwable, Object... messages) {
        getKitInstance().getLogger().error(throwable, messages);
    }

    public <V> void putCallbackDefault(final KitFragment.ResultCallback<V> callback) {
        // Code 0 is the default slot, which postResult targets.
        putCallback(0, callback);
    }

    public <V> void postResult(V v) {
        dispatchResult(0, v);
    }

    public void startActivityForResult(final Intent intent, final KitFragment.ResultCallback<androidx.core.util.Pair<Boolean, Intent>> callback) {
        getKitInstance().callSafely(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The callback is stored before the activity starts, so a result can never arrive
                // ahead of it; the fragment's startActivityForResult routes the reply to
                // onActivityResult and on to dispatchActivityResult.
                int requestCode = nextRequestCode();
                putCallback(requestCode, callback);
                getFragment().startActivityForResult(intent, requestCode);
                return true;
            }
        });
    }

    public void logWarning(Object... messages) {
        getKitInstance().getLogger().warn(messages);
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The raw result code is copied into the returned intent as "result_code"; with no
            // data intent, only the OK flag below reaches the callback.
            data.putExtra("result_code", resultCode);
        }
        // The first element is true only for RESULT_OK; RESULT_CANCELED or any custom code gives
        // false.
        androidx.core.util.Pair<Boolean, Intent> result = androidx.core.util.Pair.create(resultCode == Activity.RESULT_OK, data);
        dispatchResult(requestCode, result);
    }


    ///////////////////////////////dialog&menu///////////////////////////////
    public androidx.appcompat.app.AlertDialog.Builder createAlertBuilder() {
        // The builder takes the host activity as its context, which is null while the fragment is
        // not attached.
        return new androidx.appcompat.app.AlertDialog.Builder(getActivity());
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        // A KitDialog takes precedence; otherwise the host AppCompatActivity's action bar is used
        // when one exists.
        if (getDialog() != null) {
            getDialog().setHomeAsUpEnabled(enabled);
        } else if (getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
            getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void postDelayed(Runnable r, long delay) {
        getKitInstance().getThreadKit().postDelayed(r, delay);
    }

    public final void postLiveEvent(Object event) {
        // setValue may only be called on the main thread; postValue hands the value over to it,
        // and several posts before it runs deliver only the last.
        if (getKitInstance().getThreadKit().isMainThread()) {
            liveEvents.setValue(event);
        } else {
            liveEvents.postValue(event);
        }
    }

    public final LiveData<Object> getLiveEvents() {
        return liveEvents;
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public void bindRecyclerView(RecyclerView recyclerView, boolean light) {
        setupRecyclerView(recyclerView, light);
    }

    public void initRecyclerView(RecyclerView recyclerView, boolean light) {
        setupRecyclerView(recyclerView, light);
    }

    public boolean isNetworkAvailable() {
        return getKitInstance().getDeviceInfo().isNetworkConnected(getContext());
    }
}
