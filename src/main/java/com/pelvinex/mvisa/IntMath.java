/*
 * Small static int helpers; cyclicPrevious(0, 5) wraps to 4, and multiplyAdd(2, 3, 4) returns 4*2
 * + 3 = 11.
 */
package com.pelvinex.mvisa;

public class IntMath {

    public static int cyclicPrevious(int i, int periodicity) {
        return (i + periodicity - 1) % periodicity;
    }

    public static int modulo(int i, int periodicity) {
        return i % periodicity;
    }

    public static int divide (int x, int y){
        // Integer division truncates toward zero, and a zero y throws ArithmeticException.
        return x/y;

    }

    public static int multiplyAdd(int a, int b, int c) {
        return c*a +b;
    }
}
