/*
 * A one-argument Kotlin function object that forwards daily SMS statistics from a response to a
 * LiveData; invoke casts its argument and returns Unit.
 */
package app.scan2;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import app.http.ApiResponse;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import app.model.SmsStatistics;

public final class ReplyObserver extends Lambda implements Function1 {
    public final MutableLiveData<SmsStatistics> liveData;

    public ReplyObserver(MutableLiveData<SmsStatistics> liveData) {
        super(1);
        this.liveData = liveData;
    }

    /**
     * A missing payload is replaced by a fresh SmsStatistics, so observers never receive null.
     */
    public final void handleReply(ApiResponse<SmsStatistics> http) {
        if(http.getData()!=null) {
            liveData.postValue(http.getData());
        }else{
            liveData.postValue(new SmsStatistics());
        }
    }

    @Override
    public Object invoke(Object o1) {
        handleReply((ApiResponse) o1);
        return Unit.INSTANCE;
    }
}
