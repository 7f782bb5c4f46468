/*
 * Output of Yolotel.decode: decoded is true only when the first box holds a read that matched the
 * phone pattern.
 */
package com.ixvoro.android.yolotel;

import java.util.ArrayList;
import java.util.List;

public final class YolotelResult {

    public boolean decoded = false;
    public List<YolotelBox> boxes = new ArrayList<>();

    public List<YolotelBox> getBoxes() {
        return boxes;
    }

    public boolean isDecoded() {
        return decoded;
    }
    
}
