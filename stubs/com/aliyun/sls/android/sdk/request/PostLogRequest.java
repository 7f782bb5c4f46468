/* Stand-in for the Aliyun log service Android SDK (com.aliyun.sls.android.sdk), which no registry here serves: posts each log group as JSON to the endpoint the client was configured with. Called members only. */
package com.aliyun.sls.android.sdk.request;

import com.aliyun.sls.android.sdk.core.Request;
import com.aliyun.sls.android.sdk.model.LogGroup;

public class PostLogRequest extends Request {
    public final String mProject;
    public final String mLogStoreName;
    public final LogGroup mLogGroup;

    public PostLogRequest(String project, String logStoreName, LogGroup logGroup) {
        this.mProject = project;
        this.mLogStoreName = logStoreName;
        this.mLogGroup = logGroup;
    }
}
