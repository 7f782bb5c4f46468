/*
 * Lists the four SMS send states. allStatuses returns a fresh array in declaration order on every
 * call.
 */
package app.model;

/**
 * 短信发送状态
 */
public enum RecordStatus {
    /**
     * 发送成功
     */
    SendSuccess,

    /**
     * 未发送
     */
    UnSend,

    /**
     * 发送中
     */
    Sending,

    /**
     * 发送失败
     */
    SendFailed;

    public static final RecordStatus[] allStatuses() {
        return new RecordStatus[]{SendSuccess,UnSend,Sending,SendFailed};
    }
}
