package com.lib;

import java.math.BigDecimal;

public final class SignEvaluator extends ComparisonOperation {


	/**
	 *
	 * Classifies by the sign of {@code c} and of the combination of {@code 4ac} and {@code b*b}.
	 *
	 * @param ctx Evaluation context.
	 * @param expected Not used.
	 * @param request Row holding the coefficients.
	 * @return Case index from 0 to 3.
	 */
	@Override
	public int compare( ExpressionSimplifier ctx, Expression expected, DataRow request ) {
		Expression a = request.findByName( "" ).value;
		Expression b = request.findByName( TouchState.decodeString( "" ) ).value;
		Expression c = request.findByName( DigitBuffer.xorDecode( (Object) "" ) ).value;

		BigDecimal cValue = CommandFactory.toDecimalRatio( c );

		int aSign = cValue.signum();

		Expression four = CommandFactory.fromDecimal( NumericEngine.FOUR );
		Expression multi = ctx.multiplySimplified( four, a );
		multi = ctx.multiplySimplified( multi, c );
		Expression bSquared = ctx.multiplySimplified( b, b );
		Expression disc = ctx.evaluateStrict( multi, bSquared );
		BigDecimal discValue = CommandFactory.toDecimalRatio( disc );
		int discSign = discValue.signum();

		return
			aSign == 1
				?
					0
				:
					aSign == 0
						?
							1
						:
							aSign == -1 && discSign == -1
								?
									2
								:
									3
		;

	}
}
