/*
 * Backs the SMS screens: it loads templates, record lists, details, daily statistics and available
 * volume, estimates message lengths, highlights template labels, and prepares records for sending
 * or resending. Results arrive through LiveData; work runs either on the app manager's thread kit,
 * posting to shared fields, or through enqueued requests fed to the observer classes. The send
 * paths keep one order: check the balance, then on the kit's thread mark each record pending, fill
 * its template parameters and save it, then upload with a dialog and post TRUE. When the balance
 * is short they show a recharge alert and post nothing.
 */
package app.scan2;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.sms2.PhoneNumEditFragment;
import app.sms2.SendSmsFragment;

import com.gp.android.prirobex.core.AppManager;

import span.TemplateLabelSpan;

import app.base.AlertDialogFragment;

import app.ext.AppExtKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import app.http.ApiResponse;

import app.transfer.RechargeFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import sign.query.DeliveryItem;

import kotlin.text.StringsKt;

import app.model.RecordQuery;
import app.model.SequenceId;
import app.model.TradeData;
import app.model.SmsItem;
import app.model.SmsRecordList;
import app.model.SmsRecord;
import app.model.SmsStatistics;
import app.model.SmsTemplate;
import app.model.SmsTemplateParam;

/**
 * 短信处理助手
 */

public final class SmsRepository {

    /**
     * Source of every request, the cache, the thread kit, the database, the user's number picker
     * and the upload session.
     */
    public final AppManager appManager;
    /**
     * Static, so all instances share it: every loadSmsTempList call returns this one object, and
     * each observer registered through it runs again, while active, whenever any later load posts
     * a list.
     */
    public static final MutableLiveData<List<SmsTemplate>> tempListLiveData = new MutableLiveData<List<SmsTemplate>>();
    /**
     * Returned by loadRecordsLiveData and getRecordListLiveData, so every record query on this
     * instance feeds the same observers and the latest list replaces the previous one.
     */
    public final MutableLiveData<List<SmsItem>> recordListLiveData = new MutableLiveData<List<SmsItem>>();
    /**
     * Returned by loadSmsDetailLiveData; it keeps the last posted detail, so a new observer first
     * sees the previous query's result until the new one arrives.
     */
    public final MutableLiveData<TradeData> resultLiveData = new MutableLiveData<TradeData>();

    public SmsRepository(AppManager appManager) {
        this.appManager = appManager;
    }

    /**
     * Estimates the message length once each placeholder label is replaced by its filled-in value.
     * Each label that occurs at least once adjusts the total once, however many times it repeats.
     * For example, "取件{编号}" is 6 characters; label "编号" stands as "{编号}" (4 characters) and
     * becomes 8, giving 6 - 4 + 8 = 10.
     */
    public final int computeLengthAfterLabels(String content, List<String> labels) {
        // Null content starts at 0 and skips every label, since the contains check needs content.
        // A name listed twice in labels is adjusted twice.
        int total = content == null ? 0 : content.length();
        if (labels != null) {
            for (String name : labels) {
                // Templates list their labels without braces; the content holds them in braces.
                String label = "{" + name + "}";
                if (content != null && StringsKt.contains(content, label, false)) {
                    int labelLength = label.length();
                    int replacementLength = replacementLength(label);
                    total = total - labelLength + replacementLength;
                }
            }
        }
        return total;
    }

    /**
     * Expected length of the value that stands in for a placeholder: 8 for "{编号}" and 11 for
     * "{电话号码}" (the labels the send fills in). Any other key counts as 0, so an unknown label
     * only removes its own length from the total.
     */
    public final int replacementLength(String key) {
        return Intrinsics.areEqual(key, "{编号}") ? 8
                : Intrinsics.areEqual(key, "{电话号码}") ? 11
                : 0;
    }

