/* Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss), which no registry here serves: a put uploads the file by HTTP PUT to the endpoint the client was configured with. Called members only. */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {
    PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;

    /**
     * Returns void here; the SDK returns an OSSAsyncTask.
     */
    void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback);
}
