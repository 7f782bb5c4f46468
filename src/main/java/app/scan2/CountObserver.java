package app.scan2;

import androidx.lifecycle.MutableLiveData;

import app.annotation.Unit;

import lb.ApiResponse;

import qd.Function1;

import rd.LambdaBase;

import app.model.SmsBalance;

public final class CountObserver extends LambdaBase implements Function1 {
    public final MutableLiveData<Integer> liveData;

    /**
     * Observer for the balance query that posts the raw SMS count.
     */
    public CountObserver(MutableLiveData<Integer> liveData) {
        super(1);
        this.liveData = liveData;
    }

    public final void handleCount(ApiResponse<SmsBalance> http) {
        // A null payload posts 0, so observers always receive a number.
        if (http.getData() == null) {
            liveData.postValue(0);
        } else {
            liveData.postValue(http.getData().getCount());
        }
    }

    @Override
    public Object invoke(Object o1) {
        // Unchecked cast: the response must carry SmsBalance.
        handleCount((ApiResponse<SmsBalance>) o1);
        return Unit.INSTANCE;
    }
}
