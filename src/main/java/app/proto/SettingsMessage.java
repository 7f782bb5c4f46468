/*
 * Message type with many sub-message fields, scalars and two repeated Item lists, backed by one
 * static DEFAULT_INSTANCE that is handed to i3_2.z when the class loads. Presence of the
 * sub-message fields is kept as bits in bitField0, and each object getter returns that type's
 * default instance instead of null. A answers numbered requests with the init flag, a schema
 * array, a new message, a builder or the default instance. The Level and Status ints are read
 * through their forNumber mappings.
 */
package app.proto;

import java.util.List;

import s6.g2_2;
import s6.i3_2;
import s6.l1_2;
import s6.o3_2;
import s6.q3_2;
import s6.v4_2;

public final class SettingsMessage extends i3_2<SettingsMessage, SettingsMessageBuilder> implements v4_2 {
    private static final SettingsMessage DEFAULT_INSTANCE;
    /**
     * Bits 0x10 to 0x1000 mark section, block, payload, part, group, report, detail, segment and
     * summary as set, in that declaration order.
     */
    private int bitField0;
    private int level;
    private int status;
    private Section section;
    private Block block;
    private l1_2 payload;
    private Part part;
    private Group group;
    private Report report;
    private Detail detail;
    private Segment segment;
    private Summary summary;
    private Attachment attachment;
    private double value;
    /**
     * Starts at 2, a value A never stores; A later sets it to 0 or 1.
     */
    private byte memoizedIsInitialized = 2;
    private g2_2 data = g2_2.k;
    private String name = "";
    private q3_2<Item> items = i3_2.v();
    private o3_2 numbers = i3_2.u();
    private String text = "";
    private q3_2<Item> otherItems = i3_2.v();
    private boolean enabled = true;
    /**
     * Field initializers run in order, so data is already assigned here, and both fields start as
     * the same g2_2.k reference.
     */
    private g2_2 extraData = data;

    static {
        DEFAULT_INSTANCE = new SettingsMessage();
        i3_2.z(SettingsMessage.class, DEFAULT_INSTANCE);
    }

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * item.getClass() throws NullPointerException on a null item before any change. The method
     * changes the given message in place, DEFAULT_INSTANCE included if it is passed. When
     * items.a() returns false, the list is first replaced by i3_2.w(items). The index must already
     * exist, as List.set requires.
     */
    public static void setItem(SettingsMessage message, int index, Item item) {
        item.getClass();
        q3_2<Item> items = message.items;
        if (!items.a()) {
            message.items = i3_2.w(items);
        }
        message.items.set(index, item);
    }

    // Dispatches the protobuf runtime's internal calls by their index.
    @Override
    public final Object A(int method, Object arg0, Object arg1) {
        // Traced by method value: 1 returns memoizedIsInitialized, 3 the schema, 4 a new
        // SettingsMessage, 5 a new builder, 6 DEFAULT_INSTANCE. Any other value, 2 included, sets
        // the flag to 0 when arg0 is null, else to 1, and returns null.
        int methodIndex = method - 1;
        if (methodIndex != 0) {
            int initialized = 1;
            if (methodIndex != 2) {
                if (methodIndex != 3) {
                    if (methodIndex != 4) {
                        if (methodIndex != 5) {
                            memoizedIsInitialized = arg0 == null ? (byte) 0 : (byte) initialized;
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new SettingsMessageBuilder(null);
                }
                return new SettingsMessage();
            }
            // Holds LevelVerifier.INSTANCE at index 2, StatusVerifier.INSTANCE at 6 and Item.class
            // at 14 and 17, among 26 entries passed to i3_2.y.
            Object[] objects = {"", "", LevelVerifier.INSTANCE, "", "", "", StatusVerifier.INSTANCE, "", "", "", "", "", "",
                    "", Item.class, "", "", Item.class, "", "", "", "", "", "", "", ""};
            return i3_2.y(DEFAULT_INSTANCE,
                    "",
                    objects);
        }
        return memoizedIsInitialized;
    }

    public final int getStatus() {
        // A 0 from Status.forNumber becomes 1, so callers never get 0; getLevel does the same with
        // Level.
        int result = Status.forNumber(status);
        return result == 0 ? 1 : result;
    }

    public final int getItemsCount() {
        return items.size();
    }

    public final l1_2 getPayload() {
        l1_2 payload = this.payload;
        // This and the sub-message getters below never return null; use the matching has method to
        // tell an unset field from one holding the default.
        return payload == null ? l1_2.C() : payload;
    }

    public final Segment getSegment() {
        Segment segment = this.segment;
        return segment == null ? Segment.getDefaultInstance() : segment;
    }

    public final Section getSection() {
        Section section = this.section;
        return section == null ? Section.getDefaultInstance() : section;
    }

    public final Summary getSummary() {
        Summary summary = this.summary;
        return summary == null ? Summary.getDefaultInstance() : summary;
    }

    public final Block getBlock() {
        Block block = this.block;
        return block == null ? Block.getDefaultInstance() : block;
    }

    public final Detail getDetail() {
        Detail detail = this.detail;
        return detail == null ? Detail.getDefaultInstance() : detail;
    }

    public final Part getPart() {
        Part part = this.part;
        return part == null ? Part.getDefaultInstance() : part;
    }

    public final Report getReport() {
        Report report = this.report;
        return report == null ? Report.getDefaultInstance() : report;
    }

    public final Group getGroup() {
        Group group = this.group;
        return group == null ? Group.getDefaultInstance() : group;
    }

    public final g2_2 getData() {
        return data;
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public final List<Item> getItemsList() {
        return items;
    }

    public final boolean hasSegment() {
        // Each has method tests one bitField0 bit; for example, bitField0 = 0x810 makes hasSegment
        // and hasSection true and the rest false.
        return (bitField0 & 0x800) != 0;
    }

    public final boolean hasSection() {
        return (bitField0 & 0x10) != 0;
    }

    public final boolean hasSummary() {
        return (bitField0 & 0x1000) != 0;
    }

    public final boolean hasBlock() {
        return (bitField0 & 0x20) != 0;
    }

    public final boolean hasDetail() {
        return (bitField0 & 0x400) != 0;
    }

    public final boolean hasPayload() {
        return (bitField0 & 0x40) != 0;
    }

    public final boolean hasPart() {
        return (bitField0 & 0x80) != 0;
    }

    public final boolean hasReport() {
        return (bitField0 & 0x200) != 0;
    }

    public final boolean hasGroup() {
        return (bitField0 & 0x100) != 0;
    }

    public final int getLevel() {
        int result = Level.forNumber(level);
        return result == 0 ? 1 : result;
    }
}
