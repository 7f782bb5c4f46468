/*
 * A one-argument Kotlin function object that publishes the available SMS volume carried by a
 * response to a LiveData, for use as the callback of an enqueued request.
 */
package app.scan2;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import app.http.ApiResponse;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import app.model.VolumeInfo;

public final class CountObserver extends Lambda implements Function1 {
    public final MutableLiveData<Integer> liveData;

    public CountObserver(MutableLiveData<Integer> liveData) {
        super(1);
        this.liveData = liveData;
    }

    /**
     * A response without data posts 0, so observers always get a number rather than nothing.
     */
    public final void handleCount(ApiResponse<VolumeInfo> http) {
        if (http.getData() == null) {
            liveData.postValue(0);
        } else {
            liveData.postValue(http.getData().getAvailableVolume());
        }
    }

    @Override
    public Object invoke(Object o1) {
        // Unchecked cast: the response must carry VolumeInfo.
        handleCount((ApiResponse<VolumeInfo>) o1);
        return Unit.INSTANCE;
    }
}
