/*
 * Wraps a base HTTP request with shared client setup, a retry after re-syncing the account when
 * authentication fails, parsing of error bodies, and a readable error message. execute() takes the
 * HTTP client and headers from the app settings and runs the base request, repeating once when the
 * status is 401 or 403. parseResponse() passes successful responses to the base parser and stores
 * any other response body as an ErrorResponse. describeError() then builds a message from the
 * status code, exception, errorMessage and that stored body, which enqueueWith() can show as a
 * toast before it calls the callback.
 */
package app.http;

import androidx.lifecycle.LifecycleOwner;

import com.gp.android.prirobex.core.AppManager;

import app.ext.AppExtKt;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.net.SocketTimeoutException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import courier.ErrorResponse;

import app.request.BaseRequest;

import org.joda.time.DateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ApiResponse<T> extends BaseRequest<T> {

    /**
     * Kept here only through its getter and setter; no other code in this class reads it.
     */
    public @Nullable DateTime observer;
    public @Nullable String errorMessage;
    /**
     * Set by parseResponse() from the body of a response that did not succeed, and null otherwise.
     */
    public @Nullable ErrorResponse response;
    public @Nullable Integer errorCode;

    /**
     * When false, a 401 or 403 response is returned as is, with no account sync and no second
     * attempt.
     */
    public boolean retryEnabled = true;

    public final @Nullable DateTime getObserver() {
        return observer;
    }

    /**
     * Returns 0 when no error body was parsed, so 0 means no server error code and not a real
     * status.
     */
    public final int getResponseCode() {
        if (response == null) {
            return 0;
        } else {
            return response.getErrorCode();
        }
    }

    public final @Nullable String getErrorMessage() {
        return errorMessage;
    }

    public final @Nullable Integer getErrorCode() {
        return errorCode;
    }

    public final void setObserver(@Nullable DateTime data) {
        observer = data;
    }

    public final void setErrorCode(@Nullable Integer code) {
        errorCode = code;
    }

    public final void setErrorMessage(@Nullable String message) {
        errorMessage = message;
    }

    @NotNull
    public ApiResponse<T> addParam(@NotNull String paramName, @NotNull Object value) {
        super.putParam(paramName, value);
        return this;
    }

    @NotNull
    public ApiResponse<T> withUrl(@NotNull String url) {
        super.setUrl(url);
        return this;
    }

    @NotNull
    public final ApiResponse<T> enqueue(LifecycleOwner owner, @NotNull Function1<? super ApiResponse<T>, Unit> function) {
        return enqueueWith(true, owner, function);
    }

    @NotNull
    public final ApiResponse<T> enqueueWith(boolean showError, LifecycleOwner owner, @NotNull Function1<? super ApiResponse<T>, Unit> function) {
        final ApiResponse<T> self = this;
        executeAsync(new Runnable() {
            @Override
            public final void run() {
                if ((showError)) {
                    AppExtKt.showToast(describeError());
                }
                // deliver the result only while the owner is still active
                if ((owner == null || AppExtKt.isStarted(owner))) {
                    function.invoke(self);
                }
            }
        });
        return this;
    }

    @NotNull
    @Override
    public ApiResponse<T> execute() {
        this.setClient(AppManager.Companion.getInstance().getSettings().getHttpClient());
        AppManager.Companion.getInstance().getSettings().addHeaders(getRequestBuilder(), getFormBuilder());
        // A continue inside a do-while jumps to the condition check. A first 401 sets attempt to
        // 1, the loop runs again with new headers, and a second 401 sets it to 2 and ends the
        // loop, so the request runs at most twice.
        int attempt = 0;
        do {
            // This also holds before the first call if the object keeps a 401 or 403 from an
            // earlier execute().
            if ((isAuthExpired() && retryEnabled)) {
                AppManager.Companion.getInstance().getPageRepository().syncAccount();
                // The request is rebuilt and its headers added again, so it carries the account
                // state from syncAccount().
                resetRequest();
                AppManager.Companion.getInstance().getSettings().addHeaders(getRequestBuilder(), getFormBuilder());
            }
            super.execute();
            if (isAuthExpired() && retryEnabled) {
                attempt++;
                continue;
            } else {
                break;
            }
        } while (attempt < 2);
        return this;
    }

    public final boolean isAuthExpired() {
        return getCode() == 401 || getCode() == 403;
    }

    @Override
    public T parseResponse(Response data) throws java.io.IOException {
        // The settings see every response before the success check, including ones whose body is
        // then stored as an error.
        AppManager.Companion.getInstance().getSettings().handleResponse(this, data);
        // Only responses where data.isSuccessful() is true reach the base parser. Otherwise null is returned
        // and any error body is stored in response.
        if (data != null && data.isSuccessful()) {
            return super.parseResponse(data);
        } else if (data != null && data.body() != null) {
            ResponseBody body = data.body();
            // body.string() reads the whole body, so the base parser must not run on the same
            // response afterward.
            this.response = AppExtKt.parseObject(body == null ? null : body.string(), ErrorResponse.class);
        }
        return null;
    }

    public String describeError() {
        // The checks go in priority order: expired authentication, then timeout, then success,
        // which gives an empty string, then the local errorMessage, then the server body's
        // errorMessage, then its message, then a status-code or network message.
        String baseMsg;
        if (getCode() == 403 || getCode() == 401) {
            baseMsg = "用户信息过期，验证失败，请重新登录";
        } else if (getException() instanceof SocketTimeoutException) {
            baseMsg = "请求超时，请重试";
        } else if (isSuccessful()) {
            baseMsg = "";
        } else {
            if ((errorMessage == null || errorMessage.length() == 0)) {
                if (this.response == null) {
                    if (getCode() != 0) {
                        baseMsg = "服务异常(" + getCode() + ")";
                    } else {
                        baseMsg = "网络异常，请检查网络设置";
                        if (getException() != null) {
                            baseMsg += '\n' + AppExtKt.toNonNullString(getException().getMessage());
                        }
                    }
                    // Returns early because both branches above already built a non-null message.
                    return baseMsg;
                } else if (response.getErrorMessage() == null || response.getErrorMessage().length() == 0) {
                    baseMsg = response.getMessage();
                } else {
                    baseMsg = response.getErrorMessage();
                }
            } else {
                baseMsg = errorMessage;
            }
            baseMsg = AppExtKt.toNonNullString(baseMsg);
        }
        return baseMsg;
    }

}