    /**
     * Turns the selected delivery items into SMS records and opens the send screen; an empty
     * selection only shows a toast. Missing bill codes and phones become "", and the owner comes
     * from the first corp type, or from null when that list is absent or empty.
     */
    public void createRecordsAndSend(List<DeliveryItem> list) {
        if (list.isEmpty()) {
            AppExtKt.showToast("至少选择一条记录");
        } else {
            List<SmsRecord> smsRecords = new ArrayList<>(list.size());
            for (DeliveryItem item : list) {
                SmsRecord record = new SmsRecord();
                record.setBillCode(item.getBillCode() == null ? "" : item.getBillCode());
                String phone = null;
                if (item.getWaybillInfo() != null) {
                    phone = item.getWaybillInfo().getMobile();
                }
                record.setRecipientPhone(phone == null ? "" : phone);
                Integer owner = null;
                List<Integer> op = item.getCorpTypeList();
                if (op != null) {
                    owner = CollectionsKt.firstOrNull(op);
                }
                record.setOwner(AppExtKt.findStatusByCode(owner));
                smsRecords.add(record);
            }
            // A mutable copy, because the edit callback replaces element 0 with the edited model.
            List<SmsRecord> recordList = CollectionsKt.toMutableList(smsRecords);
            // Several records, or a single one whose phone is a valid mobile number, go straight to
            // the send screen. A single record with another number is first edited in a dialog, and
            // the edited model replaces that record before sending; a cancelled edit sends nothing.
            if (recordList.size() > 1 || AppExtKt.isMobileNumber(recordList.get(0).getRecipientPhone())) {
                    SendSmsFragment fragment = new SendSmsFragment();
                    fragment.setRecipients(CollectionsKt.toList(recordList));
                    fragment.showAsFragment();
            } else {
                    PhoneNumEditFragment dialog = new PhoneNumEditFragment();
                    dialog.setModel(recordList.get(0));
                    dialog.addCallback((PhoneNumEditFragment fragment1) -> {
                        if (fragment1 == null) return;
                        recordList.set(0, fragment1.getModel());
                        SendSmsFragment fragment2 = new SendSmsFragment();
                        fragment2.setRecipients(CollectionsKt.toList(recordList));
                        fragment2.showAsFragment();
                    }).showAsDialogAuto();
            }
        }
    }

    /**
     * Sums, over the items, the SMS count of the template whose code equals each item's template
     * code; items with no match add 0. For example, two items on templates counting 1 and 2 give
     * 3. The total is recomputed and posted each time the shared template list emits while the
     * fragment observes it.
     */
    public LiveData<Integer> observeRecordSmsCount(List<SmsItem> record, Fragment fragment) {
        MutableLiveData<Integer> liveData = new MutableLiveData<Integer>();
        loadSmsTempList().observe(fragment, (List<SmsTemplate> tempList) -> {
            // These records only carry their template for the sum; they are never saved.
            List<SmsRecord> smsRecords = new ArrayList<>(record.size());
            for (SmsItem item : record) {
                SmsRecord record1 = new SmsRecord();
                SmsTemplate source = null;
                for (SmsTemplate it : tempList) {
                    if (Intrinsics.areEqual(it.getTemplateCode(), item.getSmsTemplateCode())) {
                        source = it;
                        break;
                    }
                }
                record1.setTemplateSource(source);
                smsRecords.add(record1);
            }
            int total = 0;
            for (SmsRecord record2 : smsRecords) {
                if (record2.getTemplateSource() != null) {
                    total += record2.getTemplateSource().getSmsCount();
                }
            }
            liveData.postValue(total);
        });
        return liveData;
    }

    /**
     * Runs the detail query on the executor thread. On failure it toasts the message and still
     * posts a result. A null payload becomes an empty TradeData, so observers never receive null.
     */
    public LiveData<TradeData> loadSmsDetailLiveData(RecordQuery so) {
        appManager.getKit().getThreadKit().execute(() -> {
            ApiResponse<TradeData> http = appManager.getSettings().smsVolumeQueryRequest(so).execute();
            if (!http.isSuccessful()) {
                AppExtKt.showToast(http.getMessage());
            }
            resultLiveData.postValue(http.getData() == null ? new TradeData() : http.getData());
        });
        // Returns the shared field at once, before the query finishes.
        return resultLiveData;
    }

