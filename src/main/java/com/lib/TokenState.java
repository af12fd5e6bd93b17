package com.lib;

import com.calculator.fx570es.casiocalculator.math.ClipboardConversions$TokenType;

/**
 *
 * Keeps state needed for tokenizing.
 */
public final class TokenState {


	/** Type of the current token. */
	public ClipboardConversions$TokenType tokenType;

	/** Text of the current token. */
	public String text;

	/** Position counter of the current token. */
	public int index;

	/** Flag kept together with the token state. */
	public boolean highPrecision;

	/** Tokenizer owning this state. */
	public final ExpressionCodec tokenizer;


	/**
	 *
	 * Creates an empty tokenization state.
	 *
	 * @param tokenizer Owning tokenizer.
	 */
	private TokenState( ExpressionCodec tokenizer ) {
		this.tokenizer = tokenizer;
	}


	/**
	 *
	 * Creates an empty tokenization state.
	 *
	 * @param tokenizer Owning tokenizer.
	 * @param tag Access tag, not used.
	 */
	public TokenState( ExpressionCodec tokenizer, AccessTag tag ) {
		this( tokenizer );
	}


}
