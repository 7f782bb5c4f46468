/*
 * Builds and sends one form POST and keeps its outcome on the object. putParam fills params, and
 * execute turns them into form fields through buildRequest and runs the call synchronously. It
 * stores the status code, the parsed data and any thrown exception, which isSuccessful and
 * getMessage then read. executeAsync runs the same work on the ThreadKit pool and posts a callback
 * to the main thread. The request and form builders are reused across calls, so resetRequest must
 * come before a second execute.
 */
package app.request;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import app.kit.GsonHelper;
import app.kit.KitBase;
import app.kit.ThreadKit;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP call: form parameters (each value written as JSON by the kit's Gson), sent as a POST to
 * {@link #url}; the body of a 2xx answer is parsed into the type argument the subclass binds.
 */
public abstract class BaseRequest<T> {

    private String url;
    /**
     * Insertion-ordered, so form fields follow putParam order; a repeated name replaces the value
     * but keeps its first position.
     */
    public final Map<String, Object> params = new LinkedHashMap<>();
    private OkHttpClient httpClient;
    private Request.Builder requestBuilder = new Request.Builder();
    private FormBody.Builder formBuilder = new FormBody.Builder();
    private int statusCode;
    private T data;
    private String message;
    private String rawResult;
    private Throwable exception;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BaseRequest<T> putParam(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(OkHttpClient client) {
        httpClient = client;
    }

    public void setClient(OkHttpClient client) {
        httpClient = client;
    }

    public Request.Builder getRequestBuilder() {
        return requestBuilder;
    }

    public FormBody.Builder getFormBuilder() {
        return formBuilder;
    }

    /** The shared builder (with the common headers) pointed at {@link #url}. */
    public Request.Builder newRequestBuilder() {
        // With no url the builder keeps whatever url it already had. If it has none, OkHttp's
        // build() throws and execute stores that exception.
        return url == null ? requestBuilder : requestBuilder.url(url);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public int getCode() {
        return statusCode;
    }

    public void setCode(int code) {
        statusCode = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message != null && !message.isEmpty() ? message : describeError();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawResult() {
        return rawResult;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        // Only 200 to 299 count: 204 passes and 302 fails.
        return exception == null && statusCode >= 200 && statusCode < 300;
    }

    public String describeError() {
        if (exception != null) return String.valueOf(exception.getMessage());
        // Status 404 gives "HTTP 404"; an exception without a message gives "null".
        return isSuccessful() ? "" : "HTTP " + statusCode;
    }

    protected GsonHelper json() {
        return KitBase.getShared().getKitInstance(GsonHelper.class);
    }

    public Request buildRequest() {
        // Adds to the shared formBuilder, so building twice without resetRequest adds every field
        // twice.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            String value = json().toJson(param.getValue());
            if (value != null) formBuilder.add(param.getKey(), value);
        }
        return newRequestBuilder().post(formBuilder.build()).build();
    }

    public BaseRequest<T> execute() {
        exception = null;
        data = null;
        statusCode = 0;
        try {
            Request request = buildRequest();
            // Without a set client, each call creates its own OkHttpClient; the response is closed
            // when the block ends.
            try (Response response = (httpClient == null ? new OkHttpClient() : httpClient).newCall(request).execute()) {
                statusCode = response.code();
                data = parseResponse(response);
            }
        } catch (Throwable e) {
            // Anything thrown lands here, including from parseResponse; a status code already read
            // stays set, yet isSuccessful is false.
            exception = e;
        }
        return this;
    }

    /** Fresh builders, so that a retry is built again with the headers of that moment. */
    public void resetRequest() {
        requestBuilder = new Request.Builder();
        formBuilder = new FormBody.Builder();
    }

    public T parseResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        rawResult = body == null ? null : body.string();
        // A missing or empty body yields null data without parsing.
        if (rawResult == null || rawResult.isEmpty()) return null;
        return json().fromJson(rawResult, resultType());
    }

    /** The type argument bound by the (anonymous) subclass. */
    public Type resultType() {
        // For new BaseRequest<User>() {} the anonymous class's superclass is BaseRequest<User>,
        // which gives User. A type variable such as R in a generic subclass is skipped, and the
        // walk goes on up the hierarchy.
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (!(arg instanceof java.lang.reflect.TypeVariable)) return arg;
            }
        }
        // Reached when no class in the chain fixes the argument.
        return Object.class;
    }

    /** Runs {@link #execute()} on the pool, then {@code onDone} on the main thread. */
    public void executeAsync(Runnable onDone) {
        final ThreadKit threads = ThreadKit.getSharedThreadKit();
        threads.executeOnPool(() -> {
            execute();
            // onDone may be null; when set, it is posted whether or not the call succeeded.
            if (onDone != null) threads.getMainHandler().post(onDone);
        });
    }
}
