/*
 * A one-argument Kotlin function object that turns an available-volume response into a Boolean on
 * a LiveData: whether the account can cover requiredCount messages.
 */
package app.scan2;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import app.http.ApiResponse;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import app.model.VolumeInfo;

public final class BalanceObserver extends Lambda implements Function1 {
    public final int requiredCount;
    public final MutableLiveData<Boolean> liveData;

    public BalanceObserver(int requiredCount, MutableLiveData<Boolean> liveData) {
        super(1);
        this.requiredCount = requiredCount;
        this.liveData = liveData;
    }

    /**
     * Posts TRUE only when data is present and the available volume strictly exceeds
     * requiredCount; 10 available for 10 required posts FALSE.
     */
    public final void handleBalance(ApiResponse<VolumeInfo> http) {
        liveData.postValue(http.getData() == null || http.getData().getAvailableVolume() <= requiredCount ?
                Boolean.FALSE : Boolean.TRUE);
    }

    @Override
    public Object invoke(Object o1) {
        handleBalance((ApiResponse<VolumeInfo>) o1);
        return Unit.INSTANCE;
    }
}
