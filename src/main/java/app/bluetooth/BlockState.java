/*
 * Gson-mapped answer from a BlockChecker. checkBlock refuses a connection when isValid is false
 * and shows blockReasonMessage.
 */
package app.bluetooth;

import com.google.gson.annotations.SerializedName;

public class BlockState {
    @SerializedName("isvalid")
    public boolean isValid;
    @SerializedName("blockreason")
    public int blockReason;
    @SerializedName("blockreasonmessagecn")
    public String blockReasonMessage;
    @SerializedName("local_requestTime")
    public long requestTime;
}
