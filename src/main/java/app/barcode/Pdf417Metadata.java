package app.barcode;

/**
 * Extra metadata of a PDF417 code; only the last-segment flag is stored.
 */
public final class Pdf417Metadata {

    /**
     * Only lastSegment holds state. This setter and the other empty ones discard their argument,
     * so nothing set through them can be read back.
     */
    public void setFileId(String fileId) {}

    /**
     * @return true if this is the last segment
     */
    public boolean isLastSegment() {
        return lastSegment;
    }

    /**
     * Sets if this is last segment
     *
     * @param lastSegment if true, this is last segment
     */
    public void setLastSegment(boolean lastSegment) {
        this.lastSegment = lastSegment;
    }

    /**
     * Public, so it can be written directly without the setter.
     */
    public boolean lastSegment;

    public void setSegmentIndex(int segmentIndex) {}

    public void setSender(String sender) {}

    public void setAddressee(String addressee) {}

    public void setFileName(String fileName) {}

    public void setTimestamp(long timestamp) {}

    public void setFileSize(long fileSize) {}

    public void setChecksum(int checksum) {}

    @Deprecated
    public void setOptionalData(int[] optionalData) {}

    public void setSegmentCount(int segmentCount) {}
}
