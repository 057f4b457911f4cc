/*
 * Tests single bits of a long flag word, with one static method per bit position. Each method ANDs
 * the value with a power of two and compares the result to that same mask. It therefore returns
 * true only when that one bit is set, whatever the other bits hold.
 */
package com.garnolio.main.application;

public class BitFlags {

    /**
     * Bit numbers count from zero, so bit 3 is 2^3 = 8. For value 10 (binary 1010), isBit3Set and
     * isBit1Set return true, while isBit0Set and isBit2Set return false.
     */
    public static boolean isBit3Set(long value) {
        return (value & 8) == 8;
    }

    public static boolean isBit10Set(long value) {
        return (value & 1024) == 1024;
    }


    public static boolean isBit1Set(long value) {
        return (value & 2) == 2;
    }

    public static boolean isBit9Set(long value) {
        return (value & 512) == 512;
    }

    public static boolean isBit2Set(long value) {
        return (value & 4) == 4;
    }

    public static boolean isBit11Set(long value) {
        return (value & 2048) == 2048;
    }

    public static boolean isBit28Set(long value) {
        return (value & 268435456) == 268435456;
    }

    public static boolean isBit25Set(long value) {
        return (value & 33554432) == 33554432;
    }

    public static boolean isBit29Set(long value) {
        return (value & 536870912) == 536870912;
    }

    /**
     * Each int mask is widened to long before the AND. No method tests above bit 30, so bits 31 to
     * 63 are never examined. A negative value such as -1 has every bit set and passes every test.
     */
    public static boolean isBit30Set(long value) {
        return (value & 1073741824) == 1073741824;
    }

    public static boolean isBit4Set(long value) {
        return (value & 16) == 16;
    }

    public static boolean isBit20Set(long value) {
        return (value & 1048576) == 1048576;
    }

    public static boolean isBit18Set(long value) {
        return (value & 262144) == 262144;
    }

    public static boolean isBit5Set(long value) {
        return (value & 32) == 32;
    }

    public static boolean isBit21Set(long value) {
    return (value & 2097152) == 2097152;
    }

    public static boolean isBit16Set(long value) {
        return (value & 65536) == 65536;
    }

    public static boolean isBit15Set(long value) {
        return (value & 32768) == 32768;
    }

    public static boolean isBit6Set(long value) {
        return (value & 64) == 64;
    }

    public static boolean isBit17Set(long value) {
        return (value & 131072) == 131072;
    }

    public static boolean isBit0Set(long value) {
        return (value & 1) == 1;

    }

    public static boolean isBit14Set(long value) {
        return (value & 16384) == 16384;
    }


}
