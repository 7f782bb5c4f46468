package com.ixvoro.android.zview.decoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.image.ImageData;

/**
 * 解码器接口，业务侧也可以实现此接口，自行实现解码方式
 */
public interface Decoder {
    /**
     * 传入图片，执行具体的解码操作，返回解码后的结果
     *
     * @param image 待解码的图像
     * @return 解码后的结果，如果解码失败，不能返回null
     * @throws DecodeException 图像无法被解码时抛出此错误
     */
    @NonNull
    DecodeResult decode(@NonNull ImageData image) throws DecodeException;

    /**
     * 返回decoder本身的唯一id，包含名称和版本
     *
     * @return id
     */
    @NonNull
    String getId();

    /**
     * 获取扫码器参数
     *
     * @param key 参数
     */
    @Nullable
    Object getParam(@NonNull String key);

    /**
     * 释放内部会被多次使用的变量
     */
    void release();

    /**
     * 设置扫码器参数
     *
     * @param key   参数
     * @param value 值
     * @return 是否设置成功
     */
    boolean setParam(@NonNull String key, Object value);
}
