/*
 * Holds a list of track items, each with text, a track number and images; after creation, only an
 * item's images can be replaced. Every field starts null, so a missing list reads as null, not as
 * empty.
 */
package track;

import java.util.List;

import image.ImageInfo;

/** Track of a bill (`v1/GPTrackBillService/GetBillTrack`). */
public final class BillTrack {
    private List<Item> items;

    public List<Item> getItems() { return items; }

    public static final class Item {
        private String text;
        private String trackNo;
        private List<ImageInfo> images;

        public String getText() { return text; }
        public String getTrackNo() { return trackNo; }
        public List<ImageInfo> getImages() { return images; }
        public void setImages(List<ImageInfo> images) { this.images = images; }
    }
}
