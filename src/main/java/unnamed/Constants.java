/*
 * Groups byte and int constants that other code refers to by name. The class has no state and no
 * methods. Because each field is static final and set from a constant expression, Java inlines the
 * value into every class that uses it, so changing a value needs those classes recompiled too.
 */
package unnamed;

/**
 * Holds byte and integer constants.
 */
public final class Constants {

    /**
     * This is declared int, unlike the byte run that follows, so it can serve as an array size or
     * loop bound without a cast.
     */
    public static final int CONST_1 = 8;

    /**
     * This run goes from 0x00 to 0x18 in steps of one. Each value is written out rather than
     * computed from its neighbour, so editing one entry shifts none of the others.
     */
    public static final byte CONST_2 = 0x00;
    public static final byte CONST_3 = 0x01;
    public static final byte CONST_4 = 0x02;
    public static final byte CONST_5 = 0x03;
    public static final byte CONST_6 = 0x04;
    public static final byte CONST_7 = 0x05;
    public static final byte CONST_8 = 0x06;
    public static final byte CONST_9 = 0x07;
    public static final byte CONST_10 = 0x08;
    public static final byte CONST_11 = 0x09;
    public static final byte CONST_12 = 0x0A;
    public static final byte CONST_13 = 0x0B;
    public static final byte CONST_14 = 0x0C;
    public static final byte CONST_15 = 0x0D;
    public static final byte CONST_16 = 0x0E;
    public static final byte CONST_17 = 0x0F;
    public static final byte CONST_18 = 0x10;
    public static final byte CONST_19 = 0x11;
    public static final byte CONST_20 = 0x12;
    public static final byte CONST_21 = 0x13;
    public static final byte CONST_22 = 0x14;
    public static final byte CONST_23 = 0x15;
    public static final byte CONST_24 = 0x16;
    public static final byte CONST_25 = 0x17;
    public static final byte CONST_26 = 0x18;
    /**
     * After 0x18 the values jump, so these three are not part of the consecutive run above.
     */
    public static final byte CONST_27 = 0x32;
    public static final byte CONST_28 = 0x33;
    public static final byte CONST_29 = 0x64;

    /**
     * CONST_30 and CONST_31 differ only in the top bit of the byte.
     */
    public static final byte CONST_30 = 0x00;
    /**
     * The cast is required because 0x80 is outside byte's range of -128 to 127, so the stored
     * value is -128. For example, byte b = CONST_31 makes b == 0x80 false, because b widens to
     * -128; the byte must be masked with 0xFF before comparing it with an int.
     */
    public static final byte CONST_31 = (byte) 0x80;

    /**
     * This repeats CONST_3's value 0x01, so the two cannot both appear as case labels in one
     * switch on a byte.
     */
    public static final byte CONST_32 = 0x01;

    /**
     * This run continues from CONST_32 in steps of one, from 0x02 to 0x0F.
     */
    public static final byte CONST_33 = 0x02;
    public static final byte CONST_34 = 0x03;
    public static final byte CONST_35 = 0x04;
    public static final byte CONST_36 = 0x05;
    public static final byte CONST_37 = 0x06;
    public static final byte CONST_38 = 0x07;
    public static final byte CONST_39 = 0x08;
    public static final byte CONST_40 = 0x09;
    public static final byte CONST_41 = 0x0A;
    public static final byte CONST_42 = 0x0B;
    public static final byte CONST_43 = 0x0C;
    public static final byte CONST_44 = 0x0D;
    public static final byte CONST_45 = 0x0E;
    public static final byte CONST_46 = 0x0F;

    /**
     * From here the constants are int. Several groups restart at 0x02 or repeat a value, such as
     * CONST_56 and CONST_58 both being 0x02, so only their names tell them apart.
     */
    public static final int CONST_47 = 0x00;
    public static final int CONST_48 = 0x01;
    public static final int CONST_49 = 0x02;

    public static final int CONST_50 = 0x02;
    public static final int CONST_51 = 0x03;

    public static final int CONST_52 = 0x02;
    public static final int CONST_53 = 0x03;
    public static final int CONST_54 = 0x04;
    public static final int CONST_55 = 0x05;

    public static final int CONST_56 = 0x02;
    public static final int CONST_57 = 0x03;
    public static final int CONST_58 = 0x02;

    public static final int CONST_59 = 0x06;

    public static final int CONST_60 = 0x02;

