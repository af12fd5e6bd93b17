/*
 * Builds a fixed catalog of named decimal values once, at class initialization, and lets callers
 * look an entry up by its name key. A static initializer turns strings from encodeString or
 * translateString into values and labels, and derives a few values from others with NumericEngine
 * arithmetic. Each value is wrapped in an ElementEntry and added to a ConstantGroup, and the seven
 * groups are appended to the shared groups list in a fixed order. findEntry walks that list group
 * by group and entry by entry, so the order of the addItem and groups.add calls decides which
 * entry wins when two share a key.
 */
package com.lib;

import static com.lib.ElementEntry.encodeString;
import static com.lib.StringCodeTable.translateString;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Declared final so it cannot be subclassed, and every member is static, so an instance would
 * carry no state of its own.
 */
public final class ConstantCatalog
{
    /**
     * Shared, mutable and raw-typed, this list holds the catalog's groups in the order the static
     * block adds them. findEntry casts each element to ConstantGroup, so anything else put here
     * makes later lookups throw ClassCastException. The list must be created before the static
     * block runs, which holds because static initializers execute in textual order.
     */
    public static List groups = new ArrayList();
    
    /**
     * A compile-time constant, so the compiler copies its value into the class files of callers,
     * and reading it does not trigger this class's initialization. Changing it means recompiling
     * every class that reads it.
     */
    public static final String blankText = "";

    /**
     * This value is parsed once and is later stored as an entry of the fifth group. Because field
     * initializers run in textual order, it is already set when the static block reaches that
     * entry. If the decoded string is not a valid decimal, the NumberFormatException aborts class
     * initialization and the class becomes unusable.
     */
    public static final BigDecimal baseValue = new BigDecimal(encodeString(""));

