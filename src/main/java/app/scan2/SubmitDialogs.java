/*
 * Builds the dialogs shown around uploading scan records, and each show method returns a
 * LiveData<Boolean> that receives the user's single answer. Each show method first checks that the
 * fragment is started and posts false if it is not. Otherwise it builds an AlertDialog through
 * newFragmentDialogBuilder, shows it, and calls saveRecordTime() for a short vibration. The
 * custom-layout dialogs share one two-checkbox layout and switch its parts on or off. When a
 * button is pressed, they copy the checkbox state into the record or into AppSettings. Small
 * wrappers also drive the loading indicator and add the scan menu items.
 */
package app.scan2;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import account.AccountSettingFragment;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;

import app.ext.AppExtKt;
import app.ext.AppSettings;

import courier.CourierCompany;
import courier.ParcelStatus;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

import app.scan.ViewIds;

import app.scan.model.BaseScanRecord;
import app.scan.model.CorpBindResult;
import app.scan.model.DispatchScan;
import app.scan.model.SignRecord;

public final class SubmitDialogs {
  /**
   * Supplies user settings, the loading indicator and the vibration call to every method; it is
   * set once in the constructor.
   */
  public final AppManager appManager;

  public SubmitDialogs(final AppManager _appManager) {
    appManager = _appManager;
  }

  /**
   * Emits true for the positive button and false for the negative button or a cancel. Nothing is
   * emitted until one of these happens.
   */
  public final LiveData<Boolean> showUploadConfirm(final Fragment fragment,
                                                   final BaseScanRecord<?> item) {
    final MutableLiveData<Boolean> data = new MutableLiveData<>();
    // postValue queues false on the main thread. A caller that observes the returned LiveData
    // afterwards still gets it, because LiveData keeps its latest value.
    if (!AppExtKt.isStarted(fragment)) {
      data.postValue(false);
      return data;
    }

    final AlertDialog.Builder builder = newFragmentDialogBuilder(fragment);

    builder.setTitle("提示");
    builder.setCancelable(false);
    builder.setMessage("单号" + item.getBillCode() + "已做" + item.getScanType()
        .getLabel() + "扫描，是否上传？");

    builder.setPositiveButton("确定", (dialog, which) -> data.setValue(true));
    builder.setNegativeButton("取消", (dialog, which) -> data.setValue(false));
    // setCancelable(false) stops back presses and outside taps from cancelling, so this listener
    // only answers false for a cancel() made from code.
    builder.setOnCancelListener(dialog -> data.setValue(false));

    builder.show();
    // saveRecordTime() vibrates the device for 200 ms once the dialog is on screen.
    saveRecordTime();
    return data;
  }

  /**
   * Has no cancel listener, so only the two buttons ever set a value.
   */
  public final LiveData<Boolean> showDeleteConfirm(final Fragment fragment,
                                                   final BaseScanRecord<?> item) {
    final MutableLiveData<Boolean> data = new MutableLiveData<>();
    if (!AppExtKt.isStarted(fragment)) {
      data.postValue(false);
      return data;
    }

    final AlertDialog.Builder builder = newFragmentDialogBuilder(fragment);

    builder.setTitle("删除数据");
    builder.setCancelable(false);
    builder.setMessage("是否确定删除单号：" + item.getBillCode() + "？");

    builder.setPositiveButton("确定", (dialog, which) -> data.setValue(true));
    builder.setNegativeButton("取消", (dialog, which) -> data.setValue(false));

    builder.show();
    saveRecordTime();
    return data;
  }

  /**
   * Hides the loading indicator that sendToBackend shows.
   */
  public final void refreshData() {
    appManager.getKit().getResourceKit().hideLoading();
  }


  public void saveRecordTime() {
    // Uses the default vibration length of 200 ms.
    saveRecordTime(200L);
  }

  public void sendToBackend(final Context context,
                            final String type) {
    // Defaults forceOnce to true.
    sendToBackend(context, type, true);
  }

  public final void sendToBackend(final Context context,
                                  final String type,
                                  final boolean forceOnce) {
    // Passes type and forceOnce unchanged to the resource kit's loading view.
    appManager.getKit().getResourceKit().showLoadingView(context, type, forceOnce);
  }

  public final AlertDialog.Builder newDialogBuilder2(final Activity act) {
    return new AlertDialog.Builder(act);
  }

  public final AlertDialog.Builder newFragmentDialogBuilder(final Fragment fragment) {
    // requireActivity() throws IllegalStateException when the fragment is detached, which is why
    // the show methods check isStarted first.
    return newDialogBuilder2(fragment.requireActivity());
  }

