/*
 * Parses the JSON body returned by the STS token endpoint into a status code plus either OSS
 * federation credentials and a storage directory, or an error message. The String constructor
 * turns every parsing failure into code -1, so callers only need isValid, which is true for code
 * 200 alone. UploadManager.requestStsToken builds one per response, and createOssClient reads its
 * credentials.
 */
package obtenor.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取STS token返回的json格式对应的实体类
 */
public final class StsCredentials2 {
    // token：如果获取失败，返回错误码，成功为200
    public int code;
    // token：如果获取失败，返回错误原因
    public String errorMessage;
    // OSS提供的AccessKey 等参数依次是AccessKeyId, AccessKeySecret, SecurityToken, Expiration
    public OSSFederationToken credentials;
    // 请求上传空间
    public String ossBucket;
    // 在阿里云oss上的文件存储路径
    public String fileStoreDir;
    // 服务地址
    public String endpoint;

    // 类加载时创建一个空实例
    static {
        new StsCredentials2();
    }

    /**
     * Only 200 counts, so both a server-reported failure and a local parse failure (-1) are
     * invalid.
     */
    public boolean isValid() {
        return code == 200;
    }

    public StsCredentials2() {
    }

    /**
     * Security Token Service获取访问oss的时候需要的token JSON解析
     */
    public StsCredentials2(String json) {
        // Any exception, including a missing field inside a 200 response, ends as code -1 with the
        // exception message, so a partly parsed object is never reported valid.
        try {
            JSONObject obj = new JSONObject(json);
            parseResponse(obj);
        } catch (JSONException e) {
            code = -1;
            errorMessage = e.getMessage();
        } catch (Exception e) {
            code = -1;
            errorMessage = e.getMessage();
        }
    }

    /**
     * Security Token Service获取访问oss的时候需要的token JSON解析
     */
    public final void parseResponse(JSONObject obj) throws JSONException {
        // A missing or non-numeric code defaults to -1. On 200 the four credential fields come
        // from the nested data object, while fileStoreDir sits at the top level; ossBucket and
        // endpoint are not filled here.
        code = obj.optInt("code", -1);
        if (code == 200) {
            JSONObject json = obj.getJSONObject("data");
            String tempAccessKeyId = json.getString("AccessKeyId");
            String tempAccessKeySecret = json.getString("AccessKeySecret");
            String tempSecurityToken = json.getString("SecurityToken");
            String tempExpiration = json.getString("Expiration");
            credentials = new OSSFederationToken(tempAccessKeyId, tempAccessKeySecret,
                    tempSecurityToken, tempExpiration);

            fileStoreDir = obj.getString("fileStoreDir");
        } else {
            // Without an errorMessage field the text is derived from the code, e.g. {"code":403}
            // gives "state code is 403".
            errorMessage = obj.optString("errorMessage", "state code is " + code);
        }
    }

    @Override
    public String toString() {
        // Prints the credentials and storage fields for a valid token, and only code and
        // errorMessage otherwise.
        if (isValid()) {
            return "{" +
                    "code=\"" + code + '\"' +
                    ", data=\"" + credentials + '\"' +
                    ", ossBucket=\"" + ossBucket + '\"' +
                    ", fileStoreDir=\"" + fileStoreDir + '\"' +
                    ", endpoint=\"" + endpoint + '\"' +
                    '}';
        } else {
            return "{" +
                    "code=\"" + code + '\"' +
                    ", errorMessage=\"" + errorMessage + '\"' +
                    '}';
        }
    }
}
