/*
 * Runs the app under Robolectric from the command line: it loads the audio files from the
 * music.dir folder, opens the music list, then clicks each row named in clicks in turn and prints
 * every screen it lands on. print is called once at the start and again after each click. It
 * writes the screen's class name, then its numbered rows or its visible texts, then any dialog
 * still showing and every spoken line.
 */
package com.elvator.music;

import android.app.Activity;
import android.app.Dialog;

import com.elvator.common.ListTouchFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Starts the app under Robolectric (README: the start command): -Dmusic.dir=FOLDER of audio
 * files, -Dclicks=1,2 clicks those rows (from 1) in turn. Prints each screen and what is spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppHost.prepare();
        String dir = System.getProperty("music.dir", "");
        System.out.println("Songs: " + AppHost.addSongs(new File(dir)).size() + " in " + dir);
        Activity screen = AppHost.startMusicList();
        print(screen);
        // splitting an empty property still yields one empty string, which the blank check below
        // skips.
        for (String click : System.getProperty("clicks", "").split(",")) {
            // Once the current screen is not a list there are no rows to click, so any remaining
            // clicks are skipped.
            if (click.isBlank() || !(screen instanceof ListTouchFormActivity)) {
                continue;
            }
            System.out.println("> click row " + click.trim());
            // Rows are numbered from 1 in the property and in the printout, so "3" clicks index 2;
            // a non-number throws NumberFormatException.
            AppHost.click((ListTouchFormActivity) screen, Integer.parseInt(click.trim()) - 1);
            Activity next = AppHost.startNextActivity();
            // When the click opened no new activity, the same screen is printed again.
            screen = next != null ? next : screen;
            AppHost.settle();
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        if (screen instanceof ListTouchFormActivity) {
            int n = 1;
            // n starts at 1 so the printed numbers are the ones clicks expects.
            for (String row : AppHost.rows((ListTouchFormActivity) screen)) {
                System.out.println("  " + n++ + ". " + row);
            }
        } else {
            for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
        }
        for (String said : AppHost.spoken()) {
            System.out.println("Spoken: " + said);
        }
    }
}
