/*
 * Implements FileStorage over the main activity's private file area, writing and reading one fixed
 * state file. It also adds static helpers for key sounds and for launching another package.
 * openInput returns null rather than throwing when the file does not exist yet, so callers must
 * handle a missing state. The two sound players are created lazily and cached in static fields, so
 * every call reuses them.
 */
package com.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.appcompat.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public final class StateFileStorage implements FileStorage {
    public static final String STATE_FILE = "HiPERCalc_state.cfg";
    private static final String PRO_PACKAGE = "com.calculator.fx570es.casiocalculator.pro";
    private static MediaPlayer clickPlayer;
    private static MediaPlayer tonePlayer;

    @Override
    public FileOutputStream openOutput() throws IOException {
        // MODE_PRIVATE replaces any existing file, so each save starts from an empty state file.
        return UiUtils.getMainActivity().openFileOutput(STATE_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public ResourceBundle getBundle(String name) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(name);
            return bundle;
        } catch (Error error) {
            System.out.print(error.getMessage());
            throw error;
        }
    }

    public static void playSound(Context context, boolean useTone) {

    	MediaPlayer player;
        if(useTone) {
            // MediaPlayer.create returns null when it cannot build a player. The field then stays
            // null, creation is tried again on the next call, and the null check below skips
            // playback.
            if(tonePlayer == null) {
                tonePlayer = MediaPlayer.create(context, 2131427329);
            }

            player = tonePlayer;
        } else {
            if(clickPlayer == null) {
                clickPlayer = MediaPlayer.create(context, R.string.abc_action_bar_home_description);
            }

            player = clickPlayer;
        }

        if(player != null) {
            // Logarithmic volume curve
            float volume = 1.0F - (float)(Math.log((double)(100 - ConstantMemory.getInstance().getHistoryDisplayLimit())) / Math.log(100.0D));
            // The history display limit sets the volume. A value of 90 gives ln(10)/ln(100) = 0.5,
            // so volume is 0.5; 0 gives 1 - 1 = 0, silent; 99 gives ln(1) = 0, full volume 1.0.
            player.setVolume(volume, volume);
            player.start();
        }
    }

	@Override
	public FileInputStream openInput() throws IOException {
        try {
            return UiUtils.getMainActivity().openFileInput(STATE_FILE);
        } catch (FileNotFoundException e) {
            // A state file that has never been written is reported as null, not as an exception.
            return null;
        }
	}

    public static void launchPro(Context context) {
        // Starts whatever launcher activity the package manager reports for the fixed package
        // name.
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(PRO_PACKAGE));
    }

    public static boolean isAvailable(Context context) {
        // The context is not consulted; availability is reported as true on every call.
        return true;
    }
}
