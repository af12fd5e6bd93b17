/*
 * A ConstantMemory subclass with a lazily created shared instance. Its init and applyVersionExtras
 * set display and precision defaults according to the FeatureFlags modes.
 */
package com.lib;

public final class DefaultSettings extends ConstantMemory {

    public static ConstantMemory getInstance()
    {
        if(instance == null)
            instance = new DefaultSettings();
        return instance;
    }

    @Override
    public void applyVersionExtras(Version version)
    {
        // Replaces the stored expression key with the default handler's key when no handler is
        // registered for it.
        if(HandlerRegistry.findHandler(lastExpression) == null)
            lastExpression = HandlerRegistry.getDefaultHandler().getKey();
        if(FeatureFlags.isModeHyp())
        {
            angleUnit = 0x0f;
            fontStyle = 3;
            fixedDigits = 0x0f;
            exponentPrecision = 3;
            roundingDigits = 0x0f;
            fseDigits = 3;            
            // This runs after the reset above, so the lookup uses either a registered key or the
            // default one. A handler that is not shared is also replaced by the default.
            if(!HandlerRegistry.findHandler(lastExpression).isShared())
                lastExpression = HandlerRegistry.getDefaultHandler().getKey();
        }
    }

    @Override
    public void init()
    {
        super.init();
        // The shift/normal branch only changes fixedDigits and autoSave. The other branch sets the
        // same six values that applyVersionExtras sets in hyp mode.
        if(FeatureFlags.isModeShiftOrNormal())
        {
            fixedDigits = 32;
            autoSave = true;
        } else
        {
            angleUnit = 0x0f;
            fontStyle = 3;
            fixedDigits = 0x0f;
            exponentPrecision = 3;
            roundingDigits = 0x0f;
            fseDigits = 3;
        }
    }


    public static final int FLOAT_PRECISION = 15;
    public static final int DOUBLE_PRECISION = 32;
    public static final int ROUND_MODE = 3;

}