  /**
   * Shows the server's result message with a per-courier, per-employee reminder checkbox. The
   * right-hand button (tvCancel) submits directly and emits true. The other button emits false
   * and, when the result code is 100, opens account settings.
   */
  public final LiveData<Boolean> showSubmitResultDialog(final Fragment fragment,
                                                        final BaseScanRecord<?> item,
                                                        final CorpBindResult result) {
    final MutableLiveData<Boolean> data = new MutableLiveData<>();

    if (!AppExtKt.isStarted(fragment)) {
      data.postValue(false);
      return data;
    }

    final AlertDialog.Builder builder = newFragmentDialogBuilder(fragment);
    final AlertDialog dialog = builder.create();

    final View view = View.inflate(fragment.requireContext(), R.layout.repair_setting_dialog, null);
    ((CheckBox) view.findViewById(ViewIds.cbSecond)).setVisibility(View.GONE);

    ((TextView) view.findViewById(ViewIds.tvTitle)).setText("提示");

    ((CheckBox) view.findViewById(ViewIds.cbFirst)).setVisibility(View.VISIBLE);
    ((CheckBox) view.findViewById(ViewIds.cbSecond)).setVisibility(View.GONE);
    ((CheckBox) view.findViewById(ViewIds.cbFirst)).setText("今日不再对当前快递品牌配置进行提醒");

    //提示信息相关
    final AppSettings settings = appManager.getUserInfo();

    final Map<String, Long> savedMap = settings.getDeliveryAccountTipMap();
    // The map is copied so that edits stay local until blockConfig writes them back through
    // setDeliveryAccountTipMap and save().
    final Map<String, Long> configMap = savedMap == null
        ? new HashMap<>() : MapsKt.toMutableMap(savedMap);
    final CourierCompany company = item.getItem();
    // For example, company id 12 and employee code "E01" give the key "12:E01", while a record
    // with no company gives "-1:E01".
    final String configKey = (company == null ? -1 : company.getId()) + ":"
        + item.getScanEmployeeCode();
    final Long previousValue = configMap.get(configKey);
    // A missing entry counts as 0, so the checkbox starts checked; a stored -1 leaves it
    // unchecked, and any stored timestamp keeps it checked.
    final long previous = previousValue == null ? 0L : previousValue;

    ((CheckBox) view.findViewById(ViewIds.cbFirst)).setChecked(previous >= 0);
    final String message = result.getMessage();
    ((TextView) view.findViewById(ViewIds.tvContent)).setText(message != null ? message : "");

    final Integer code = result.getCode();
    // Only code 100 turns the confirm button into a link to the account settings screen; any other
    // code, or a null code, shows a plain "don't submit" label.
    final boolean needGotoDrop = code != null && code == 100;
    ((TextView) view.findViewById(ViewIds.tvConfirm)).setText(needGotoDrop ? "前往配置" : "暂不提交");
    ((TextView) view.findViewById(ViewIds.tvCancel)).setText("直接提交");

    //保存当前快递品牌的提醒配置：勾选时记录当前时间，否则记为-1
    final Function0<Unit> blockConfig = () -> {
      // Both buttons run this, so the reminder choice is saved whichever one is pressed.
      configMap.put(configKey, ((CheckBox) view.findViewById(ViewIds.cbFirst)).isChecked()
          ? System.currentTimeMillis() : -1L);
      settings.setDeliveryAccountTipMap(configMap);
      settings.save();

      return Unit.INSTANCE;
    };

    ((TextView) view.findViewById(ViewIds.tvConfirm)).setOnClickListener(
        v -> onUploadClick(dialog, needGotoDrop, item, fragment, blockConfig, data, v));
    ((TextView) view.findViewById(ViewIds.tvCancel)).setOnClickListener(
        v -> onSkipUploadClick(dialog, blockConfig, data, v));

    // The dialog is created before its view is set so that the click lambdas above can capture it
    // and dismiss it.
    dialog.setView(view);
    dialog.setCancelable(false);
    dialog.setOnCancelListener(d -> {
      data.setValue(false);
    });

    dialog.show();
    saveRecordTime();
    return data;
  }

