/*
 * Holds two fixed int arrays and many int constants that name positions in them; nothing is
 * computed, so a caller reads an element by pairing an array with one of these constants. Values 0
 * to 26 are in range for both arrays, while 27 to 132 fit only idListC. Within each letter the
 * 1-suffixed value is the 0-suffixed value plus 52, and the 2-suffixed values fill idListC's last
 * six positions. Reordering or resizing an array shifts what every later constant selects.
 */
package app.ids.theme;

public final class ThemeStyleableIds {
    // Indices 0..26 address idListA, 0..132 address idListC
    public static final int slotA = 25;
    /**
     * The 0-suffixed slot series runs A to Z contiguously from 49 to 74; every value lies beyond
     * idListA's 27 entries and is only in range for idListC.
     */
    public static final int slotA0 = 49;
    /**
     * The 1-suffixed slot series repeats the same letter order 52 positions later, e.g. slotA1 =
     * 49 + 52 = 101 and slotZ1 = 74 + 52 = 126.
     */
    public static final int slotA1 = 101;
    public static final int slotB = 26;
    public static final int slotB0 = 50;
    public static final int slotB1 = 102;
    /**
     * slotC0 and slotC1 have no plain slotC partner, unlike slotA and slotB.
     */
    public static final int slotC0 = 51;
    public static final int slotC1 = 103;
    /**
     * From slotD to slotZ the plain value counts up by one from 0 and the 0-suffixed value is the
     * plain value plus 52, e.g. slotM = 9 gives slotM0 = 61 and slotM1 = 113.
     */
    public static final int slotD = 0;
    public static final int slotD0 = 52;
    public static final int slotD1 = 104;
    public static final int slotE = 1;
    public static final int slotE0 = 53;
    public static final int slotE1 = 105;
    public static final int slotF = 2;
    public static final int slotF0 = 54;
    public static final int slotF1 = 106;
    public static final int slotG = 3;
    public static final int slotG0 = 55;
    public static final int slotG1 = 107;
    public static final int slotH = 4;
    public static final int slotH0 = 56;
    public static final int slotH1 = 108;
    public static final int slotI = 5;
    public static final int slotI0 = 57;
    public static final int slotI1 = 109;
    public static final int slotJ = 6;
    public static final int slotJ0 = 58;
    public static final int slotJ1 = 110;
    public static final int slotK = 7;
    public static final int slotK0 = 59;
    public static final int slotK1 = 111;
    public static final int slotL = 8;
    public static final int slotL0 = 60;
    public static final int slotL1 = 112;
    public static final int slotM = 9;
    public static final int slotM0 = 61;
    public static final int slotM1 = 113;
    public static final int slotN = 10;
    public static final int slotN0 = 62;
    public static final int slotN1 = 114;
    public static final int slotO = 11;
    public static final int slotO0 = 63;
    public static final int slotO1 = 115;
    public static final int slotP = 12;
    public static final int slotP0 = 64;
    public static final int slotP1 = 116;
    public static final int slotQ = 13;
    public static final int slotQ0 = 65;
    public static final int slotQ1 = 117;
    public static final int slotR = 14;
    public static final int slotR0 = 66;
    public static final int slotR1 = 118;
    public static final int slotS = 15;
    public static final int slotS0 = 67;
    public static final int slotS1 = 119;
    public static final int slotT = 16;
    public static final int slotT0 = 68;
    public static final int slotT1 = 120;
    public static final int slotU = 17;
    public static final int slotU0 = 69;
    public static final int slotU1 = 121;
    public static final int slotV = 18;
    public static final int slotV0 = 70;
    public static final int slotV1 = 122;
    public static final int slotW = 19;
    public static final int slotW0 = 71;
    public static final int slotW1 = 123;
    public static final int slotX = 20;
    public static final int slotX0 = 72;
    public static final int slotX1 = 124;
    public static final int slotY = 21;
    public static final int slotY0 = 73;
    public static final int slotY1 = 125;
    /**
     * slotZ closes the runs at 22, 74 and 126; idListC still has six entries after 126, reached by
     * the 2-suffixed smallSlot constants.
     */
    public static final int slotZ = 22;
    public static final int slotZ0 = 74;
    public static final int slotZ1 = 126;
    /**
     * smallSlotA has no plain member; smallSlotA0 = 23 starts the 0-suffixed smallSlot run 23 to
     * 48, which ends just before slotA0 = 49.
     */
    public static final int smallSlotA0 = 23;
    /**
     * smallSlotA1 = 75 starts the 1-suffixed smallSlot run 75 to 100, between the two slot runs;
     * together the four runs tile 23 to 126 with no gaps or overlaps.
     */
    public static final int smallSlotA1 = 75;
    /**
     * Only smallSlotA through smallSlotF have a 2-suffixed value, covering 127 to 132, the tail of
     * idListC.
     */
    public static final int smallSlotA2 = 127;
    /**
     * The plain smallSlot series runs from smallSlotB = 0 to smallSlotZ = 24 and overlaps slotD to
     * slotZ: smallSlotB and slotD are both 0, so the number alone does not tell which series it
     * came from.
     */
    public static final int smallSlotB = 0;
    /**
     * For smallSlotB to smallSlotZ the 0-suffixed value is the plain value plus 24, e.g.
     * smallSlotM = 11 gives smallSlotM0 = 35.
     */
    public static final int smallSlotB0 = 24;
    public static final int smallSlotB1 = 76;
    public static final int smallSlotB2 = 128;
    public static final int smallSlotC = 1;
    public static final int smallSlotC0 = 25;
    public static final int smallSlotC1 = 77;
    public static final int smallSlotC2 = 129;
    public static final int smallSlotD = 2;
    public static final int smallSlotD0 = 26;
    public static final int smallSlotD1 = 78;
    public static final int smallSlotD2 = 130;
    public static final int smallSlotE = 3;
    public static final int smallSlotE0 = 27;
    public static final int smallSlotE1 = 79;
    public static final int smallSlotE2 = 131;
    public static final int smallSlotF = 4;
    public static final int smallSlotF0 = 28;
    public static final int smallSlotF1 = 80;
    /**
     * smallSlotF2 = 132 is the last valid idListC index; any larger index throws
     * ArrayIndexOutOfBoundsException on access.
     */
    public static final int smallSlotF2 = 132;
    public static final int smallSlotG = 5;
    public static final int smallSlotG0 = 29;
    public static final int smallSlotG1 = 81;
    public static final int smallSlotH = 6;
    public static final int smallSlotH0 = 30;
    public static final int smallSlotH1 = 82;
    public static final int smallSlotI = 7;
    public static final int smallSlotI0 = 31;
    public static final int smallSlotI1 = 83;
    public static final int smallSlotJ = 8;
    public static final int smallSlotJ0 = 32;
    public static final int smallSlotJ1 = 84;
    public static final int smallSlotK = 9;
    public static final int smallSlotK0 = 33;
    public static final int smallSlotK1 = 85;
    public static final int smallSlotL = 10;
    public static final int smallSlotL0 = 34;
    public static final int smallSlotL1 = 86;
    public static final int smallSlotM = 11;
    public static final int smallSlotM0 = 35;
    public static final int smallSlotM1 = 87;
    public static final int smallSlotN = 12;
    public static final int smallSlotN0 = 36;
    public static final int smallSlotN1 = 88;
    public static final int smallSlotO = 13;
    public static final int smallSlotO0 = 37;
    public static final int smallSlotO1 = 89;
    public static final int smallSlotP = 14;
    public static final int smallSlotP0 = 38;
    public static final int smallSlotP1 = 90;
    public static final int smallSlotQ = 15;
    public static final int smallSlotQ0 = 39;
    public static final int smallSlotQ1 = 91;
    public static final int smallSlotR = 16;
    public static final int smallSlotR0 = 40;
    public static final int smallSlotR1 = 92;
    public static final int smallSlotS = 17;
    public static final int smallSlotS0 = 41;
    public static final int smallSlotS1 = 93;
    public static final int smallSlotT = 18;
    public static final int smallSlotT0 = 42;
    public static final int smallSlotT1 = 94;
    public static final int smallSlotU = 19;
    public static final int smallSlotU0 = 43;
    public static final int smallSlotU1 = 95;
    public static final int smallSlotV = 20;
    public static final int smallSlotV0 = 44;
    public static final int smallSlotV1 = 96;
    public static final int smallSlotW = 21;
    public static final int smallSlotW0 = 45;
    public static final int smallSlotW1 = 97;
    public static final int smallSlotX = 22;
    public static final int smallSlotX0 = 46;
    public static final int smallSlotX1 = 98;
    public static final int smallSlotY = 23;
    public static final int smallSlotY0 = 47;
    public static final int smallSlotY1 = 99;
    public static final int smallSlotZ = 24;
    public static final int smallSlotZ0 = 48;
    /**
     * smallSlotZ1 = 100 ends the 1-suffixed smallSlot run; the next index, 101, is slotA1.
     */
    public static final int smallSlotZ1 = 100;