    /**
     * This group skips 0x04 and 0x05, going from 0x03 straight to 0x06.
     */
    public static final int CONST_61 = 0x03;
    public static final int CONST_62 = 0x06;
    public static final int CONST_63 = 0x07;

    public static final int CONST_64 = 0x02;
    public static final int CONST_65 = 0x03;
    public static final int CONST_66 = 0x04;
    public static final int CONST_67 = 0x05;
    public static final int CONST_68 = 0x06;
    public static final int CONST_69 = 0x07;

    public static final int CONST_70 = 0x02;
    public static final int CONST_71 = 0x03;
    public static final int CONST_72 = 0x04;
    public static final int CONST_73 = 0x05;
    public static final int CONST_74 = 0x06;
    public static final int CONST_75 = 0x07;

    public static final int CONST_76 = 0x02;
    public static final int CONST_77 = 0x03;

    public static final int CONST_78 = 0x02;
    public static final int CONST_79 = 0x03;
    public static final int CONST_80 = 0x04;

    /**
     * These are bytes again, running from 0x00 to 0x16 in steps of one across three groups.
     */
    public static final byte CONST_81 = 0x00;
    public static final byte CONST_82 = 0x01;
    public static final byte CONST_83 = 0x02;

    public static final byte CONST_84 = 0x03;
    public static final byte CONST_85 = 0x04;
    public static final byte CONST_86 = 0x05;
    public static final byte CONST_87 = 0x06;
    public static final byte CONST_88 = 0x07;
    public static final byte CONST_89 = 0x08;
    public static final byte CONST_90 = 0x09;
    public static final byte CONST_91 = 0x0A;
    public static final byte CONST_92 = 0x0B;
    public static final byte CONST_93 = 0x0C;
    public static final byte CONST_94 = 0x0D;
    public static final byte CONST_95 = 0x0E;
    public static final byte CONST_96 = 0x0F;

    public static final byte CONST_97 = 0x10;
    public static final byte CONST_98 = 0x11;
    public static final byte CONST_99 = 0x12;
    public static final byte CONST_100 = 0x13;
    public static final byte CONST_101 = 0x14;
    public static final byte CONST_102 = 0x15;
    public static final byte CONST_103 = 0x16;

    /**
     * 0x17 is skipped, so this value follows 0x16 directly.
     */
    public static final byte CONST_104 = 0x18;

    public static final byte CONST_105 = 0x22;
    public static final byte CONST_106 = 0x29;
    public static final byte CONST_107 = 0x2f;

    /**
     * The cast stores 0xff as -1, so comparing it with the int 0xFF fails unless the other byte is
     * masked with 0xFF.
     */
    public static final byte CONST_108 = (byte) 0xff;

    public static final byte CONST_109 = 0x01;

    public static final byte CONST_110 = 0x02;

    public static final byte CONST_111 = (byte) 0x80;
    public static final byte CONST_112 = 0x00;
    public static final byte CONST_113 = 0x01;
    public static final byte CONST_114 = 0x02;
    public static final byte CONST_115 = 0x03;

    public static final byte CONST_116 = 0x00;

    public static final byte CONST_117 = 0x01;

    public static final byte CONST_118 = 0x02;

    public static final byte CONST_119 = 0x00;
    public static final byte CONST_120 = 0x01;
    public static final byte CONST_121 = 0x02;

    public static final byte CONST_122 = 0x01;
    public static final byte CONST_123 = 0x03;

    public static final byte CONST_124 = (byte) 0x80;

    public static final byte CONST_125 = 0x01;
    public static final byte CONST_126 = 0x02;

    public static final byte CONST_127 = 0x04;

    /**
     * Each of 0x01, 0x02, 0x04 and 0x08 has a single distinct bit set, so any of them ORed
     * together can be separated again with AND.
     */
    public static final byte CONST_128 = 0x01;
    public static final byte CONST_129 = 0x02;
    public static final byte CONST_130 = 0x04;
    public static final byte CONST_131 = 0x08;

    /**
     * As a byte this is -128, yet (b & CONST_132) != 0 still tests the top bit, because both sides
     * widen with the same sign extension. For example, 0x7F & -128 is 0, and -128 & -128 is -128.
     */
    public static final byte CONST_132 = (byte) 0x80;
    public static final byte CONST_133 = 0x00;

    public static final byte CONST_134 = 0x01;
    public static final byte CONST_135 = 0x02;

    public static final byte CONST_136 = (byte) 0x80;
}