  public final LiveData<Boolean> showInterceptDialog(final Fragment fragment,
                                                     final boolean once) {

    final MutableLiveData<Boolean> data = new MutableLiveData<>();
    if (!AppExtKt.isStarted(fragment)) {
      data.postValue(false);
      return data;
    }

    final AlertDialog.Builder builder = newFragmentDialogBuilder(fragment);

    builder.setTitle("签收提示");
    builder.setCancelable(false);
    builder.setMessage("当前提交包裹包含拦截提醒件，请处理后提交数据");

    // With once set, the single button always answers false, so the user can only acknowledge.
    // Otherwise they choose between continuing (true) and cancelling (false).
    if (once) {
      builder.setPositiveButton("我知道了", (dialog, which) -> data.setValue(false));
    } else {
      builder.setPositiveButton("继续提交", (dialog, which) -> data.setValue(true));
      builder.setNegativeButton("取消", (dialog, which) -> data.setValue(false));
    }

    builder.show();
    saveRecordTime();
    return data;
  }

  /**
   * Always emits false, so no submission happens even after the settings screen opens. The
   * reminder choice is saved after that screen is launched.
   */
  static void onUploadClick(final AlertDialog dialog,
                             final boolean needGotoDrop,
                             final BaseScanRecord<?> item,
                             final Fragment fragment,
                             final Function0<Unit> blockConfig,
                             final MutableLiveData<Boolean> data,
                             final View v) {
    dialog.dismiss();
    if (needGotoDrop) {
      final AccountSettingFragment fragment1 = new AccountSettingFragment();
      fragment1.updateSelected(item.getDeviceId(), item.getScanEmployeeCode());
      fragment1.showInContext(fragment.getActivity());
    }
    blockConfig.invoke();
    data.setValue(false);
  }

  /**
   * The "submit directly" path: it saves the reminder choice, then emits true so the caller goes
   * on uploading.
   */
  private void onSkipUploadClick(final AlertDialog dialog,
                                 final Function0<Unit> blockConfig,
                                 final MutableLiveData<Boolean> data,
                                 final View v) {
    dialog.dismiss();
    blockConfig.invoke();
    data.setValue(true);
  }

  public final void saveRecordTime(final long time) {
    // time is the vibration length in milliseconds, passed to the device info kit together with
    // the app context.
    appManager.getKit().getDeviceInfo().vibrate2(appManager.getContext(), time);
  }