    /**
     * 27 entries in ascending order; slotB = 26 selects the last one, 0x7f0303cc, and no value
     * here also appears in idListC.
     */
    public static final int[] idListA = {
        0x7f03034d, 0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351, 0x7f03035e,
        0x7f03035f, 0x7f030360, 0x7f030361, 0x7f030362, 0x7f030363, 0x7f030364,
        0x7f030365, 0x7f030366, 0x7f030367, 0x7f0303a8, 0x7f0303a9, 0x7f0303aa,
        0x7f0303b7, 0x7f0303b8, 0x7f0303b9, 0x7f0303ba, 0x7f0303bb, 0x7f0303bc,
        0x7f0303bd, 0x7f0303be, 0x7f0303cc
    };

    /**
     * 133 entries in ascending order, the two values below 0x7f000000 first; the constants above
     * assume this exact order, so inserting an entry shifts every index at or after that spot.
     */
    public static final int[] idListC = {
        0x01010220, 0x01010264, 0x7f030330, 0x7f030331, 0x7f030332, 0x7f030333,
        0x7f030334, 0x7f030335, 0x7f030336, 0x7f030337, 0x7f030338, 0x7f030339,
        0x7f03033a, 0x7f03033b, 0x7f03033c, 0x7f03033d, 0x7f03033e, 0x7f03033f,
        0x7f030340, 0x7f030341, 0x7f030342, 0x7f030343, 0x7f030344, 0x7f030345,
        0x7f030346, 0x7f030347, 0x7f030348, 0x7f030349, 0x7f03034a, 0x7f03034b,
        0x7f03034c, 0x7f030352, 0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356,
        0x7f030357, 0x7f030358, 0x7f030359, 0x7f03035a, 0x7f03035b, 0x7f03035c,
        0x7f03035d, 0x7f030368, 0x7f030369, 0x7f03036a, 0x7f03036b, 0x7f03036c,
        0x7f03036d, 0x7f03036e, 0x7f03036f, 0x7f030370, 0x7f030371, 0x7f030372,
        0x7f030373, 0x7f030374, 0x7f030375, 0x7f030376, 0x7f030377, 0x7f030378,
        0x7f030379, 0x7f03037a, 0x7f03037b, 0x7f03037c, 0x7f03037d, 0x7f03037e,
        0x7f03037f, 0x7f030380, 0x7f030381, 0x7f030382, 0x7f030383, 0x7f030384,
        0x7f030385, 0x7f030386, 0x7f030387, 0x7f030388, 0x7f030389, 0x7f03038a,
        0x7f03038b, 0x7f03038c, 0x7f03038d, 0x7f03038e, 0x7f03038f, 0x7f030390,
        0x7f030391, 0x7f030392, 0x7f030393, 0x7f030394, 0x7f030395, 0x7f030396,
        0x7f030397, 0x7f030398, 0x7f030399, 0x7f03039a, 0x7f03039b, 0x7f03039c,
        0x7f03039d, 0x7f03039e, 0x7f03039f, 0x7f0303a0, 0x7f0303a1, 0x7f0303a2,
        0x7f0303a3, 0x7f0303a4, 0x7f0303a5, 0x7f0303a6, 0x7f0303a7, 0x7f0303ab,
        0x7f0303ac, 0x7f0303ad, 0x7f0303ae, 0x7f0303af, 0x7f0303b0, 0x7f0303b1,
        0x7f0303b2, 0x7f0303b3, 0x7f0303b4, 0x7f0303b5, 0x7f0303b6, 0x7f0303bf,
        0x7f0303c0, 0x7f0303c1, 0x7f0303c2, 0x7f0303c3, 0x7f0303c4, 0x7f0303c5,
        0x7f0303c6, 0x7f0303c7, 0x7f0303c8, 0x7f0303c9, 0x7f0303ca, 0x7f0303cb,
        0x7f0303cd
    };
}