    /**
     * Runs once, when the class is first initialized, and fills groups. Any exception thrown here
     * surfaces as ExceptionInInitializerError on first use, and as NoClassDefFoundError on every
     * use after that. The values derived below must be computed before the entries that store them
     * are built.
     */
    static 
    {
        // This factor is parsed once and reused three times: in the denominator of the reciprocal
        // below, in the product below, and as a stored entry of the first group.
        BigDecimal globalFactor = new BigDecimal(translateString(""));
        // Computes 4 times PI times a parsed value, rounding after each multiplication with
        // DEFAULT_CONTEXT. For instance, a parsed value of 2 gives 4 × π × 2, about 25.13, limited
        // to that context's precision.
        BigDecimal permittivityBase = NumericEngine.FOUR.multiply(NumericEngine.PI, NumericEngine.DEFAULT_CONTEXT).multiply(new BigDecimal(encodeString("")), NumericEngine.DEFAULT_CONTEXT);
        // Computes 1 / permittivityBase / globalFactor², rounding at every step. For example, with
        // permittivityBase 8 and globalFactor 2 this gives 1/8 = 0.125, then 0.125 / 4 = 0.03125.
        // A zero in either divisor throws ArithmeticException and aborts initialization.
        BigDecimal permeabilityConstant = BigDecimal.ONE.divide(permittivityBase, NumericEngine.DEFAULT_CONTEXT).divide(globalFactor.multiply(globalFactor, NumericEngine.DEFAULT_CONTEXT), NumericEngine.DEFAULT_CONTEXT);
        // The product of the two derived inputs, rounded to DEFAULT_CONTEXT. With the same example
        // inputs, 8 × 2 = 16.
        BigDecimal ca = permittivityBase.multiply(globalFactor, NumericEngine.DEFAULT_CONTEXT);
        // Kept in its own variable because it is stored as an entry and is also the input to the
        // next division.
        BigDecimal halfTwoA = new BigDecimal(translateString(""));
        // Divides the parsed value by 2 and then by PI, rounding after each step. For example, an
        // input of 6.2832 gives 3.1416, then about 1.0000.
        BigDecimal e = halfTwoA.divide(NumericEngine.TWO, NumericEngine.DEFAULT_CONTEXT).divide(NumericEngine.PI, NumericEngine.DEFAULT_CONTEXT);
        
        // The first group mixes the values derived above with parsed ones, so it must be built
        // after that arithmetic.
        ConstantGroup constGroup1 = new ConstantGroup(encodeString(""));
        // In each ElementEntry the third argument is the numeric value. The others are strings
        // from the two helpers, or null, and their roles are defined by ElementEntry.
        constGroup1.addItem(new ElementEntry(translateString(""), encodeString(""), ca, translateString("")));
        constGroup1.addItem(new ElementEntry(encodeString(""), translateString(""), permeabilityConstant, encodeString("")));
        constGroup1.addItem(new ElementEntry(translateString(""), encodeString(""), permittivityBase, translateString("")));
        constGroup1.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup1.addItem(new ElementEntry(encodeString(""), translateString(""), halfTwoA, encodeString("")));
        constGroup1.addItem(new ElementEntry(translateString(""), encodeString(""), e, translateString("")));
        constGroup1.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup1.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup1.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup1.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        // Stores the same BigDecimal instance that was used in the derivations above. BigDecimal
        // is immutable, so sharing it cannot change either use.
        constGroup1.addItem(new ElementEntry(encodeString(""), translateString(""), globalFactor, encodeString("")));
        // Uses the long constructor, so the stored value is exactly 42 with scale 0. The second
        // and fourth arguments are null here, so ElementEntry must accept null in those positions.
        constGroup1.addItem(new ElementEntry(translateString(""), null, new BigDecimal(42), null));
        // Appending this group first means findEntry checks its entries before those of every
        // later group.
        groups.add(constGroup1);
        
        // The second group holds only parsed values. Each BigDecimal(String) call throws
        // NumberFormatException on text that is not a decimal, and that would stop the whole
        // catalog from loading.
        ConstantGroup consGroup2 = new ConstantGroup(encodeString(""));
        consGroup2.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup2.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup2.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup2.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup2.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup2.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup2.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        groups.add(consGroup2);
        
        // The largest group. Several of its entries pass null as the fourth argument, while others
        // pass a translated or encoded string.
        ConstantGroup constGroup3 = new ConstantGroup(translateString(""));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        // The fourth argument is null here, as it is in several entries of this group.
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), null));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), null));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), null));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), null));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), null));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), null));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), null));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), null));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup3.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), null));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup3.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), null));
        groups.add(constGroup3);
        
        // In the fourth group one entry passes an extra fifth argument, which selects a different
        // ElementEntry constructor.
        ConstantGroup constGroup4 = new ConstantGroup(encodeString(""));
        constGroup4.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        // The only five-argument ElementEntry in the catalog. The extra string goes to the
        // overloaded constructor, which decides what it means.
        constGroup4.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString(""), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), null));
        constGroup4.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), null));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup4.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        groups.add(constGroup4);
        
        // The fifth group stores baseValue among its parsed entries.
        ConstantGroup constGroup5 = new ConstantGroup(encodeString(""));
        constGroup5.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup5.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup5.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        constGroup5.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        // Reuses the static baseValue instance instead of parsing a new one, so this entry holds
        // the same object callers see through ConstantCatalog.baseValue.
        constGroup5.addItem(new ElementEntry(translateString(""), encodeString(""), baseValue, translateString("")));
        constGroup5.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        constGroup5.addItem(new ElementEntry(encodeString(""), translateString(""), new BigDecimal(encodeString("")), translateString("")));
        groups.add(constGroup5);
        
        // The sixth group follows the same pattern as the second: name from translateString, value
        // parsed from translateString output.
        ConstantGroup consGroup6 = new ConstantGroup(encodeString(""));
        consGroup6.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup6.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup6.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup6.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup6.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        consGroup6.addItem(new ElementEntry(translateString(""), encodeString(""), new BigDecimal(translateString("")), encodeString("")));
        groups.add(consGroup6);
        
        // The last group stores NumericEngine's shared constants directly rather than parsing
        // strings. Its entries pass null as the fourth argument throughout, and some also pass
        // null as the second.
        ConstantGroup constGroup7 = new ConstantGroup(translateString(""));
        // The first argument here is a literal instead of helper output, and the value is the same
        // PI instance used in the arithmetic above.
        constGroup7.addItem(new ElementEntry("", encodeString(""), NumericEngine.PI, null));
        constGroup7.addItem(new ElementEntry("", translateString(""), NumericEngine.E_CONST, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_3, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_4, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_5, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_6, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_7, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_8, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_9, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_10, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_11, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_12, null));
        // The second argument is null here, as it is for a few other entries in this group.
        constGroup7.addItem(new ElementEntry(encodeString(""), null, NumericEngine.MATH_CONSTANT_13, null));
        constGroup7.addItem(new ElementEntry(translateString(""), encodeString(""), NumericEngine.MATH_CONSTANT_14, null));
        constGroup7.addItem(new ElementEntry(translateString(""), encodeString(""), NumericEngine.MATH_CONSTANT_15, null));
        constGroup7.addItem(new ElementEntry(translateString(""), encodeString(""), NumericEngine.MATH_CONSTANT_16, null));
        constGroup7.addItem(new ElementEntry(translateString(""), encodeString(""), NumericEngine.MATH_CONSTANT_17, null));
        constGroup7.addItem(new ElementEntry(translateString(""), encodeString(""), NumericEngine.MATH_CONSTANT_18, null));
        constGroup7.addItem(new ElementEntry(translateString(""), encodeString(""), NumericEngine.MATH_CONSTANT_19, null));
        constGroup7.addItem(new ElementEntry(translateString(""), null, NumericEngine.MATH_CONSTANT_20, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), null, NumericEngine.MATH_CONSTANT_21, null));
        constGroup7.addItem(new ElementEntry(translateString(""), encodeString(""), NumericEngine.MATH_CONSTANT_22, null));
        constGroup7.addItem(new ElementEntry(translateString(""), null, NumericEngine.MATH_CONSTANT_23, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_24, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_25, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_26, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_27, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_28, null));
        constGroup7.addItem(new ElementEntry(encodeString(""), translateString(""), NumericEngine.MATH_CONSTANT_29, null));
        // The final groups.add. After this line the list holds seven groups, and it does not
        // change unless outside code modifies the public field.
        groups.add(constGroup7);
    }
    
    /**
     * Like blankText, this is a compile-time constant that callers inline. Because it is declared
     * after the static block, it is not available to the block by simple name, though the block
     * does not use it.
     */
    public static final String emptyText = "";

    /**
     * Returns the first entry whose getNameKey() equals nameKey, or null when no entry matches.
     * Cost grows linearly with the total number of entries, since nothing is indexed.
     */
    public static ElementEntry findEntry(final String nameKey) {
        // Iterates the live static list. If other code adds to groups during the walk, the
        // ArrayList iterator throws ConcurrentModificationException.
        Iterator iterator = ConstantCatalog.groups.iterator();
        while (iterator.hasNext()) {
            // Both the group cast and the unchecked List<ElementEntry> cast rely on groups holding
            // only ConstantGroup objects whose items are ElementEntry instances.
            for (final ElementEntry elementEntry : (List<ElementEntry>) ((ConstantGroup) iterator.next()).getItems()) {
                // The call runs equals on the entry's key, not on the argument, so a null nameKey
                // argument matches nothing. An entry whose getNameKey() returned null would throw
                // NullPointerException here.
                if (elementEntry.getNameKey().equals(nameKey)) {
                    return elementEntry;
                }
            }
        }
        // Reached only after every entry of every group has been checked without a match, so
        // callers must handle the null.
        return null;
    }
}
