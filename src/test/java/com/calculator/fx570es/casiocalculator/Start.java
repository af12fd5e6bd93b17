package com.calculator.fx570es.casiocalculator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.lib.KeyButtonView;
import com.lib.UiUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, outside the test suite:
 * {@code Start [ActivityClass] [key ...]}. It builds CalculatorActivity (or the screen named by its
 * class name), presses the given keys (digits, + - * / =, or a CalculatorCommand name) on the keypad's
 * own views, prints the screen and saves a PNG of the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.args", String.join("\u0001", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The app did not start: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String joined = System.getProperty("start.args", "");
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0001");
        int first = 0;
        Class<? extends Activity> screen = CalculatorActivity.class;
        if (args.length > 0 && args[0].contains("Activity")) {
            screen = Class.forName(args[0].startsWith("com.") ? args[0] : getClass().getPackage().getName() + "." + args[0]).asSubclass(Activity.class);
            first = 1;
            CalculatorActivity main = Robolectric.buildActivity(CalculatorActivity.class).get();
            UiUtils.setMainActivity(main);
            main.setupLaunchState();
        }
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = first; i < args.length; i++) {
            KeyButtonView key = findKey(root, command(args[i]));
            if (key == null) {
                throw new IllegalArgumentException("No key for " + args[i]);
            }
            key.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(activity.getClass().getSimpleName() + " shows: " + describe(root));
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static CalculatorCommand command(String key) {
        switch (key) {
            case "+": return CalculatorCommand.ADD;
            case "-": return CalculatorCommand.SUBTRACT;
            case "*": return CalculatorCommand.MULTIPLY;
            case "/": return CalculatorCommand.DIVIDE;
            case "=": return CalculatorCommand.EQUALS;
            case ".": return CalculatorCommand.DECIMAL_POINT;
            default:
                return key.length() == 1 && Character.isDigit(key.charAt(0))
                        ? CalculatorCommand.valueOf("DIGIT_" + key) : CalculatorCommand.valueOf(key);
        }
    }

    private static KeyButtonView findKey(View view, CalculatorCommand command) {
        if (view instanceof KeyButtonView && ((KeyButtonView) view).getCommand() == command) {
            return (KeyButtonView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyButtonView found = findKey(((ViewGroup) view).getChildAt(i), command);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String describe(View view) {
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        if (view instanceof ViewGroup) {
            text.append('[');
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(i > 0 ? " " : "").append(describe(((ViewGroup) view).getChildAt(i)));
            }
            text.append(']');
        }
        return text.toString();
    }
}
