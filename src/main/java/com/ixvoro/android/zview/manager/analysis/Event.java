/*
 * Records one recognition: the event name, the decoder and whether it decoded, plus its cost.
 * ZAnalyzer folds these records into per-event, per-decoder statistics.
 */
package com.ixvoro.android.zview.manager.analysis;

import com.ixvoro.android.zview.decoder.DecodeResult;

/**
 * 识别事件; 一次识别产生一个事件; 用于统计
 */
public final class Event {
    // 事件名称
    private final String name;
    // 解码器ID
    private final String decoderId;
    // 是否已解码, 分为空结果和解码结果
    private final boolean decoded;
    // 耗时
    private long costMillis;

    public Event(String name, String decodeId, boolean decoded, long costMillis) {
        this.name = name;
        this.decoderId = decodeId;
        this.decoded = decoded;
        this.costMillis = costMillis;
    }

    /**
     * The decoder id is the decoder's toString(), so decoders with equal strings share statistics.
     * The cost is cast to long.
     */
    public static Event createFromResult(String name, DecodeResult result) {
        return new Event(name, result.getDecoder().toString(), result.isDecoded(), (long) result.getCostMillis());
    }

    public long getCostMillis() {
        return costMillis;
    }

    /**
     * The only mutable field; the other three are fixed at construction.
     */
    public void setCostMillis(long costMillis) {
        this.costMillis = costMillis;
    }

    public String getDecoderId() {
        return decoderId;
    }

    public String getName() {
        return name;
    }

    public boolean isDecoded() {
        return decoded;
    }

}
