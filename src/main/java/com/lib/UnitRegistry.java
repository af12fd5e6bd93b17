/*
 * Builds a fixed catalogue of unit-conversion categories once, when the class is initialised, and
 * answers lookups against it. Each EventGroup collects CalculatorItem entries that pair two
 * strings from BuildInfo.decodeString and StringDecoder.decode with a BigDecimal factor. Some
 * entries also carry an offset, two booleans and a NumberDisplayMode. The static block fills the
 * shared categories list in a set order and keeps a few items in public static final fields for
 * direct use. Derived factors reuse earlier locals such as foot, inch, mile and pound, so those
 * declarations must stay above their uses. The three methods only read the list, scanning it
 * linearly by item key.
 */
package com.lib;

import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UnitRegistry {
    /**
     * Holds every EventGroup in the order the static block adds them. findCategoryIndex returns a
     * position in this list, so inserting, removing or reordering a category shifts the index of
     * every category after it.
     */
    public static List categories;
    /**
     * Each static final item field is assigned exactly once in the static block before being added
     * to its group, as Java's definite-assignment rule requires. The field and the group share the
     * same instance, so findUnit returns the very object stored here.
     */
    public static final CalculatorItem gram;
    public static final CalculatorItem kilogram;
    public static final CalculatorItem hour;
    public static final CalculatorItem kilometerPerHour;
    public static final CalculatorItem meterPerSecond;
    public static final CalculatorItem milePerHour;
    public static final CalculatorItem joule;
    public static final CalculatorItem calorie;
    public static final CalculatorItem celsius;
    public static final CalculatorItem fahrenheit;
    public static final CalculatorItem rankine;
    public static final CalculatorItem reaumur;

    static {
        // The locals hold the category being filled. group is reused for each new category, so
        // each one must be passed to categories.add before the variable is reassigned, or that
        // category is lost.
        EventGroup lengthGroup;
        EventGroup group;
        // BigDecimal.valueOf(double) goes through Double.toString, so this yields exactly 0.3048
        // rather than the long binary expansion that new BigDecimal(0.3048) would give. The same
        // holds for every valueOf(double) literal in this block.
        BigDecimal foot = BigDecimal.valueOf(0.3048);
        BigDecimal inch = BigDecimal.valueOf(0.0254);
        BigDecimal mile = BigDecimal.valueOf(1609.344);
        BigDecimal nauticalMile = BigDecimal.valueOf(1852L);
        // new BigDecimal(String) throws NumberFormatException if the text is not a valid decimal.
        // Inside a static initialiser, that surfaces as ExceptionInInitializerError, and later
        // uses of the class then fail with NoClassDefFoundError. Every parsed value in this block
        // carries the same risk.
        BigDecimal astronomicalUnit = new BigDecimal(BuildInfo.decodeString(""));
        // 648000 divided by NumericEngine.PI is about 206264.806, which is then multiplied by the
        // parsed astronomicalUnit. Both steps round under NumericEngine.DEFAULT_CONTEXT because
        // the quotient by PI does not terminate.
        BigDecimal parsec = BigDecimal.valueOf(648000L).divide(NumericEngine.PI, NumericEngine.DEFAULT_CONTEXT).multiply(astronomicalUnit, NumericEngine.DEFAULT_CONTEXT);
        // The order of the add calls below fixes the index of each category: length 0, area 1,
        // volume 2, mass 3, time 4, speed 5, the unlabelled group after speed 6, force 7, pressure
        // 8, energy 9, power 10, temperature 11, fuel 12, data 13.
        categories = new ArrayList();
        // Length, in metres
        lengthGroup = new EventGroup(StringDecoder.decode(""));
        // Each length factor is the number of metres in one unit. The list runs from 1.0E-9 up
        // through 1000, then the non-metric entries follow.
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-9)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-6)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-3)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.01)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.1)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.ONE));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1000L)));
        // 2.54E-5 equals the inch value 0.0254 divided by 1000.
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(2.54E-5)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), inch));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), foot));
        // 0.9144 is three times the foot value 0.3048.
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.9144)));
        // 20.1168 is 22 × 0.9144. The next entry, 201.168, is ten times this.
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(20.1168)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(201.168)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), mile));
        // 1.8288 is 6 × 0.3048.
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.8288)));
        // 185.2 is the nauticalMile value 1852 divided by 10.
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(185.2)));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), nauticalMile));
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), astronomicalUnit));
        // This value is parsed inline, so a malformed string stops class initialisation just as it
        // does for astronomicalUnit.
        lengthGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), new BigDecimal(BuildInfo.decodeString(""))));
        lengthGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), parsec));
        categories.add(lengthGroup);
        // Area, in square metres
        group = new EventGroup(StringDecoder.decode(""));
        // Area factors are square metres per unit. 1.0E-6 is 0.001² and 1.0E-4 is 0.01².
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-6)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-4)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), "", BigDecimal.valueOf(100L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(10000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000000L)));
        // 6.4516E-4 is 0.0254², the square of the inch value above.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(6.4516E-4)));
        // 0.09290304 is 0.3048², and the next entry, 0.83612736, is 0.9144².
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(0.09290304)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(0.83612736)));
        // 4046.8564224 is 4840 × 0.83612736.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(4046.8564224)));
        // 2589988.110336 is 1609.344², the square of the mile value.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(2589988.110336)));
        categories.add(group);

        // imperialGallon and usGallon are in litres and are reused by the volume and fuel groups,
        // so changing either one moves every factor derived from it.
        BigDecimal imperialGallon = BigDecimal.valueOf(4.54609);
        BigDecimal usGallon = BigDecimal.valueOf(3.785411784);
        // Volume, in litres
        group = new EventGroup(StringDecoder.decode(""));
        // Volume factors are litres per unit. Because a litre is a cubic decimetre, cubic lengths
        // appear below as cubes of decimetre values.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-3)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.001)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(100L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1000L)));
        // 0.016387064 is 0.254³, the inch value 0.0254 m written as 0.254 dm and cubed. The next
        // two entries are 3.048³ and 9.144³.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.016387064)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(28.316846592)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(764.554857984)));
        // Each of these entries is imperialGallon divided by a NumericEngine constant. The
        // rounding context keeps a non-terminating quotient from throwing.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), imperialGallon.divide(NumericEngine.SEVEN_SIXTY_EIGHT,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), imperialGallon.divide(NumericEngine.TWO_FIFTY_SIX,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), imperialGallon.divide(NumericEngine.ONE_SIXTY,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), imperialGallon.divide(NumericEngine.SIXTEEN,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), imperialGallon.divide(NumericEngine.EIGHT,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), imperialGallon.divide(NumericEngine.FOUR,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), imperialGallon));
        // These literals equal usGallon divided by 768, 256, 128, 16, 8 and 4; for example,
        // 3.785411784 / 768 = 0.00492892159375. Because they are written out rather than derived,
        // editing usGallon does not update them.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.00492892159375)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.01478676478125)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.0295735295625)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.2365882365)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.473176473)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(0.946352946)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), usGallon));
        // 158.987294928 is 42 × 3.785411784.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(158.987294928)));
        categories.add(group);
        // pound is in grams. longTon is 2240 × 453.59237 and shortTon is 2000 × 453.59237, and all
        // three are reused by the force group.
        BigDecimal pound = BigDecimal.valueOf(453.59237);
        BigDecimal longTon = BigDecimal.valueOf(1.0160469088E6);
        BigDecimal shortTon = BigDecimal.valueOf(907184.74);
        // Mass, in grams
        group = new EventGroup(BuildInfo.decodeString(""));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-6)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-3)));
        // Built before being added so that the final field and the group entry are the same
        // object.
        gram = new CalculatorItem(StringDecoder.decode(""),  BuildInfo.decodeString(""), BigDecimal.valueOf(1L));
        group.addListener(gram);
        kilogram = new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000L));
        group.addListener(kilogram);
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000000L)));
        // 0.06479891 is pound / 7000, and the next entry, 28.349523125, is pound / 16.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(0.06479891)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(28.349523125)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), pound));
        // 6350.29318, 12700.58636, 50802.34544 and 45359.237 are pound times 14, 28, 112 and 100.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(6350.29318)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(12700.58636)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(50802.34544)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(45359.237)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), longTon));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), shortTon));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(0.2)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(31.1034768)));
        categories.add(group);
        // Time, in seconds
        group = new EventGroup(StringDecoder.decode(""));
        // Time factors are seconds per unit.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-6)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-3)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(60L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), "", BigDecimal.valueOf(3600L)));
        // This is the seven-argument form: factor 3600, offset ZERO, both booleans false and
        // display mode DEG_MIN_SEC. It sits right after a three-argument item with the same factor
        // of 3600.
        hour = new CalculatorItem(StringDecoder.decode(""), "", BigDecimal.valueOf(3600L), BigDecimal.ZERO, false, false, NumberDisplayMode.DEG_MIN_SEC);
        // This is the only setActive call in the static block, and it runs before the item joins
        // its group.
        hour.setActive(true);
        group.addListener(hour);
        // 86400 is 24 × 3600. The next two entries, 604800 and 31536000, are 7 and 365 times it.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), "", BigDecimal.valueOf(86400L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(604800L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(31536000L)));
        categories.add(group);
        // Speed, in km/h
        BigDecimal kmhFactor = BigDecimal.valueOf(3.6);
        // 1609.344 / 1000 = 1.609344, the mile length in kilometres.
        BigDecimal mileSpeed = mile.divide(NumericEngine.THOUSAND,NumericEngine.DEFAULT_CONTEXT);
        // 0.3048 × 3.6 = 1.09728.
        BigDecimal footSpeed = foot.multiply(kmhFactor, NumericEngine.DEFAULT_CONTEXT);
        // 1852 / 1000 = 1.852.
        BigDecimal nauticalMileSpeed = nauticalMile.divide(NumericEngine.THOUSAND,NumericEngine.DEFAULT_CONTEXT);
        group = new EventGroup(StringDecoder.decode(""));
        meterPerSecond = new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), kmhFactor);
        group.addListener(meterPerSecond);
        // kilometerPerHour has factor ONE, which makes it the base of this group.
        kilometerPerHour = new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.ONE);
        group.addListener(kilometerPerHour);
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), footSpeed));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), mileSpeed));
        // This is the seven-argument form with factor ONE, offset ZERO, fifth argument true and
        // display mode DEG_MIN_SEC. It is the only item in the speed group that sets that flag.
        milePerHour = new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.ONE, BigDecimal.ZERO, true, false, NumberDisplayMode.DEG_MIN_SEC);
        group.addListener(milePerHour);
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), nauticalMileSpeed));
        categories.add(group);
        // Unlike the other groups, this one has no section note. Its first seven factors step from
        // 1.0E-9 to 1.0E9 by powers of 1000, and the last four come from NumericEngine constants.
        group = new EventGroup(BuildInfo.decodeString(""));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-9)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-6)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-3)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000000000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.ONE));
        // 1 / SIXTY does not terminate, so the rounding context is required here. The same applies
        // to the division by THREE_SIXTY below.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.ONE.divide(NumericEngine.SIXTY, NumericEngine.DEFAULT_CONTEXT)));
        // The factor is the ratio NumericEngine.TWO_PI / NumericEngine.PI, rounded under
        // DEFAULT_CONTEXT.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.TWO_PI.divide(NumericEngine.PI, NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.ONE.divide(NumericEngine.THREE_SIXTY, NumericEngine.DEFAULT_CONTEXT)));
        categories.add(group);
        // Force, in newtons
        BigDecimal poundForce = ConstantCatalog.baseValue.multiply(pound).divide(NumericEngine.THOUSAND, NumericEngine.DEFAULT_CONTEXT);
        group = new EventGroup(StringDecoder.decode(""));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-6)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-3)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1000L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1000000L)));
        // These entries come in triples of baseValue / 1000, baseValue and baseValue × 1000, built
        // with the context-rounding overloads.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), ConstantCatalog.baseValue.divide(NumericEngine.THOUSAND, NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), ConstantCatalog.baseValue));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), ConstantCatalog.baseValue.multiply(NumericEngine.THOUSAND, NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), ConstantCatalog.baseValue.divide(NumericEngine.THOUSAND,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), ConstantCatalog.baseValue));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), ConstantCatalog.baseValue.multiply(NumericEngine.THOUSAND,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), poundForce));
        // These use the same form as poundForce, with longTon and shortTon in place of pound.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), ConstantCatalog.baseValue.multiply(longTon).divide(NumericEngine.THOUSAND, NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), ConstantCatalog.baseValue.multiply(shortTon).divide(NumericEngine.THOUSAND, NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1.0E-5)));
        categories.add(group);
        // Pressure, in pascals
        BigDecimal atmosphere = BigDecimal.valueOf(101325L);
        // Both column pressures are parsed from strings. Each is used directly and also scaled by
        // inch × 1000 further down.
        BigDecimal columnPressure = new BigDecimal(BuildInfo.decodeString(""));
        BigDecimal otherColumnPressure = new BigDecimal(StringDecoder.decode(""));
        group = new EventGroup(BuildInfo.decodeString(""));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-6)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-3)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(100L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), atmosphere));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(0.1)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(100L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(100000L)));
        // 101325 / 760 is about 133.322368 Pa, and it is rounded under the context because the
        // quotient does not terminate.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), atmosphere.divide(BigDecimal.valueOf(760L), NumericEngine.DEFAULT_CONTEXT)));
        // This is baseValue × TEN_THOUSAND. Two more entries below use the same product.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), ConstantCatalog.baseValue.multiply(NumericEngine.TEN_THOUSAND ,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), ConstantCatalog.baseValue.multiply(NumericEngine.TEN_THOUSAND ,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), ConstantCatalog.baseValue));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), ConstantCatalog.baseValue.multiply(NumericEngine.TEN_THOUSAND,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), ConstantCatalog.baseValue));
        // The inch value squared is 0.00064516, so this is poundForce / 0.00064516. The pow call
        // itself also rounds under the context.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), poundForce.divide(inch.pow(2, NumericEngine.DEFAULT_CONTEXT), NumericEngine.DEFAULT_CONTEXT)));
        // multiply(THOUSAND) has no context, so the product is exact and keeps all the digits of
        // the rounded quotient. The MILLION entry below behaves the same way.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), poundForce.divide(inch.pow(2, NumericEngine.DEFAULT_CONTEXT), NumericEngine.DEFAULT_CONTEXT).multiply(NumericEngine.THOUSAND)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), poundForce.divide(inch.pow(2, NumericEngine.DEFAULT_CONTEXT), NumericEngine.DEFAULT_CONTEXT).multiply(NumericEngine.MILLION)));
        // The foot value squared is 0.09290304. The next two entries scale this quotient by
        // THOUSAND and MILLION.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), poundForce.divide(foot.pow(2, NumericEngine.DEFAULT_CONTEXT), NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), poundForce.divide(foot.pow(2, NumericEngine.DEFAULT_CONTEXT), NumericEngine.DEFAULT_CONTEXT).multiply(NumericEngine.THOUSAND)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), poundForce.divide(foot.pow(2, NumericEngine.DEFAULT_CONTEXT), NumericEngine.DEFAULT_CONTEXT).multiply(NumericEngine.MILLION)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), columnPressure));
        // This is columnPressure × 0.0254 × THOUSAND, with each step rounded.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), columnPressure.multiply(inch,NumericEngine.DEFAULT_CONTEXT).multiply(NumericEngine.THOUSAND,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), otherColumnPressure));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), otherColumnPressure.multiply(inch, NumericEngine.DEFAULT_CONTEXT).multiply(NumericEngine.THOUSAND, NumericEngine.DEFAULT_CONTEXT)));
        categories.add(group);
        // Energy, in joules
        BigDecimal calorieJoules = BigDecimal.valueOf(4.1868);
        BigDecimal energyFactor = new BigDecimal(StringDecoder.decode(""));
        BigDecimal btu = BigDecimal.valueOf(1055.05585262);
        group = new EventGroup(BuildInfo.decodeString(""));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-6)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-3)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1L)));
        // 3600 and 3600000, which is 1000 × 3600, are written as exact long values.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(3600L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(3600000L)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), new BigDecimal(StringDecoder.decode(""))));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), calorieJoules));
        // 4.1868 × 1000 = 4186.8.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), calorieJoules.multiply(NumericEngine.THOUSAND,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), energyFactor));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), btu));
        // This is btu × HUNDRED_THOUSAND.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), btu.multiply(NumericEngine.HUNDRED_THOUSAND,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(2647795.5)));
        // Most entries from here to the end of the group are parsed from strings, and each one
        // stops class initialisation if its text is malformed. The exception is the literal
        // 1.0E-7.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), new BigDecimal(BuildInfo.decodeString(""))));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), new BigDecimal(StringDecoder.decode(""))));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), new BigDecimal(BuildInfo.decodeString(""))));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), new BigDecimal(StringDecoder.decode(""))));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), new BigDecimal(BuildInfo.decodeString(""))));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1.0E-7)));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), new BigDecimal(StringDecoder.decode(""))));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), new BigDecimal(BuildInfo.decodeString(""))));
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), new BigDecimal(StringDecoder.decode(""))));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), new BigDecimal(BuildInfo.decodeString(""))));
        categories.add(group);
        // Power, in watts
        BigDecimal caloriePerHour = calorieJoules.divide(NumericEngine.THREE_THOUSAND_SIX_HUNDRED, NumericEngine.DEFAULT_CONTEXT);
        group = new EventGroup(StringDecoder.decode(""));
        // The joule field has factor 1 in this group.
        joule = new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1L));
        group.addListener(joule);
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1000L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1000000L)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1000000000L)));
        // 1 / 3600 is about 0.000277778, and the next entry scales it by 1000 to about 0.277778.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.ONE.divide(NumericEngine.THREE_THOUSAND_SIX_HUNDRED, NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.ONE.divide(NumericEngine.THREE_THOUSAND_SIX_HUNDRED, NumericEngine.DEFAULT_CONTEXT).multiply(NumericEngine.THOUSAND,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), calorieJoules));
        // The calorie field holds caloriePerHour, about 0.001163, and not the 4.1868 used by the
        // item just before it.
        calorie = new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), caloriePerHour);
        group.addListener(calorie);
        // The first of these is 4186.8; the second is caloriePerHour × 1000, about 1.163.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""),  calorieJoules.multiply(NumericEngine.THOUSAND, NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""),  caloriePerHour.multiply(NumericEngine.THOUSAND, NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(745.699872)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(735.49875)));
        // This is btu / 3600, about 0.293071.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), btu.divide(NumericEngine.THREE_THOUSAND_SIX_HUNDRED, NumericEngine.DEFAULT_CONTEXT)));
        // This is the same energyFactor instance used in the energy group. BigDecimal is
        // immutable, so sharing it cannot let one entry change the other.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), energyFactor));
        categories.add(group);
        // Temperature, scaled and offset against kelvin
        BigDecimal zeroCelsius = BigDecimal.valueOf(273.15);
        group = new EventGroup(BuildInfo.decodeString(""));
        // The celsius item has factor ONE and offset 273.15, with display mode NORMAL.
        celsius = new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.ONE, zeroCelsius, false, false, NumberDisplayMode.NORMAL);
        group.addListener(celsius);
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1L)));
        // The fahrenheit factor is 5/9, about 0.5556 after rounding, and its offset is 459.67.
        fahrenheit = new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.FIVE.divide(NumericEngine.NINE, NumericEngine.DEFAULT_CONTEXT), BigDecimal.valueOf(459.67), false, false, NumberDisplayMode.NORMAL);
        group.addListener(fahrenheit);
        // This entry has the same 5/9 factor as fahrenheit but uses the three-argument form, which
        // passes no offset.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.FIVE.divide(NumericEngine.NINE, NumericEngine.DEFAULT_CONTEXT)));
        // The factor is 100/33, about 3.0303, and the offset is 273.15 × 33 / 100 = 90.1395.
        // Multiplying the factor by the offset gives back 273.15, up to rounding.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.HUNDRED.divide(NumericEngine.THIRTY_THREE, NumericEngine.DEFAULT_CONTEXT), zeroCelsius.multiply(NumericEngine.THIRTY_THREE, NumericEngine.DEFAULT_CONTEXT).divide(NumericEngine.HUNDRED,NumericEngine.DEFAULT_CONTEXT), false, false, NumberDisplayMode.NORMAL));
        // The rankine factor is 5/4 = 1.25 and its offset is 273.15 × 4 / 5 = 218.52, and 1.25 ×
        // 218.52 = 273.15.
        rankine = new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.FIVE.divide(NumericEngine.FOUR, NumericEngine.DEFAULT_CONTEXT), zeroCelsius.multiply(NumericEngine.FOUR, NumericEngine.DEFAULT_CONTEXT).divide(NumericEngine.FIVE, NumericEngine.DEFAULT_CONTEXT), false, false, NumberDisplayMode.NORMAL);
        group.addListener(rankine);
        // The factor is 40/21, about 1.90476. The offset is 273.15 × 21 / 40 − 7.5 = 143.40375 −
        // 7.5 = 135.90375.
        group.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.FORTY.divide(NumericEngine.TWENTY_ONE, NumericEngine.DEFAULT_CONTEXT), zeroCelsius.multiply(NumericEngine.TWENTY_ONE, NumericEngine.DEFAULT_CONTEXT).divide(NumericEngine.FORTY,NumericEngine.DEFAULT_CONTEXT).subtract(BigDecimal.valueOf(7.5),NumericEngine.DEFAULT_CONTEXT), false, false, NumberDisplayMode.NORMAL));
        // The reaumur factor is 2/3 and its offset is 373.15 × 3 / 2 = 559.725, which gives 373.15
        // when multiplied by the factor. This is the only item in the block whose sixth argument
        // is true.
        reaumur = new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.TWO.divide(NumericEngine.THREE, NumericEngine.DEFAULT_CONTEXT), BigDecimal.valueOf(373.15).multiply(NumericEngine.THREE , NumericEngine.DEFAULT_CONTEXT).divide(NumericEngine.TWO,NumericEngine.DEFAULT_CONTEXT), false, true, NumberDisplayMode.NORMAL);
        group.addListener(reaumur);
        categories.add(group);
        // Fuel consumption
        group = new EventGroup(StringDecoder.decode(""));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), BigDecimal.valueOf(1L)));
        // 1000 / 1609.344 is about 0.621371.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""),
                BigDecimal.ONE.divide(mile, NumericEngine.DEFAULT_CONTEXT).multiply(NumericEngine.THOUSAND,NumericEngine.DEFAULT_CONTEXT)));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), NumericEngine.HUNDRED, BigDecimal.ZERO, true, false, NumberDisplayMode.NORMAL));
        // 100 × 3.785411784 = 378.5411784.
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), NumericEngine.HUNDRED.multiply(usGallon,NumericEngine.DEFAULT_CONTEXT), BigDecimal.ZERO, true, false, NumberDisplayMode.NORMAL));
        // 100000 / 1609.344 is about 62.137119. The next two entries multiply it by imperialGallon
        // (about 282.4809) and usGallon (about 235.2146).
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), NumericEngine.HUNDRED_THOUSAND.divide(mile, NumericEngine.DEFAULT_CONTEXT), BigDecimal.ZERO, true, false, NumberDisplayMode.NORMAL));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), NumericEngine.HUNDRED_THOUSAND.divide(mile, NumericEngine.DEFAULT_CONTEXT).multiply(imperialGallon, NumericEngine.DEFAULT_CONTEXT), BigDecimal.ZERO, true, false, NumberDisplayMode.NORMAL));
        group.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), NumericEngine.HUNDRED_THOUSAND.divide(mile, NumericEngine.DEFAULT_CONTEXT).multiply(usGallon, NumericEngine.DEFAULT_CONTEXT), BigDecimal.ZERO, true, false, NumberDisplayMode.NORMAL));
        categories.add(group);
        // Data storage, in bytes
        EventGroup dataGroup = new EventGroup(BuildInfo.decodeString(""));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.ONE));
        // BigDecimal.pow(int) is exact, so these powers need no rounding context.
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.THOUSAND_TWENTY_FOUR));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.THOUSAND_TWENTY_FOUR.pow(2)));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.THOUSAND_TWENTY_FOUR.pow(3)));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.THOUSAND_TWENTY_FOUR.pow(4)));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.THOUSAND_TWENTY_FOUR.pow(5)));
        // These are decimal steps of 1000, written as exact long values.
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000L)));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000000L)));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.valueOf(1000000000L)));
        // Both values here are parsed from strings and carry the same initialisation risk as the
        // other parsed values.
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), new BigDecimal(StringDecoder.decode(""))));
        dataGroup.addListener(new CalculatorItem(BuildInfo.decodeString(""), StringDecoder.decode(""), new BigDecimal(BuildInfo.decodeString(""))));
        // Each of these is one eighth of a factor above: ONE and THOUSAND_TWENTY_FOUR to the
        // first, second and third powers, each divided by EIGHT.
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), BigDecimal.ONE.divide(NumericEngine.EIGHT, NumericEngine.DEFAULT_CONTEXT)));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.THOUSAND_TWENTY_FOUR.divide(NumericEngine.EIGHT, NumericEngine.DEFAULT_CONTEXT)));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.THOUSAND_TWENTY_FOUR.pow(2).divide(NumericEngine.EIGHT, NumericEngine.DEFAULT_CONTEXT)));
        dataGroup.addListener(new CalculatorItem(StringDecoder.decode(""), BuildInfo.decodeString(""), NumericEngine.THOUSAND_TWENTY_FOUR.pow(3).divide(NumericEngine.EIGHT, NumericEngine.DEFAULT_CONTEXT)));
        // Added last, so this category has index 13.
        categories.add(dataGroup);
    }

    // Index of the category holding the unit with the given key, or -1 if none does.
    public static int findCategoryIndex(String key) {
        Iterator groups = categories.iterator();
        // index counts groups, not items. It must advance only after a group's items have all been
        // checked.
        int index = 0;
        while(groups.hasNext()) {
            Iterator items = ((EventGroup)groups.next()).getListeners().iterator();
            while(items.hasNext()) {
                // equals is called on the item's key with the argument, so the argument itself is
                // never dereferenced here.
                if(((CalculatorItem)items.next()).getKey().equals(key)) {
                    return index;
                }
            }
            // Moving this increment into the inner loop would count items instead of categories
            // and return wrong positions.
            ++index;
        }
        // -1 is returned when no item in any category has the key, including when categories is
        // empty.
        return -1;
    }

    /**
     * Delegates unchanged, so it returns the same index as findCategoryIndex, or -1.
     */
    public static int indexOfCategory(String key) {
        return findCategoryIndex(key);
    }

    // The unit with the given key, or null if no category holds it.
    public static CalculatorItem findUnit(String key) {
        Iterator groups = categories.iterator();
         while(groups.hasNext()) {
            Iterator items = ((EventGroup)groups.next()).getListeners().iterator();
            while(items.hasNext()) {
                // The cast assumes every listener in a group is a CalculatorItem. That holds for
                // every item the static block adds.
                CalculatorItem item = (CalculatorItem)items.next();
                if(item.getKey().equals(key)) {
                    return item;
                }
            }
        }
        // null is returned when no category holds the key, so callers must check the result before
        // use.
        return null;
    }
}
