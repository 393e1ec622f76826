/*
 * Holds compile-time data and no behaviour: 230 int index constants with values from 0 to 61, and
 * twenty-six int arrays of differing lengths. The index values fit the range of zero-based
 * positions into these arrays. The largest index, 61, is exactly the last slot of the longest
 * array, styleableArray25, which has 62 entries. The class itself never pairs an index constant
 * with a particular array. The arrays share many values with one another. Every array lists its
 * values in strictly ascending order with no repeats, and any smaller values come before the
 * larger ones.
 */
package actions;

/**
 * The class is final and holds only static members, so it cannot be subclassed and its fields are
 * read through the class name. No constructor is written, so the default one exists, but an
 * instance would carry no state.
 */
public final class StyleableIds {
    /**
     * All 230 index constants share this one declaration, and each is a separate int. Values
     * repeat widely: 0 alone occurs twenty-five times, so a value on its own does not show which
     * array it is meant for. Any value from 41 to 61 is past the end of every array except
     * styleableArray25, and using one on a shorter array would throw
     * ArrayIndexOutOfBoundsException. These are static final ints set by constant expressions, so
     * classes that read them compile the values in directly. Changing a value therefore means
     * recompiling those readers too.
     */
    public static final int attrIndex001 = 2,
            attrIndex002 = 0,
            attrIndex003 = 39,
            attrIndex004 = 12,
            attrIndex005 = 7,
            attrIndex006 = 6,
            attrIndex007 = 34,
            attrIndex008 = 5,
            attrIndex009 = 0,
            attrIndex010 = 4,
            attrIndex011 = 1,
            attrIndex012 = 6,
            attrIndex013 = 10,
            attrIndex014 = 40,
            attrIndex015 = 0,
            attrIndex016 = 2,
            attrIndex017 = 1,
            attrIndex018 = 25,
            attrIndex019 = 15,
            attrIndex020 = 57,
            attrIndex021 = 10,
            attrIndex022 = 59,
            attrIndex023 = 42,
            attrIndex024 = 32,
            attrIndex025 = 7,
            attrIndex026 = 12,
            attrIndex027 = 1,
            attrIndex028 = 0,
            attrIndex029 = 46,
            attrIndex030 = 5,
            attrIndex031 = 61,
            attrIndex032 = 6,
            attrIndex033 = 6,
            attrIndex034 = 23,
            attrIndex035 = 12,
            attrIndex036 = 43,
            attrIndex037 = 7,
            attrIndex038 = 2,
            attrIndex039 = 11,
            attrIndex040 = 3,
            attrIndex041 = 1,
            attrIndex042 = 1,
            attrIndex043 = 4,
            attrIndex044 = 33,
            attrIndex045 = 14,
            attrIndex046 = 0,
            attrIndex047 = 4,
            attrIndex048 = 9,
            attrIndex049 = 13,
            attrIndex050 = 20,
            attrIndex051 = 4,
            attrIndex052 = 36,
            attrIndex053 = 8,
            attrIndex054 = 6,
            attrIndex055 = 22,
            attrIndex056 = 56,
            attrIndex057 = 1,
            attrIndex058 = 30,
            attrIndex059 = 4,
            attrIndex060 = 3,
            attrIndex061 = 16,
            attrIndex062 = 5,
            attrIndex063 = 8,
            attrIndex064 = 20,
            attrIndex065 = 60,
            attrIndex066 = 1,
            attrIndex067 = 34,
            attrIndex068 = 17,
            attrIndex069 = 49,
            attrIndex070 = 5,
            attrIndex071 = 1,
            attrIndex072 = 15,
            attrIndex073 = 11,
            attrIndex074 = 1,
            attrIndex075 = 8,
            attrIndex076 = 7,
            attrIndex077 = 37,
            attrIndex078 = 15,
            attrIndex079 = 0,
            attrIndex080 = 1,
            attrIndex081 = 0,
            attrIndex082 = 48,
            attrIndex083 = 28,
            attrIndex084 = 2,
            attrIndex085 = 17,
            attrIndex086 = 3,
            attrIndex087 = 6,
            attrIndex088 = 11,
            attrIndex089 = 0,
            attrIndex090 = 2,
            attrIndex091 = 2,
            attrIndex092 = 4,
            attrIndex093 = 20,
            attrIndex094 = 2,
            attrIndex095 = 9,
            attrIndex096 = 30,
            attrIndex097 = 1,
            attrIndex098 = 1,
            attrIndex099 = 4,
            attrIndex100 = 33,
            attrIndex101 = 27,
            attrIndex102 = 4,
            attrIndex103 = 1,
            attrIndex104 = 4,
            attrIndex105 = 0,
            attrIndex106 = 5,
            attrIndex107 = 1,
            attrIndex108 = 10,
            attrIndex109 = 21,
            attrIndex110 = 28,
            attrIndex111 = 3,
            attrIndex112 = 3,
            attrIndex113 = 35,
            attrIndex114 = 3,
            attrIndex115 = 2,
            attrIndex116 = 16,
            attrIndex117 = 14,
            attrIndex118 = 3,
            attrIndex119 = 38,
            attrIndex120 = 0,
            attrIndex121 = 36,
            attrIndex122 = 11,
            attrIndex123 = 7,
            attrIndex124 = 0,
            attrIndex125 = 3,
            attrIndex126 = 4,
            attrIndex127 = 47,
            attrIndex128 = 38,
            attrIndex129 = 6,
            attrIndex130 = 40,
            attrIndex131 = 1,
            attrIndex132 = 58,
            attrIndex133 = 2,
            attrIndex134 = 5,
            attrIndex135 = 55,
            attrIndex136 = 16,
            attrIndex137 = 5,
            attrIndex138 = 50,
            attrIndex139 = 6,
            attrIndex140 = 1,
            attrIndex141 = 16,
            attrIndex142 = 7,
            attrIndex143 = 2,
            attrIndex144 = 12,
            attrIndex145 = 1,
            attrIndex146 = 18,
            attrIndex147 = 6,
            attrIndex148 = 5,
            attrIndex149 = 23,
            attrIndex150 = 54,
            attrIndex151 = 14,
            attrIndex152 = 9,
            attrIndex153 = 31,
            attrIndex154 = 3,
            attrIndex155 = 2,
            attrIndex156 = 8,
            attrIndex157 = 0,
            attrIndex158 = 2,
            attrIndex159 = 7,
            attrIndex160 = 7,
            attrIndex161 = 21,
            attrIndex162 = 14,
            attrIndex163 = 19,
            attrIndex164 = 8,
            attrIndex165 = 13,
            attrIndex166 = 27,
            attrIndex167 = 22,
            attrIndex168 = 9,
            attrIndex169 = 19,
            attrIndex170 = 0,
            attrIndex171 = 25,
            attrIndex172 = 29,
            attrIndex173 = 19,
            attrIndex174 = 45,
            attrIndex175 = 11,
            attrIndex176 = 0,
            attrIndex177 = 5,
            attrIndex178 = 8,
            attrIndex179 = 4,
            attrIndex180 = 1,
            attrIndex181 = 8,
            attrIndex182 = 26,
            attrIndex183 = 31,
            attrIndex184 = 6,
            attrIndex185 = 0,
            attrIndex186 = 0,
            attrIndex187 = 10,
            attrIndex188 = 24,
            attrIndex189 = 26,
            attrIndex190 = 0,
            attrIndex191 = 0,
            attrIndex192 = 35,
            attrIndex193 = 0,
            attrIndex194 = 6,
            attrIndex195 = 1,
            attrIndex196 = 1,
            attrIndex197 = 5,
            attrIndex198 = 0,
            attrIndex199 = 10,
            attrIndex200 = 9,
            attrIndex201 = 41,
            attrIndex202 = 2,
            attrIndex203 = 12,
            attrIndex204 = 9,
            attrIndex205 = 0,
            attrIndex206 = 3,
            attrIndex207 = 8,
            attrIndex208 = 15,
            attrIndex209 = 44,
            attrIndex210 = 0,
            attrIndex211 = 0,
            attrIndex212 = 7,
            attrIndex213 = 39,
            attrIndex214 = 2,
            attrIndex215 = 13,
            attrIndex216 = 18,
            attrIndex217 = 32,
            attrIndex218 = 29,
            attrIndex219 = 9,
            attrIndex220 = 10,
            attrIndex221 = 9,
            attrIndex222 = 51,
            attrIndex223 = 8,
            attrIndex224 = 3,
            attrIndex225 = 0,
            attrIndex226 = 1,
            attrIndex227 = 5,
            attrIndex228 = 24,
            attrIndex229 = 7,
            attrIndex230 = 0;
    /**
     * Two values that differ by one, so only positions 0 and 1 are valid.
     */
    public static final int[] styleableArray05 = new int[]{
            2130969082, 2130969083
    };
    /**
     * Thirteen entries, so valid positions are 0 to 12. The single smaller value comes first,
     * followed by the larger ones in ascending order.
     */
    public static final int[] styleableArray02 = new int[]{
            16843840, 2130968644, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968661, 2130968662, 2130968663, 2130968948, 2130969267, 2130969270
    };
    /**
     * Forty-one entries, the second-longest array here, so valid positions are 0 to 40. An index
     * of 40, the value of attrIndex014 and of attrIndex130, would reach its last entry, and 41
     * would fall outside it.
     */
    public static final int[] styleableArray03 = new int[]{
            16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968709, 2130968710, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968729, 2130968730, 2130968731, 2130968733, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968879, 2130968958, 2130968970, 2130968974, 2130969248, 2130969267, 2130969270, 2130969274, 2130969381, 2130969385
    };
    /**
     * Seven entries, valid positions 0 to 6, and all of them from the larger range of values.
     */
    public static final int[] styleableArray04 = new int[]{
            2130968708, 2130968725, 2130968726, 2130968727, 2130969263, 2130969280, 2130969281
    };
    /**
     * Two consecutive values. styleableArray07 holds only the first of them.
     */
    public static final int[] styleableArray01 = new int[]{
            2130968653, 2130968654
    };
    /**
     * Seventeen entries, valid positions 0 to 16. It starts with 16842766, the same first value as
     * styleableArray25.
     */
    public static final int[] styleableArray06 = new int[]{
            16842766, 2130968644, 2130968645, 2130968664, 2130968868, 2130968879, 2130968904, 2130968905, 2130968958, 2130968968, 2130969148, 2130969230, 2130969248, 2130969267, 2130969270, 2130969274, 2130969440
    };
    /**
     * A single entry, so only position 0 is valid. Its value is also the first entry of
     * styleableArray01.
     */
    public static final int[] styleableArray07 = new int[]{
            2130968653
    };
    /**
     * Two entries, valid positions 0 and 1.
     */
    public static final int[] styleableArray08 = new int[]{
            2130969005, 2130969088
    };
    /**
     * Three entries: two smaller values followed by one larger one.
     */
    public static final int[] styleableArray09 = new int[]{
            16843017, 16843264, 2130968945
    };
    /**
     * A single entry from the smaller range of values, so only position 0 is valid.
     */
    public static final int[] styleableArray10 = new int[]{
            16843296
    };
    /**
     * Twenty-one entries, valid positions 0 to 20. Positions 1 to 4 hold the run 16843191 to
     * 16843194, which styleableArray13 also uses at its start.
     */
    public static final int[] styleableArray11 = new int[]{
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968644, 2130968645, 2130968802, 2130968868, 2130968969, 2130968971, 2130968972, 2130968973, 2130968975, 2130968976, 2130969248, 2130969267, 2130969270, 2130969309, 2130969310
    };
    /**
     * Nine entries, valid positions 0 to 8: one smaller value followed by eight larger ones.
     */
    public static final int[] styleableArray12 = new int[]{
            16843277, 2130968826, 2130968827, 2130968828, 2130968829, 2130969237, 2130969466, 2130969467, 2130969468
    };
    /**
     * Ten entries, valid positions 0 to 9. The first four are the same consecutive values found at
     * positions 1 to 4 of styleableArray11.
     */
    public static final int[] styleableArray13 = new int[]{
            16843191, 16843192, 16843193, 16843194, 2130968989, 2130968998, 2130968999, 2130969006, 2130969007, 2130969011
    };
    /**
     * It holds the same two values as styleableArray15, but the two are separate array objects.
     * Writing an element of one does not change the other, and == between them is false.
     */
    public static final int[] styleableArray14 = new int[]{
            2130968694, 2130969441
    };
    /**
     * The contents equal those of styleableArray14. Arrays.equals would report them equal, while a
     * reference comparison would not.
     */
    public static final int[] styleableArray15 = new int[]{
            2130968694, 2130969441
    };
    /**
     * Two values that also appear together, in the same order, in styleableArray02, 03, 06, 11 and
     * 25.
     */
    public static final int[] styleableArray16 = new int[]{
            2130969267, 2130969270
    };
    /**
     * Two entries that match the last two entries of styleableArray18, at positions 0 and 1 here
     * instead of 1 and 2.
     */
    public static final int[] styleableArray17 = new int[]{
            16844159, 2130969087
    };
    /**
     * Three entries. Dropping the first gives exactly the contents of styleableArray17.
     */
    public static final int[] styleableArray18 = new int[]{
            16842804, 16844159, 2130969087
    };
    /**
     * A single entry, so only position 0 is valid.
     */
    public static final int[] styleableArray19 = new int[]{
            2130968660
    };
    /**
     * Ten nearly consecutive values. 2130968802 is skipped in the run, and that value appears in
     * styleableArray11 instead.
     */
    public static final int[] styleableArray20 = new int[]{
            2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807
    };
    /**
     * Eight entries, valid positions 0 to 7: one smaller value followed by seven larger ones.
     */
    public static final int[] styleableArray21 = new int[]{
            16843039, 2130968608, 2130968620, 2130968641, 2130968644, 2130968645, 2130968868, 2130969144
    };
    /**
     * A single entry. Its value is also the second entry of both styleableArray14 and
     * styleableArray15.
     */
    public static final int[] styleableArray22 = new int[]{
            2130969441
    };
    /**
     * Sixteen entries, valid positions 0 to 15: twelve values from the smaller range followed by
     * four from the larger one.
     */
    public static final int[] styleableArray23 = new int[]{
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968935, 2130968943, 2130969356, 2130969384
    };
    /**
     * A single entry, so only position 0 is valid.
     */
    public static final int[] styleableArray24 = new int[]{
            2130969382
    };
    /**
     * The longest array, with 62 entries and valid positions 0 to 61. It is the only one here that
     * index values from 41 up to 61 fit. For example, attrIndex031 = 61 reaches its last entry,
     * 2130969319.
     */
    public static final int[] styleableArray25 = new int[]{
            16842766, 16842906, 16843088, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968954, 2130968955, 2130968956, 2130968957, 2130968961, 2130968962, 2130968963, 2130968964, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969218, 2130969219, 2130969220, 2130969226, 2130969227, 2130969228, 2130969267, 2130969270, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969317, 2130969318, 2130969319
    };
    /**
     * Three entries. Its first value, 16842804, also opens styleableArray03 and styleableArray18.
     */
    public static final int[] styleableArray26 = new int[]{
            16842804, 2130968877, 2130968878
    };
}
