/*
 * Pairs an expression with a codec and an int position; value and position can be changed later,
 * while token cannot.
 */
package com.lib;

public final class MatchResult {
    public Expression value;
    public final ExpressionCodec token;
    public int position;

    public MatchResult(ExpressionCodec codec, Expression expression, int n) {
        this.token = codec;
        this.value = expression;
        this.position = n;
    }
}
