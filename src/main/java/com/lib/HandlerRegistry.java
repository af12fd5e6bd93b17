/*
 * Keeps a fixed, ordered list of Renderer objects built in the static initializer and looks them
 * up by key. findHandler returns the first renderer whose key equals the argument, or null.
 * indexOfHandler returns that renderer's position, or -1. The default renderer is at index 0. The
 * fallback is its own object and is not the WidgetDisplayLineStyle instance in the list.
 */
package com.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HandlerRegistry {

    /**
     * Returns the live list, so any change a caller makes affects every later lookup.
     */
    public static List getHandlers() {
        return handlers;
    }

    public static Renderer findHandler(String s) {
        Renderer drawstyle;
        for (Iterator iterator = handlers.iterator(); iterator.hasNext();) {
            drawstyle = (Renderer) iterator.next();
            if (drawstyle.getKey().equals(s))
                return drawstyle;
        }

        return null;
    }

    public static int indexOfHandler(String s) {
        int i = 0;
        Renderer drawstyle;
        // i advances together with the iterator, so the index returned matches handlers.get.
        for (Iterator iterator = handlers.iterator(); iterator.hasNext(); i++) {
            drawstyle = (Renderer) iterator.next();
            if (drawstyle.getKey().equals(s))
                return i;
        }

        return -1;
    }

    public static Renderer getDefaultHandler() {
        return defaultHandler;
    }

    public static Renderer getFallbackHandler() {
        return fallbackHandler;
    }

    private static List handlers;
    /**
     * Static initializers run in source order, so these fields are set before the static block
     * below. That makes getDefaultHandler non-null when it is added to the list.
     */
    private static Renderer defaultHandler = new ThemeDefaults();
    private static Renderer fallbackHandler = new WidgetDisplayLineStyle();

	static {
		handlers = new ArrayList();
		handlers.add(HandlerRegistry.getDefaultHandler());
		handlers.add(new BasicTheme());
        handlers.add(new LightTheme());
		handlers.add(new ColorScheme());
        handlers.add(new GradientKeyDrawable());
		handlers.add(new ButtonStyle());
        handlers.add(new ScaledCropTransformation());
        handlers.add(new WidgetDisplayLineStyle());
        handlers.add(new DetailDisplayTheme());
        handlers.add(new AppleTheme2());
        handlers.add(new AppleTheme());
        handlers.add(new DarkTheme());
		handlers.add(new NewBlueTheme());
	}
}
