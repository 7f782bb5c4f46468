/*
 * Defines the stages a record passes through while being pushed, each with a numeric code from 0
 * to 5 and a Chinese display label.
 */
package push;

/**
 * 推送状态
 */
public enum PushStatus {
    /**
     * 未推送
     */
    UnPush(0, "未推送"),
    /**
     * 推送中
     */
    Pushing(1, "推送中"),
    /**
     * 重新推送中
     */
    RePushing(2, "重新推送中"),
    /**
     * 确认中
     */
    Acking(3, "确认中"),
    /**
     * 重新确认中
     */
    ReAcking(4, "重新确认中"),
    /**
     * 推送成功
     */
    Pushed(5, "推送成功");


    public final String label;
    public final int code;

    PushStatus(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Builds a new array on every call, in code order, so a caller can change its copy without
     * affecting any other caller.
     */
    public static final PushStatus[] all() {
        return new PushStatus[]{
                UnPush, Pushing, RePushing, Acking, ReAcking, Pushed
        };
    }
}
