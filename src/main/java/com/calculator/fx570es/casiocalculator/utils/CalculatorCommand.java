/*
 * Defines the commands of keys and expression nodes, each with fixed data that the getters read
 * back: a command group, a kind, minimum and maximum argument counts, an operator priority, the
 * character a digit key types, and whether a shifted inverse exists. The overloaded constructors
 * all end in the seven-argument one, which fills unused fields with 0, '\0' or false. The getters
 * only read those fields or test them, and several are plain synonyms of one another. The static
 * aliases are the same objects as the constants they name, so their name() and ordinal() are those
 * of the target; for example, PLUS.name() is "ADD".
 */
package com.calculator.fx570es.casiocalculator.utils;

import com.lib.ButtonKind;
import com.lib.CommandGroup;

/**
 * A command of a key or of an expression node.
 * <p>
 * The order matters: several dispatchers switch on {@link #ordinal()} instead of on the constant
 * (see the comments on the first 151 constants). Names are saved and restored with {@link #name()}.
 */
public enum CalculatorCommand {
    // The declaration order is the ordinal order of the dispatchers: FxCalculatorEngine
    // handleUtility/handleMemoryCommand, CalculatorController2 onCommand/onCommandDone and
    // ExpressionSimplifier dispatchUnary/evaluateList switch on ordinal(). CalculatorEngine
    // updateCommandStates lists the commands in (nearly) this order.
    // 0-35: no command, utility commands, memory.
    NONE(CommandGroup.G, Type.FUNCTION),
    /**
     * Counting from NONE = 0, SHIFT is 1 and eA, the last line of this block, is 35. Adding or
     * removing a constant anywhere above REMAINDER therefore shifts the ordinal of every later
     * constant, and the ordinal-based switches would pick the wrong case.
     */
    SHIFT(CommandGroup.G, Type.FUNCTION),
    la(CommandGroup.G, Type.FUNCTION),
    CLEAR_ALL(CommandGroup.G, Type.FUNCTION),
    CLIPBOARD(CommandGroup.G, Type.FUNCTION),
    COPY(CommandGroup.G, Type.FUNCTION),
    PASTE(CommandGroup.G, Type.FUNCTION),
    CURSOR_LEFT(CommandGroup.G, Type.FUNCTION),
    CURSOR_RIGHT(CommandGroup.G, Type.FUNCTION),
    CURSOR_UP(CommandGroup.G, Type.FUNCTION),
    CURSOR_DOWN(CommandGroup.G, Type.FUNCTION),
    CURSOR_HOME(CommandGroup.G, Type.FUNCTION),
    CURSOR_END(CommandGroup.G, Type.FUNCTION),
    BACKSPACE(CommandGroup.G, Type.FUNCTION),
    DELETE(CommandGroup.G, Type.FUNCTION),
    REFRESH(CommandGroup.G, Type.FUNCTION),
    CLEAR(CommandGroup.G, Type.FUNCTION),
    FORMAT_NORMAL(CommandGroup.G, Type.FUNCTION),
    FORMAT_FIXED(CommandGroup.G, Type.FUNCTION),
    FORMAT_SCIENTIFIC(CommandGroup.G, Type.FUNCTION),
    FORMAT_ENGINEERING(CommandGroup.G, Type.FUNCTION),
    FORMAT_SIGNIFICANT(CommandGroup.G, Type.FUNCTION),
    HISTORY(CommandGroup.G, Type.FUNCTION),
    INSERT_VALUE(CommandGroup.G, Type.FUNCTION),
    /**
     * PERCENT is the only OPERATION among ordinals 0-35. It is a POSTFIX command with exactly one
     * argument, so getSymbol gives "PERCENT" and allowedInArgument is false, while its G-group
     * neighbours give null and true.
     */
    PERCENT(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    EQUALS(CommandGroup.G, Type.FUNCTION),
    EXECUTE_EXACT(CommandGroup.G, Type.FUNCTION),
    SWAP(CommandGroup.G, Type.FUNCTION),
    DROP(CommandGroup.G, Type.FUNCTION),
    COMBINE(CommandGroup.G, Type.FUNCTION),
    /**
     * aa (ordinal 30) through eA (35) are the MODE-type commands of this block; like the FUNCTION
     * ones around them, they take no arguments and have priority 0.
     */
    aa(CommandGroup.G, Type.MODE),
    H(CommandGroup.G, Type.MODE),
    Ca(CommandGroup.G, Type.MODE),
    K(CommandGroup.G, Type.MODE),
    Ja(CommandGroup.G, Type.MODE),
    eA(CommandGroup.G, Type.MODE),
    // 36-45: the digits; the memory commands store or recall the memory of the digit.
    DIGIT_0(CommandGroup.B, '0'),
    DIGIT_1(CommandGroup.B, '1'),
    DIGIT_2(CommandGroup.B, '2'),
    DIGIT_3(CommandGroup.B, '3'),
    DIGIT_4(CommandGroup.B, '4'),
    DIGIT_5(CommandGroup.B, '5'),
    DIGIT_6(CommandGroup.B, '6'),
    DIGIT_7(CommandGroup.B, '7'),
    DIGIT_8(CommandGroup.B, '8'),
    DIGIT_9(CommandGroup.B, '9'),
    // 46-57: number editing, brackets, the operators of a sequence.
    DECIMAL_POINT(CommandGroup.B, Type.EDIT),
    EXPONENT(CommandGroup.B, Type.EDIT),
    FORMAT(CommandGroup.B, Type.EDIT),
    /**
     * NEGATE records one argument but is EDIT-type, so getSymbol still gives null and
     * allowedInArgument is true; argument counts alone don't make a command part of a written
     * expression.
     */
    NEGATE(CommandGroup.B, Type.EDIT, 1, 1),
    OPEN_PAREN(CommandGroup.G, Type.EDIT),
    CLOSE_PAREN(CommandGroup.G, Type.EDIT),
    /**
     * The five-argument form sets the priority: IMPLICIT_MULTIPLY 4; DIVIDE, MULTIPLY and MOD 3;
     * SUBTRACT and ADD 2; and further down, COORDINATES 3 and the six bitwise operators 1. Every
     * other command keeps 0. Being PREFIX, these give their bare name from getSymbol, e.g.
     * "DIVIDE".
     */
    DIVIDE(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 3),
    MULTIPLY(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 3),
    SUBTRACT(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 2),
    ADD(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 2),
    MOD(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 3),
    IMPLICIT_MULTIPLY(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 4),
    // 58-82: functions and constants (dispatchUnary: 58-61, 65, 66, 69, 70, 73-76, 80-82).
    SQUARE(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    CUBE(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    SQUARE_ROOT(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    CUBE_ROOT(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    /**
     * POWER and ROOT are in the OPERATOR group, so getSymbol gives "POWER" with no parenthesis
     * although they take two arguments; ROOT_REVERSED, in the FUNCTION group, gives
     * "ROOT_REVERSED(".
     */
    POWER(CommandGroup.OPERATOR, Type.OPERATION, 2, 2),
    ROOT(CommandGroup.OPERATOR, Type.OPERATION, 2, 2),
    ROOT_REVERSED(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    LN(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    LOG(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    LOG_BASE(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    LOGARITHM_REVERSED(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    EXP(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    POWER_OF_TEN(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    /**
     * IMAGINARY_UNIT, like PI, EULER and RANDOM below, is a FUNCTION-group operation with maxArgs
     * 0, so getSymbol leaves out the parenthesis and returns only the name.
     */
    IMAGINARY_UNIT(CommandGroup.FUNCTION, Type.OPERATION),
    COORDINATES(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 3),
    /**
     * a, l, Da and Sa are ordinals 73-76, the middle run of the dispatchUnary list; each takes
     * exactly one argument and gets its name plus "(" from getSymbol.
     */
    a(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    l(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    Da(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    Sa(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    PI(CommandGroup.FUNCTION, Type.OPERATION),
    EULER(CommandGroup.FUNCTION, Type.OPERATION),
    RANDOM(CommandGroup.FUNCTION, Type.OPERATION),
    RECIPROCAL(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    FLOOR(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    ABS(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    // 83-94: CalculatorController2 onCommandDone (83-86) and the angle commands.
    Xa(CommandGroup.G, Type.MODE),
    ZC(CommandGroup.G, Type.MODE),
    MIXED_FRACTION(CommandGroup.OPERATOR, Type.MODE, 3, 3),
    FRACTION(CommandGroup.OPERATOR, Type.MODE, 2, 2),
    DRG(CommandGroup.G, Type.FUNCTION),
    DEGREES(CommandGroup.G, Type.FUNCTION),
    RADIANS(CommandGroup.G, Type.FUNCTION),
    GRADIANS(CommandGroup.G, Type.FUNCTION),
    /**
     * DRG_CONVERT and the three TO_ commands are OPERATION-type in group G, so allowedInArgument
     * is false and getSymbol gives the bare name, e.g. "TO_DEGREES", because only the FUNCTION
     * group adds "(".
     */
    DRG_CONVERT(CommandGroup.G, Type.OPERATION, 1, 1),
    TO_DEGREES(CommandGroup.G, Type.OPERATION, 1, 1),
    TO_RADIANS(CommandGroup.G, Type.OPERATION, 1, 1),
    TO_GRADIANS(CommandGroup.G, Type.OPERATION, 1, 1),
    // 95-123: angle conversions, trigonometric functions (evaluateList: 106, 117, 118).
    DEGREES_TO_RADIANS(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    DEGREES_TO_GRADIANS(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    RADIANS_TO_DEGREES(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    RADIANS_TO_GRADIANS(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    GRADIANS_TO_DEGREES(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    GRADIANS_TO_RADIANS(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    /**
     * The boolean constructor sets inverse: SIN, COS, TAN, SINH, COSH and TANH are the only six
     * commands with hasInverse true, while the arc and area functions keep false.
     */
    SIN(CommandGroup.FUNCTION, Type.OPERATION, 1, 1, true),
    COS(CommandGroup.FUNCTION, Type.OPERATION, 1, 1, true),
    TAN(CommandGroup.FUNCTION, Type.OPERATION, 1, 1, true),
    ARCSIN(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    ARCCOS(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    /**
     * ARCTAN is ordinal 106 and takes one or two arguments, so isVariadic is true. Together with
     * SUMMATION (117) and PRODUCT (118), it is one of only three commands whose maximum exceeds
     * the minimum, and these are the three evaluateList ordinals.
     */
    ARCTAN(CommandGroup.FUNCTION, Type.OPERATION, 1, 2),
    /**
     * CLEAR_INPUT, a G-group FUNCTION at ordinal 107, sits among the trigonometric operations;
     * moving it would renumber SINH (108) through VARIABLE (123).
     */
    CLEAR_INPUT(CommandGroup.G, Type.FUNCTION),
    SINH(CommandGroup.FUNCTION, Type.OPERATION, 1, 1, true),
    COSH(CommandGroup.FUNCTION, Type.OPERATION, 1, 1, true),
    TANH(CommandGroup.FUNCTION, Type.OPERATION, 1, 1, true),
    ARSINH(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    ARCOSH(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    ARTANH(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    FACTORIAL(CommandGroup.POSTFIX, Type.OPERATION, 1, 1),
    COMBINATION(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    PERMUTATION(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    /**
     * SUMMATION and PRODUCT take at least one argument and up to Integer.MAX_VALUE, which marks an
     * open-ended list; getSymbol gives "SUMMATION(" and "PRODUCT(".
     */
    SUMMATION(CommandGroup.FUNCTION, Type.OPERATION, 1, Integer.MAX_VALUE),
    PRODUCT(CommandGroup.FUNCTION, Type.OPERATION, 1, Integer.MAX_VALUE),
    ANSWER(CommandGroup.FUNCTION, Type.OPERATION),
    PA(CommandGroup.FUNCTION, Type.OPERATION),
    /**
     * DERIVATIVE needs exactly three arguments and INTEGRAL exactly four; since the minimum equals
     * the maximum, isVariadic is false and none of them may be left out.
     */
    DERIVATIVE(CommandGroup.FUNCTION, Type.OPERATION, 3, 3),
    INTEGRAL(CommandGroup.FUNCTION, Type.OPERATION, 4, 4),
    VARIABLE(CommandGroup.FUNCTION, Type.OPERATION),
    // 124-150: number bases, hex digits and the base-n operations (dispatchUnary: 140-145).
    BIN(CommandGroup.G, Type.MODE),
    OCT(CommandGroup.G, Type.MODE),
    DEC(CommandGroup.G, Type.MODE),
    HEX(CommandGroup.G, Type.MODE),
    /**
     * DIGIT_A to DIGIT_F are ordinals 128-133 and type 'A' to 'F'. With DIGIT_0 to DIGIT_9, they
     * are the 16 commands that have a non-zero keyChar and a WIDE button kind.
     */
    DIGIT_A(CommandGroup.B, 'A'),
    DIGIT_B(CommandGroup.B, 'B'),
    DIGIT_C(CommandGroup.B, 'C'),
    DIGIT_D(CommandGroup.B, 'D'),
    DIGIT_E(CommandGroup.B, 'E'),
    DIGIT_F(CommandGroup.B, 'F'),
    BITWISE_AND(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 1),
    BITWISE_OR(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 1),
    BITWISE_XOR(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 1),
    BITWISE_XNOR(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 1),
    BITWISE_NAND(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 1),
    BITWISE_NOR(CommandGroup.PREFIX, Type.OPERATION, 2, 2, 1),
    /**
     * Dd, oa, ob, da, w and yB are ordinals 140-145, the dispatchUnary range of this block; each
     * is a FUNCTION with exactly one argument.
     */
    Dd(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    oa(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    ob(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    da(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    w(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    yB(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    MINIMUM(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    MAXIMUM(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    MODULO(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    GCD(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    REMAINDER(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    // The following names are used by the files but could not be tied to any of the commands above
    // (no engine enables or dispatches them).
    MEMORY_ALT(CommandGroup.G, Type.MODE),
    /**
     * STATUS is ordinal 152, after MEMORY_ALT at 151. Every constant from here down lies past the
     * listed ordinal ranges, so constants added at the end, after KEY_Y, keep ordinals 0-150 as
     * they are.
     */
    STATUS(CommandGroup.G, Type.FUNCTION),
    SETTING(CommandGroup.G, Type.FUNCTION),
    ROW(CommandGroup.G, Type.FUNCTION),
    COMMA(CommandGroup.B, Type.EDIT),
    MARKER(CommandGroup.FUNCTION, Type.OPERATION),
    LINEAR_FORM(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    PERIODIC_FUNCTION(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    POLAR(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    RECTANGULAR(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    RANDOM_INT(CommandGroup.FUNCTION, Type.OPERATION),
    INTEGER_QUOTIENT(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    RANDOM_BETWEEN(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    MOD_COMMAND(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    LABELED_FRACTION(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    TEXT_FRACTION(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    SYMBOL_FRACTION(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    ALT_SYMBOL_FRACTION(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    MARKED_TEXT_FRACTION(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    PAIR(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    STACKED_PAIR(CommandGroup.FUNCTION, Type.OPERATION, 2, 2),
    FRAMED(CommandGroup.FUNCTION, Type.OPERATION, 1, 1),
    /**
     * VARIABLE_A to VARIABLE_Y take no arguments, so getSymbol gives only their names.
     */
    VARIABLE_A(CommandGroup.FUNCTION, Type.OPERATION),
    VARIABLE_B(CommandGroup.FUNCTION, Type.OPERATION),
    VARIABLE_C(CommandGroup.FUNCTION, Type.OPERATION),
    VARIABLE_D(CommandGroup.FUNCTION, Type.OPERATION),
    VARIABLE_X(CommandGroup.FUNCTION, Type.OPERATION),
    VARIABLE_Y(CommandGroup.FUNCTION, Type.OPERATION),
    // Keyboard shortcuts of CommandTable whose command does not follow from the code.
    ENTER_ALTERNATE(CommandGroup.G, Type.FUNCTION),
    ALT_2(CommandGroup.G, Type.FUNCTION),
    ALT_3(CommandGroup.G, Type.FUNCTION),
    ALT_A(CommandGroup.G, Type.FUNCTION),
    ALT_C(CommandGroup.G, Type.FUNCTION),
    ALT_E(CommandGroup.G, Type.FUNCTION),
    ALT_ENTER(CommandGroup.G, Type.FUNCTION),
    ALT_F(CommandGroup.G, Type.FUNCTION),
    ALT_G(CommandGroup.G, Type.FUNCTION),
    ALT_H(CommandGroup.G, Type.FUNCTION),
    ALT_I(CommandGroup.G, Type.FUNCTION),
    ALT_L(CommandGroup.G, Type.FUNCTION),
    ALT_L_ALTERNATE(CommandGroup.G, Type.FUNCTION),
    ALT_M(CommandGroup.G, Type.FUNCTION),
    ALT_O(CommandGroup.G, Type.FUNCTION),
    ALT_P(CommandGroup.G, Type.FUNCTION),
    ALT_X(CommandGroup.G, Type.FUNCTION),
    ALT_Y(CommandGroup.G, Type.FUNCTION),
    ALT_Y_ALTERNATE(CommandGroup.G, Type.FUNCTION),
    CTRL_2(CommandGroup.G, Type.FUNCTION),
    CTRL_3(CommandGroup.G, Type.FUNCTION),
    CTRL_A(CommandGroup.G, Type.FUNCTION),
    CTRL_ALT_B(CommandGroup.G, Type.FUNCTION),
    CTRL_ALT_D(CommandGroup.G, Type.FUNCTION),
    CTRL_ALT_E(CommandGroup.G, Type.FUNCTION),
    CTRL_ALT_H(CommandGroup.G, Type.FUNCTION),
    CTRL_ALT_M(CommandGroup.G, Type.FUNCTION),
    CTRL_ALT_O(CommandGroup.G, Type.FUNCTION),
    CTRL_C(CommandGroup.G, Type.FUNCTION),
    CTRL_D(CommandGroup.G, Type.FUNCTION),
    CTRL_E(CommandGroup.G, Type.FUNCTION),
    CTRL_F(CommandGroup.G, Type.FUNCTION),
    CTRL_FORWARD_DELETE(CommandGroup.G, Type.FUNCTION),
    CTRL_G(CommandGroup.G, Type.FUNCTION),
    CTRL_H(CommandGroup.G, Type.FUNCTION),
    CTRL_I(CommandGroup.G, Type.FUNCTION),
    CTRL_L(CommandGroup.G, Type.FUNCTION),
    CTRL_L_ALTERNATE(CommandGroup.G, Type.FUNCTION),
    CTRL_M(CommandGroup.G, Type.FUNCTION),
    CTRL_N(CommandGroup.G, Type.FUNCTION),
    CTRL_O(CommandGroup.G, Type.FUNCTION),
    CTRL_R(CommandGroup.G, Type.FUNCTION),
    CTRL_S(CommandGroup.G, Type.FUNCTION),
    CTRL_SHIFT_C(CommandGroup.G, Type.FUNCTION),
    CTRL_SHIFT_S(CommandGroup.G, Type.FUNCTION),
    CTRL_SHIFT_T(CommandGroup.G, Type.FUNCTION),
    CTRL_T(CommandGroup.G, Type.FUNCTION),
    CTRL_U(CommandGroup.G, Type.FUNCTION),
    CTRL_W(CommandGroup.G, Type.FUNCTION),
    CTRL_X(CommandGroup.G, Type.FUNCTION),
    CTRL_Y(CommandGroup.G, Type.FUNCTION),
    KEY_D(CommandGroup.G, Type.FUNCTION),
    KEY_E(CommandGroup.G, Type.FUNCTION),
    KEY_F(CommandGroup.G, Type.FUNCTION),
    KEY_H(CommandGroup.G, Type.FUNCTION),
    KEY_I(CommandGroup.G, Type.FUNCTION),
    KEY_L(CommandGroup.G, Type.FUNCTION),
    KEY_L_ALTERNATE(CommandGroup.G, Type.FUNCTION),
    KEY_M(CommandGroup.G, Type.FUNCTION),
    KEY_N(CommandGroup.G, Type.FUNCTION),
    KEY_O(CommandGroup.G, Type.FUNCTION),
    KEY_R(CommandGroup.G, Type.FUNCTION),
    KEY_S(CommandGroup.G, Type.FUNCTION),
    KEY_U(CommandGroup.G, Type.FUNCTION),
    KEY_X(CommandGroup.G, Type.FUNCTION),
    /**
     * Restoring a saved name needs a declared constant. valueOf("KEY_Y") finds this one, but
     * valueOf with an alias name such as "PLUS" throws IllegalArgumentException, because aliases
     * are fields and not constants.
     */
    KEY_Y(CommandGroup.G, Type.FUNCTION);

    /** Other names the code gives these constants. */
    public static final CalculatorCommand A = COSH, AC = LOGARITHM_REVERSED, ACOS = ARCCOS, ALPHA = REFRESH, AND =
            BITWISE_AND, ASIN = ARCSIN, ATAN = ARCTAN, Aa = LN, B = HEX, BA = INSERT_VALUE, Ba = DIGIT_C, C =
            PERCENT, CHAIN = IMPLICIT_MULTIPLY, CLOSE_PARENTHESIS = CLOSE_PAREN, CONSTANT = VARIABLE, D = EXPONENT,
            DELETE_BACKWARD = BACKSPACE, DELETE_FORWARD = DELETE, DERIVE = SIN, E = FORMAT_ENGINEERING, END = NONE,
            ENTER = EQUALS, EQUATION = DERIVATIVE, EVALUATE = NONE, Ea = DIGIT_8, Ec = ARCCOS, F = RADIANS,
            FIXED_ROOT = CUBE_ROOT, Fa = DIGIT_2, Fd = CLOSE_PAREN, G = FORMAT_SCIENTIFIC, GC = DIGIT_1, Ga = MOD,
            Gc = MINIMUM, HEX_A = DIGIT_A, HEX_B = DIGIT_B, HEX_C = DIGIT_C, HEX_D = DIGIT_D, HEX_E = DIGIT_E, HEX_F
            = DIGIT_F, Ha = FRACTION, I = RANDOM, INPUT = NONE, INTEGRATE = TAN, Ia = BITWISE_AND, J = COORDINATES,
            JA = BITWISE_OR, KA = ADD, KB = DIGIT_9, Ka = CLEAR_INPUT, Kb = GRADIANS_TO_DEGREES, L = DIGIT_7, LA =
            DIGIT_F, LC = CLEAR_ALL, La = CLIPBOARD, Ld = ROOT_REVERSED, M = CUBE, MC = INTEGRAL, MEMORY = CLEAR,
            MINUS = SUBTRACT, MODE = DRG, MODE_ALT = DRG_CONVERT, MOD_FUNCTION = MOD, Ma = BIN, Md =
            DEGREES_TO_RADIANS, N = IMAGINARY_UNIT, NEGATIVE = NEGATE, NO_OPERATION = NONE, NTH_ROOT = ROOT, Na =
            LOG, Nd = DIGIT_D, O = DECIMAL_POINT, OPEN_PARENTHESIS = OPEN_PAREN, OR = BITWISE_OR, Oa = DIGIT_B, P =
            RADIANS_TO_GRADIANS, PLUS = ADD, Pa = BITWISE_NOR, Pb = MAXIMUM, Q = SINH, QUAD = INTEGRAL, Qa = FORMAT,
            R = SQUARE, RA = DRG_CONVERT, S = PI, SEPARATOR = IMPLICIT_MULTIPLY, SET_DEGREE = DEGREES, SET_GRADIAN =
            GRADIANS, SET_RADIAN = RADIANS, SOLVE = COS, SYMBOL = VARIABLE, Sb = SHIFT, Sc = POWER_OF_TEN, T =
            DIGIT_E, TB = NONE, TOGGLE_BASE = NONE, TO_DEGREE = TO_DEGREES, TO_GRADIAN = TO_GRADIANS, TO_RADIAN =
            TO_RADIANS, TRIPLE = MIXED_FRACTION, Ta = CLEAR, U = TO_GRADIANS, UA = EQUALS, Ua = DEGREES, V =
            LOG_BASE, Va = DIGIT_3, W = COMBINATION, Wa = PRODUCT, X = REMAINDER, XOR = BITWISE_XOR, Xc =
            BITWISE_NAND, Y = COMBINE, Yb = SUBTRACT, Yc = ANSWER, Z = EXECUTE_EXACT, Za = COPY, Zc = BITWISE_XOR,
            aA = VARIABLE, ac = ARCOSH, b = DROP, bB = EULER, ba = FORMAT_NORMAL, c = FORMAT_FIXED, ca = TANH, d =
            CURSOR_RIGHT, dC = ROOT, e = CUBE_ROOT, ea = HISTORY, f = RADIANS_TO_DEGREES, fA = RECIPROCAL, fa = TAN,
            g = DIGIT_6, ga = ARSINH, h = SUMMATION, ha = GRADIANS, i = BITWISE_XNOR, iB = OPEN_PAREN, ia = DEC, j =
            CURSOR_END, ja = PERMUTATION, k = EXP, ka = NEGATE, lB = CURSOR_LEFT, lC = DERIVATIVE, lc =
            IMPLICIT_MULTIPLY, ma = TO_RADIANS, mc = SQUARE_ROOT, n = DIGIT_5, nC = OCT, na = ABS, nd = MODULO, o =
            DIGIT_4, oC = PASTE, p = FACTORIAL, pa = DEGREES_TO_GRADIANS, pd = FORMAT_SIGNIFICANT, q = BACKSPACE, qa
            = COS, r = ARTANH, ra = FLOOR, s = CURSOR_UP, sa = GRADIANS_TO_RADIANS, t = CURSOR_DOWN, ta = DIGIT_0, u
            = REFRESH, uA = GCD, ua = DRG, uc = TO_DEGREES, v = CURSOR_HOME, va = DELETE, wC = ARCSIN, wa = DIGIT_A,
            x = ARCTAN, xb = POWER, y = MIXED_FRACTION, ya = SIN, yb = SWAP, z = DIVIDE, za = MULTIPLY;

    /** Kind of command, as CalculatorController2 dispatches it. */
    public enum Type {
        FUNCTION,
        DIGIT,
        EDIT,
        OPERATION,
        MODE
    }

    /**
     * getSymbol tests this against CommandGroup.FUNCTION to decide whether a "(" follows the name.
     */
    private final CommandGroup group;
    private final Type type;
    private final int minArgs;
    /**
     * A maxArgs above minArgs makes isVariadic true; Integer.MAX_VALUE marks an open list.
     */
    private final int maxArgs;
    private final int priority;
    private final char keyChar;
    private final boolean inverse;

    /**
     * Defaults for commands given only a group and a type: no arguments, priority 0, no key
     * character and no inverse.
     */
    CalculatorCommand(CommandGroup group, Type type) {
        this(group, type, 0, 0, 0, '\0', false);
    }

    /**
     * Digit constructor: always Type.DIGIT, with the typed character and every other field at its
     * default.
     */
    CalculatorCommand(CommandGroup group, char keyChar) {
        this(group, Type.DIGIT, 0, 0, 0, keyChar, false);
    }

    CalculatorCommand(CommandGroup group, Type type, int minArgs, int maxArgs) {
        this(group, type, minArgs, maxArgs, 0, '\0', false);
    }

    /**
     * Only PREFIX operators are built with a priority, so only they return a non-zero getPriority.
     */
    CalculatorCommand(CommandGroup group, Type type, int minArgs, int maxArgs, int priority) {
        this(group, type, minArgs, maxArgs, priority, '\0', false);
    }

    /**
     * A true or false literal selects this overload rather than the int-priority one, so the
     * trigonometric commands keep priority 0.
     */
    CalculatorCommand(CommandGroup group, Type type, int minArgs, int maxArgs, boolean inverse) {
        this(group, type, minArgs, maxArgs, 0, '\0', inverse);
    }

    /**
     * Every other constructor ends here. The fields are final, so a command's data never changes
     * after the enum is loaded.
     */
    CalculatorCommand(CommandGroup group, Type type, int minArgs, int maxArgs, int priority, char keyChar, boolean inverse) {
        this.group = group;
        this.type = type;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.priority = priority;
        this.keyChar = keyChar;
        this.inverse = inverse;
    }

    public CommandGroup getGroup() {
        return group;
    }

    public Type getType() {
        return type;
    }

    /** Number of arguments the command needs. */
    public int getArgCount() {
        // Returns minArgs, not maxArgs: ARCTAN gives 1 although it takes up to 2, and SUMMATION
        // gives 1.
        return minArgs;
    }

    public int getMinArgs() {
        return minArgs;
    }

    public int getMinArguments() {
        return minArgs;
    }

    public int getRequiredArgumentCount() {
        return minArgs;
    }

    public int getArgumentCount() {
        return minArgs;
    }

    /** Number of arguments the command can take; Integer.MAX_VALUE for a list. */
    public int getMaxArgCount() {
        // For INTEGRAL this is 4, equal to getArgCount; for PRODUCT it is Integer.MAX_VALUE.
        return maxArgs;
    }

    public int getMaxArgs() {
        return maxArgs;
    }

    public int getMaxArguments() {
        return maxArgs;
    }

    /** True when arguments after the needed ones may be left out. */
    public boolean isVariadic() {
        // Compares the two counts: ARCTAN (1, 2) gives true, DERIVATIVE (3, 3) false and NONE (0,
        // 0) false.
        return maxArgs > minArgs;
    }

    public boolean hasVariableArgs() {
        return isVariadic();
    }

    public boolean hasOptionalLastArg() {
        return isVariadic();
    }

    public boolean hasOptionalLastArgument() {
        return isVariadic();
    }

    public boolean hasOptionalArguments() {
        return isVariadic();
    }

    /** A row of this command keeps its trailing empty argument hidden until it is edited. */
    public boolean isEditable() {
        // Same test as isVariadic, so only ARCTAN, SUMMATION and PRODUCT answer true.
        return isVariadic();
    }

    /** Priority of an operator between two operands; 0 for anything else. */
    public int getPriority() {
        // For example, IMPLICIT_MULTIPLY gives 4, MULTIPLY 3, ADD 2, BITWISE_AND 1 and SIN 0.
        return priority;
    }

    public int getPrecedence() {
        return priority;
    }

    public int getLevel() {
        return priority;
    }

    /** The character a digit command types; '\0' for other commands. */
    public char getKeyChar() {
        return keyChar;
    }

    public char getCode() {
        return keyChar;
    }

    /** True for the functions that have a shifted (inverse) form. */
    public boolean hasInverse() {
        return inverse;
    }

    /** Editing and utility commands may be used inside a function argument; operations may not. */
    public boolean allowedInArgument() {
        // Tests only the type: MIXED_FRACTION, which is MODE-type, is allowed although it has
        // arguments, while DRG_CONVERT, an OPERATION in group G, is not.
        return type != Type.OPERATION;
    }

    public ButtonKind getButtonKind() {
        // Non-digit commands get null, so a caller must handle null before using the button kind.
        return type == Type.DIGIT ? ButtonKind.WIDE : null;
    }

    /**
     * Text of the command in a written expression: the name, followed by an opening parenthesis for
     * a function that takes its arguments in parentheses; null for commands that are not part of an
     * expression.
     */
    public String getSymbol() {
        // Digits, edits, modes and utility functions have no written form.
        if (type != Type.OPERATION) {
            return null;
        }
        boolean call = group == CommandGroup.FUNCTION;
        // For example, SIN gives "SIN(", PI (no arguments) gives "PI" and ADD (PREFIX) gives
        // "ADD". name() is that of the declared constant, so the alias ACOS gives "ARCCOS(" and
        // PLUS gives "ADD".
        return call && maxArgs > 0 ? name() + "(" : name();
    }
}