  /**
   * The findItem checks stop a repeated call on the same menu from adding duplicate items.
   */
  public final void setupMenu(final Menu menu, final ParcelStatus dataType) {
    // The scan screens answer action_scan_add and action_scan_setting; Sign inflates its own add
    // item and Arrive its own settings item (only with a YTO/JT account bound).
    if (menu.findItem(R.id.action_scan_add) == null) {
      menu.add(Menu.NONE, R.id.action_scan_add, Menu.NONE, R.string.menu_add)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    // The settings item is added only for COMBINE and DISPATCH; any other type gets just the add
    // item.
    if ((dataType == ParcelStatus.COMBINE || dataType == ParcelStatus.DISPATCH)
        && menu.findItem(R.id.action_scan_setting) == null) {
      menu.add(Menu.NONE, R.id.action_scan_setting, Menu.NONE, R.string.menu_setting)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
  }

  /**
   * Warns that the record has no arrival scan upload yet. The first checkbox's state is stored on
   * the record when the user confirms.
   */
  public final LiveData<Boolean> showArrivalCheckDialog(final Fragment fragment,
                                                        final DispatchScan item) {
    final MutableLiveData<Boolean> data = new MutableLiveData<>();

    if (!AppExtKt.isStarted(fragment)) {
      data.postValue(false);
      return data;
    }

    final AlertDialog.Builder builder = newFragmentDialogBuilder(fragment);
    final AlertDialog dialog = builder.create();

    final View view = View.inflate(fragment.requireContext(), R.layout.repair_setting_dialog, null);
    ((CheckBox) view.findViewById(ViewIds.cbSecond)).setVisibility(View.GONE);

    ((TextView) view.findViewById(ViewIds.tvTitle)).setText("到件校验");

    //提示信息相关
    final AppSettings settings = appManager.getUserInfo();

    ((CheckBox) view.findViewById(ViewIds.cbFirst)).setChecked(settings.getS1AutoArrive());
    ((CheckBox) view.findViewById(ViewIds.cbFirst)).setText("提交时自动补到件");
    ((TextView) view.findViewById(ViewIds.tvContent)).setText(
        "单号" + item.getBillCode() + "未在共配系统做到件扫描上传，是否提交？");

    ((TextView) view.findViewById(ViewIds.tvConfirm)).setText("提交");
    ((TextView) view.findViewById(ViewIds.tvCancel)).setText("取消");

    ((TextView) view.findViewById(ViewIds.tvConfirm)).setOnClickListener(v -> {
      dialog.dismiss();
      // The checkbox starts from the S1AutoArrive setting but is never written back to settings;
      // only the record receives the choice.
      item.setSigned(((CheckBox) view.findViewById(ViewIds.cbFirst)).isChecked());
      data.setValue(true);
    });

    ((TextView) view.findViewById(ViewIds.tvCancel)).setOnClickListener(v -> {
      dialog.dismiss();
      data.setValue(false);
    });

    dialog.setView(view);
    dialog.setCancelable(false);
    dialog.setOnCancelListener(d -> {
      data.setValue(false);
    });

    dialog.show();
    saveRecordTime();
    return data;
  }

  public final LiveData<Boolean> showDispatchCheckDialog(final Fragment fragment,
                                                         final SignRecord item) {
    final MutableLiveData<Boolean> data = new MutableLiveData<>();

    if (!AppExtKt.isStarted(fragment)) {
      data.postValue(false);
      return data;
    }

    final AlertDialog.Builder builder = newFragmentDialogBuilder(fragment);
    final AlertDialog dialog = builder.create();

    final View view = View.inflate(fragment.requireContext(), R.layout.repair_setting_dialog, null);
    ((CheckBox) view.findViewById(ViewIds.cbSecond)).setVisibility(View.GONE);

    ((TextView) view.findViewById(ViewIds.tvTitle)).setText("到派件校验");

    // A record that is not printed counts as needing arrival, and one that is not synced counts as
    // needing dispatch. Together these choose which checkboxes are visible and which action word
    // goes into the message.
    final boolean arrived = !item.isPrinted();
    final boolean dispatched = !item.isSynced();

    final String action;
    // For example, isPrinted false with isSynced true shows only the first checkbox and uses the
    // arrival wording.
    if (arrived && dispatched) {
      ((CheckBox) view.findViewById(ViewIds.cbFirst)).setVisibility(View.VISIBLE);
      ((CheckBox) view.findViewById(ViewIds.cbSecond)).setVisibility(View.VISIBLE);
      action = "到派件";
    } else if (arrived) {
      ((CheckBox) view.findViewById(ViewIds.cbFirst)).setVisibility(View.VISIBLE);
      ((CheckBox) view.findViewById(ViewIds.cbSecond)).setVisibility(View.GONE);
      action = "到件";
    } else if (dispatched) {
      ((CheckBox) view.findViewById(ViewIds.cbFirst)).setVisibility(View.GONE);
      ((CheckBox) view.findViewById(ViewIds.cbSecond)).setVisibility(View.VISIBLE);
      action = "派件";
    } else {
      // When neither scan is missing, no dialog is shown and there is no vibration. true is set
      // synchronously with setValue, so this path needs the main thread.
      data.setValue(true);
      return data;
    }

    //提示信息相关
    final AppSettings settings = appManager.getUserInfo();

    ((CheckBox) view.findViewById(ViewIds.cbFirst)).setChecked(settings.getS2AutoArrive());
    ((CheckBox) view.findViewById(ViewIds.cbSecond)).setChecked(settings.getS2AutoDispatch());
    ((CheckBox) view.findViewById(ViewIds.cbFirst)).setText("提交时自动补到件");
    ((CheckBox) view.findViewById(ViewIds.cbSecond)).setText("提交时自动补派件");
    ((TextView) view.findViewById(ViewIds.tvContent)).setText(
        "单号" + item.getBillCode() + "未在共配系统做" + action + "扫描上传，是否提交？");

    ((TextView) view.findViewById(ViewIds.tvConfirm)).setText("提交");
    ((TextView) view.findViewById(ViewIds.tvCancel)).setText("取消");

    ((TextView) view.findViewById(ViewIds.tvConfirm)).setOnClickListener(v -> {
      dialog.dismiss();
      // Both checkboxes are read even when one is hidden, and a hidden box keeps its preset from
      // settings. In the dispatch-only case, for instance, setSigned receives the S2AutoArrive
      // value.
      item.setSigned(((CheckBox) view.findViewById(ViewIds.cbFirst)).isChecked());
      item.setSignatureAttached(((CheckBox) view.findViewById(ViewIds.cbSecond)).isChecked());
      data.setValue(true);
    });

    ((TextView) view.findViewById(ViewIds.tvCancel)).setOnClickListener(v -> {
      dialog.dismiss();
      data.setValue(false);
    });

    dialog.setView(view);
    dialog.setCancelable(false);
    dialog.setOnCancelListener(d -> {
      data.setValue(false);
    });

    dialog.show();
    // Vibrates only after the dialog has actually been shown; the early return above skips it.
    saveRecordTime();
    return data;
  }
}
