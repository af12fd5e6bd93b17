/*
 * Bundles two int matrices with a size; the constructor stores them unchecked.
 */
package com.lib;

public final class MatrixPair {

    public int[][] first;
    public int[][] second;
    public int size;

    public MatrixPair(int[][] a, int[][] b, int n) {
        this.first = a;
        this.second = b;
        this.size = n;
    }
}
