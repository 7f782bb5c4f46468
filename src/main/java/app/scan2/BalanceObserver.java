package app.scan2;

import androidx.lifecycle.MutableLiveData;

import app.annotation.Unit;

import lb.ApiResponse;

import qd.Function1;

import rd.LambdaBase;

import app.model.SmsBalance;

public final class BalanceObserver extends LambdaBase implements Function1 {
    public final int requiredCount;
    public final MutableLiveData<Boolean> liveData;

    /**
     * requiredCount is the number of SMS needed. The observer posts whether the current balance is
     * enough.
     */
    public BalanceObserver(int requiredCount, MutableLiveData<Boolean> liveData) {
        super(1);
        this.requiredCount = requiredCount;
        this.liveData = liveData;
    }

    public final void handleBalance(ApiResponse<SmsBalance> http) {
        // A balance equal to the requirement counts as not enough, and so does a null payload. For
        // example, a balance of 10 against 10 required posts false, and 11 posts true.
        liveData.postValue(http.getData() == null || http.getData().getCount() <= requiredCount ?
                Boolean.FALSE : Boolean.TRUE);
    }

    @Override
    public Object invoke(Object o1) {
        handleBalance((ApiResponse<SmsBalance>) o1);
        return Unit.INSTANCE;
    }
}