    /**
     * Same pattern as the detail query: a failed response toasts its message but still posts, and
     * a null payload or null inner list posts an empty list, so observers never get null. Returns
     * the shared field before the query ends.
     */
    public LiveData<List<SmsItem>> loadRecordsLiveData(RecordQuery so) {
        appManager.getKit().getThreadKit().execute(() -> {
            ApiResponse<SmsRecordList> http = appManager.getSettings().smsRecordQueryRequest(so).execute();
            if (!http.isSuccessful()) {
                AppExtKt.showToast(http.getMessage());
            }
            getRecordListLiveData().postValue(http.getData() == null || http.getData().getData() == null ?
                    CollectionsKt.emptyList() : http.getData().getData());
        });
        return recordListLiveData;
    }

    public MutableLiveData<List<SmsItem>> getRecordListLiveData() {
        return recordListLiveData;
    }

    /**
     * A fresh LiveData per call, filled by ReplyObserver when the enqueued daily statistics
     * request answers.
     */
    public LiveData<SmsStatistics> loadLastSmsInfo(Fragment fragment) {
        MutableLiveData<SmsStatistics> liveData = new MutableLiveData<SmsStatistics>();
        appManager.getSettings().smsDailyStatisticsRequest().enqueue(fragment, new ReplyObserver(liveData));
        return liveData;
    }

    /**
     * Looks up a template whose code equals name. An empty or null name posts null at once without
     * loading templates; otherwise the first match, or null when none, is posted on every emission
     * of the shared template list.
     */
    public LiveData<SmsTemplate> observeTempByName(
            Fragment fragment, String name) {
        MutableLiveData<SmsTemplate> liveData = new MutableLiveData<SmsTemplate>();
        if (TextUtils.isEmpty(name)) {
            liveData.postValue(null);
        } else {
            loadSmsTempList().observe(fragment, (List<SmsTemplate> tempList) -> {
                List<SmsTemplate> smsTemplates = new ArrayList<>();
                for (SmsTemplate it : tempList) {
                    if (Intrinsics.areEqual(it.getTemplateCode(), name)) {
                        smsTemplates.add(it);
                    }
                }
                liveData.postValue(CollectionsKt.getOrNull(smsTemplates, 0));
            });
        }
        return liveData;
    }

    /**
     * Static helper where bit value 2 of mask selects the default: the name argument is replaced
     * by the cached account's user name, used as the template code. For example, mask 2 or 3 looks
     * up the user name, while mask 0 or 1 looks up name.
     */
    public static  LiveData observeTempByNameDefault(
            SmsRepository host, Fragment fragment, String name, int mask, Object marker) {
        if ((mask & 2) != 0) {
            String userName = AppManager.Companion.getInstance().getPageRepository().getCachedAccount().getUserName();
            return host.observeTempByName(fragment, userName);
        } else {
            return host.observeTempByName(fragment, name);
        }
    }

    /**
     * Cache first, then network. A nonempty cached list is posted at once; the template request
     * still runs on the kit's thread. The network result is posted only when there was no usable
     * cache, so fresh templates reach observers on a later call; with no cache and no data an
     * empty list is posted, so observers always receive a list.
     */
    public LiveData<List<SmsTemplate>> loadSmsTempList() {
        String name = "smsTempList";
        Object cache = appManager.getCacheValue(name);
        List<SmsTemplate> tempList = null;
        // The cached object is used only when it is a mutable list, and its elements are filtered
        // to SmsTemplate instances; anything else counts as no cache.
        if (TypeIntrinsics.isMutableList(cache)) {
            tempList = (List<SmsTemplate>) cache;
        }
        List<SmsTemplate> data = tempList == null ? null : CollectionsKt.filterIsInstance(tempList, SmsTemplate.class);
        // Computed before the task is queued and read inside it; an empty cached list counts as no
        // cache.
        boolean hasCache = data != null && !data.isEmpty();
        if (hasCache) {
            tempListLiveData.postValue(data);
        }
        appManager.getKit().getThreadKit().execute(() -> {
            ApiResponse<List<SmsTemplate>> http = appManager.getSettings().smsTemplateQueryRequest().execute();
            if (!http.isSuccessful()) {
                AppExtKt.showToast(http.getMessage());
            } else {
                // Written on every successful response, even when its data is null.
                appManager.putCacheValue(name, http.getData());
            }
            if (http.getData() != null) {
                if (!hasCache) {
                    tempListLiveData.postValue(http.getData());
                }
            } else {
                if (!hasCache) {
                    tempListLiveData.postValue(new ArrayList<>());
                }
            }
        });
        return tempListLiveData;
    }

    /**
     * A fresh LiveData per call, filled by CountObserver with the available volume, or 0 when the
     * response has none.
     */
    public LiveData<Integer> observeSmsCount(Fragment fragment) {
        MutableLiveData<Integer> liveData = new MutableLiveData<Integer>();
        appManager.getSettings().smsVolumeAvailableRequest().enqueue(fragment, new CountObserver(liveData));
        return liveData;
    }

    /**
     * count is the number of messages a send needs; the result is TRUE only when available volume
     * exceeds it, and a fresh LiveData is made per call.
     */
    public LiveData<Boolean> checkSmsBalance(Fragment fragment, int count) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<Boolean>();
        appManager.getSettings().smsVolumeAvailableRequest().enqueue(fragment, new BalanceObserver(count, liveData));
        return liveData;
    }

    /**
     * Marks each label from labels, written in braces, with a TemplateLabelSpan in the primary
     * color; later repeats of a label stay plain. labels must be non-null, since it is iterated
     * directly.
     */
    public SpannableStringBuilder highlightLabels(
            String content, List<String> labels) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        for (Iterator iterator = labels.iterator(); iterator.hasNext(); ) {
            String key = "{" + ((String) iterator.next()) + "}";
            if (StringsKt.contains(content, key, false)) {
                // The search always starts at index 0, so only the first occurrence of each label
                // is found.
                int index = 0;
                index = StringsKt.indexOf(content, key, index, false);
                spannable.setSpan(new TemplateLabelSpan(key, appManager.getResources()
                                .getColor(com.gp.android.prirobex.R.color.colorPrimary)),
                        index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Calls sendToBackend on the submit dialogs before the update request and refreshData on them
     * when it answers, then posts whether the response succeeded; a failure shows no toast.
     */
    public LiveData<Boolean> submitSmsTemp(SmsTemplate dto, Fragment fragment) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<Boolean>();
        appManager.createSubmitDialogs().sendToBackend(fragment.requireActivity(), "数据提交中", false);
        appManager.getSettings().smsTemplateUpdateRequest(dto).enqueue(fragment, (ApiResponse<SmsTemplate> http) -> {
            appManager.createSubmitDialogs().refreshData();
            liveData.postValue(http.isSuccessful());
            return Unit.INSTANCE;
        });
        return liveData;
    }

    /**
     * Sends the given template to every cached record. The required volume is the cached record
     * count times the template's SMS count, e.g. 5 records on a 2-message template need more than
     * 10 available. The returned LiveData only ever receives TRUE, after the upload callback; a
     * short balance posts nothing.
     */
    public LiveData<Boolean> sendSmsTemp(SmsTemplate temp, Fragment fragment) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<Boolean>();
        int size = new SmsRecord().findCachedRecords().size();
        checkSmsBalance(fragment, size * temp.getSmsCount()).observe(fragment, (Boolean enough) -> {
            if (enough) {
                appManager.getKit().getThreadKit().toLiveData(() -> {
                    // The cached records are read again here, on the kit's thread, and these are
                    // the objects changed and saved.
                    List<SmsRecord> records = new SmsRecord().findCachedRecords();
                    // Each record is reset before filling: status pending, template code set, and
                    // old parameters cleared so the ones added below are not appended to earlier
                    // ones.
                    for (SmsRecord record : records) {
                        record.setStatus("STATUS_PENDING");
                        record.setSmsTemplateCode(temp.getTemplateCode());
                        if (record.getSmsTemplateParams() != null) {
                            record.getSmsTemplateParams().clear();
                        }
                        // With a template whose only parameter is the number, a record whose
                        // sequence has an empty full ID takes the picker's current ID and the
                        // picker advances; otherwise it keeps its serial. Any other template
                        // clears the serial to "".
                        SequenceId sequence = record.getSequence();
                        if (temp.hasOnlyNumberParam() && sequence != null && sequence.getFullId() != null
                                && sequence.getFullId().length() == 0) {
                            record.setSerialNumber(appManager.getUserInfo().getNumSelectData().getFullId());
                            appManager.getUserInfo().getNumSelectData().nextId();
                        } else if (!temp.hasOnlyNumberParam()) {
                            record.setSerialNumber("");
                        }
                        // Only the two known labels produce parameters, and only when the record
                        // already has a parameter list. The number value comes from the record's
                        // sequence full ID, or "" when there is none; the phone label uses the
                        // recipient phone.
                        if (temp.getTemplateContentParams() != null) {
                            for (String label : temp.getTemplateContentParams()) {
                                if (Intrinsics.areEqual(label, "编号")) {
                                    List<SmsTemplateParam> params = record.getSmsTemplateParams();
                                    if (params != null) {
                                        SmsTemplateParam parma = new SmsTemplateParam();
                                        parma.setParamName(label);
                                        SequenceId labelSequence = record.getSequence();
                                        String fullId = labelSequence == null ? null : labelSequence.getFullId();
                                        parma.setParamValue(fullId == null ? "" : fullId);
                                        params.add(parma);
                                    }
                                } else if (Intrinsics.areEqual(label, "电话号码")) {
                                    List<SmsTemplateParam> params = record.getSmsTemplateParams();
                                    if (params != null) {
                                        SmsTemplateParam parma = new SmsTemplateParam();
                                        parma.setParamName(label);
                                        parma.setParamValue(record.getRecipientPhone());
                                        params.add(parma);
                                    }
                                }
                            }
                        }
                        // Each record is saved one by one before the upload starts.
                        appManager.getDatabase().saveAll(record);
                    }
                    return Unit.INSTANCE;
                }).observe(fragment, ignore -> {
                    appManager.getSession().uploadWithDialog(fragment, success -> {
                        liveData.postValue(Boolean.TRUE);
                        return Unit.INSTANCE;
                    });
                });
            } else {
                // Short balance: an alert offers recharge, which opens RechargeFragment in SMS
                // mode with an empty callback, and a confirm button that runs no action.
                new AlertDialogFragment()
                        .setTitle("余额校验")
                        .setMessage("当前账号短信余额不足，请及时前往充值")
                        .setNegativeButton("充值", (di, which) -> {
                            RechargeFragment fragment1 = new RechargeFragment();
                            fragment1.setSmsMode(true);
                            fragment1.putCallbackByUuid(ignore -> {
                            }).showAsFragment();
                        })
                        .setPositiveButton("确认", (di, which) -> {
                        })
                        .showAsDialogAuto();
            }
        });


        return liveData;
    }

    /**
     * Resends existing records, each with its own template looked up by code. The first pass only
     * totals the SMS counts of the matched templates, e.g. three items on templates of 1, 1 and 2
     * messages need more than 4 available. The second pass, on the kit's thread, builds and saves
     * new pending records, then uploads them, shows a success toast and posts TRUE.
     */
    public LiveData<Boolean> resendRecords(
            List<SmsItem> record, Fragment fragment) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<Boolean>();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must flip this flag.
        boolean[] started = {false};
        loadSmsTempList().observe(fragment, (List<SmsTemplate> tempList) -> {
            // The template list emits again on every load; the records are resent once only.
            if (started[0]) return;
            started[0] = true;
            List<SmsRecord> smsRecords = new ArrayList<>(record.size());
            for (SmsItem item : record) {
                SmsRecord record1 = new SmsRecord();
                SmsTemplate source = null;
                for (SmsTemplate it : tempList) {
                    if (Intrinsics.areEqual(it.getTemplateCode(), item.getSmsTemplateCode())) {
                        source = it;
                        break;
                    }
                }
                record1.setTemplateSource(source);
                smsRecords.add(record1);
            }
            int total = 0;
            for (SmsRecord record2 : smsRecords) {
                if (record2.getTemplateSource() != null) {
                    total += record2.getTemplateSource().getSmsCount();
                }
            }
            // The balance check starts once, inside the first template emission, and both passes
            // use the templates of that emission.
            checkSmsBalance(fragment, total).observe(fragment, (Boolean enough) -> {
                if (enough) {
                    appManager.getKit().getThreadKit().toLiveData(() -> {
                        List<Unit> results = new ArrayList<>(record.size());
                        for (SmsItem item : record) {
                            SmsRecord record1 = new SmsRecord();
                            record1.setBillCode(item.getBillCode());
                            record1.setSerialNumber(item.getSerialNumber());
                            // Owner comes from findStatusOrOther here, unlike findStatusByCode
                            // when records are first created from delivery items.
                            record1.setOwner(AppExtKt.findStatusOrOther(item.getCorpType()));
                            record1.setRecipientPhone(item.getRecipientPhone());
                            // An item with an empty template code, or one matching no template, is
                            // skipped and not saved, but still adds an entry to results.
                            if (!TextUtils.isEmpty(item.getSmsTemplateCode())) {
                                SmsTemplate source = null;
                                for (SmsTemplate it : tempList) {
                                    if (Intrinsics.areEqual(it.getTemplateCode(), item.getSmsTemplateCode())) {
                                        source = it;
                                        break;
                                    }
                                }
                                record1.setTemplateSource(source);
                                if (record1.getTemplateSource() != null) {
                                    record1.setStatus("STATUS_PENDING");
                                    record1.setSmsTemplateCode(record1.getTemplateSource().getTemplateCode());
                                    if (record1.getSmsTemplateParams() != null) {
                                        record1.getSmsTemplateParams().clear();
                                    }
                                    // Unlike sendSmsTemp, the number check looks at the serial
                                    // number copied from the item: an empty one takes the picker's
                                    // current ID and advances it; other templates clear the
                                    // serial.
                                    if (record1.getTemplateSource().hasOnlyNumberParam() && TextUtils.isEmpty(record1.getSerialNumber())) {
                                        record1.setSerialNumber(appManager.getUserInfo().getNumSelectData().getFullId());
                                        appManager.getUserInfo().getNumSelectData().nextId();
                                    } else if (!record1.getTemplateSource().hasOnlyNumberParam()) {
                                        record1.setSerialNumber("");
                                    }
                                    if (record1.getTemplateSource().getTemplateContentParams() != null) {
                                        for (String label : record1.getTemplateSource().getTemplateContentParams()) {
                                            if (Intrinsics.areEqual(label, "编号")) {
                                                List<SmsTemplateParam> params = record1.getSmsTemplateParams();
                                                if (params != null) {
                                                    SmsTemplateParam parma = new SmsTemplateParam();
                                                    parma.setParamName(label);
                                                    // The number parameter here is the serial number,
                                                    // including one just taken from the picker.
                                                    parma.setParamValue(record1.getSerialNumber());
                                                    params.add(parma);
                                                }
                                            } else if (Intrinsics.areEqual(label, "电话号码")) {
                                                List<SmsTemplateParam> params = record1.getSmsTemplateParams();
                                                if (params != null) {
                                                    SmsTemplateParam parma = new SmsTemplateParam();
                                                    parma.setParamName(label);
                                                    parma.setParamValue(item.getRecipientPhone());
                                                    params.add(parma);
                                                }
                                            }
                                        }
                                    }
                                    AppManager.Companion.getInstance().getDatabase().saveAll(record1);
                                }
                            }
                            results.add(Unit.INSTANCE);
                        }
                        return results;
                    }).observe(fragment, ignore -> {
                        appManager.getSession().uploadWithDialog(fragment, success -> {
                            AppExtKt.showToast("短信重发成功");
                            liveData.postValue(Boolean.TRUE);
                            return Unit.INSTANCE;
                        });
                    });
                } else {
                    // Same recharge alert as in sendSmsTemp; nothing is posted.
                    new AlertDialogFragment()
                            .setTitle("余额校验")
                            .setMessage("当前账号短信余额不足，请及时前往充值")
                            .setNegativeButton("充值", (di, which) -> {
                                RechargeFragment fragment1 = new RechargeFragment();
                                fragment1.setSmsMode(true);
                                fragment1.putCallbackByUuid(ignore -> {
                                }).showAsFragment();
                            })
                            .setPositiveButton("确认", (di, which) -> {
                            })
                            .showAsDialogAuto();
                }
            });
        });
        return liveData;
    }

    /**
     * Resends a given list of records with one template, changing the passed objects in place
     * before saving them. It follows sendSmsTemp step for step, needing more than list.size()
     * times the template's SMS count, e.g. 3 records on a 2-message template need more than 6, and
     * adds a success toast before posting TRUE.
     */
    public LiveData<Boolean> resendRecordList(
            SmsTemplate temp, List<SmsRecord> list, Fragment fragment) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<Boolean>();
        checkSmsBalance(fragment, list.size() * temp.getSmsCount()).observe(fragment, (Boolean enough) -> {
            if (enough) {
                appManager.getKit().getThreadKit().toLiveData(() -> {
                    for (SmsRecord item : list) {
                        item.setStatus("STATUS_PENDING");
                        item.setSmsTemplateCode(temp.getTemplateCode());
                        if (item.getSmsTemplateParams() != null) {
                            item.getSmsTemplateParams().clear();
                        }
                        SequenceId sequence = item.getSequence();
                        if (temp.hasOnlyNumberParam() && sequence != null && sequence.getFullId() != null
                                && sequence.getFullId().length() == 0) {
                            item.setSerialNumber(appManager.getUserInfo().getNumSelectData().getFullId());
                            appManager.getUserInfo().getNumSelectData().nextId();
                        } else if (!temp.hasOnlyNumberParam()) {
                            item.setSerialNumber("");
                        }
                        if (temp.getTemplateContentParams() != null) {
                            for (String label : temp.getTemplateContentParams()) {
                                if (Intrinsics.areEqual(label, "编号")) {
                                    List<SmsTemplateParam> params = item.getSmsTemplateParams();
                                    if (params != null) {
                                        SmsTemplateParam parma = new SmsTemplateParam();
                                        parma.setParamName(label);
                                        SequenceId labelSequence = item.getSequence();
                                        String fullId = labelSequence == null ? null : labelSequence.getFullId();
                                        parma.setParamValue(fullId == null ? "" : fullId);
                                        params.add(parma);
                                    }
                                } else if (Intrinsics.areEqual(label, "电话号码")) {
                                    List<SmsTemplateParam> params = item.getSmsTemplateParams();
                                    if (params != null) {
                                        SmsTemplateParam parma = new SmsTemplateParam();
                                        parma.setParamName(label);
                                        parma.setParamValue(item.getRecipientPhone());
                                        params.add(parma);
                                    }
                                }
                            }
                        }
                        AppManager.Companion.getInstance().getDatabase().saveAll(item);
                    }
                    return Unit.INSTANCE;
                }).observe(fragment, ignore -> {
                    appManager.getSession().uploadWithDialog(fragment, success -> {
                        AppExtKt.showToast("短信重发成功");
                        liveData.postValue(Boolean.TRUE);
                        return Unit.INSTANCE;
                    });
                });
            } else {
                // Same recharge alert as in sendSmsTemp; nothing is posted.
                new AlertDialogFragment()
                        .setTitle("余额校验")
                        .setMessage("当前账号短信余额不足，请及时前往充值")
                        .setNegativeButton("充值", (di, which) -> {
                            RechargeFragment fragment1 = new RechargeFragment();
                            fragment1.setSmsMode(true);
                            fragment1.putCallbackByUuid(ignore -> {
                            }).showAsFragment();
                        })
                        .setPositiveButton("确认", (di, which) -> {
                        })
                        .showAsDialogAuto();
            }
        });
        return liveData;
    }
}
