/*
 * Launches the app under Robolectric and checks that the first screen is exactly WelcomeActivity,
 * that every welcome button has a label, and that the New game text is on screen. AppRun.screen
 * supplies the texts the test prints.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.support.WelcomeIconLayout;

/**
 * The app's start: the README's start command runs this test, which prints the welcome screen's
 * texts and saves target/screens/welcome.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherShowsTheWelcomeScreenWithItsButtons() throws Exception {
        Activity welcome = AppRun.launch().get();
        assertTrue(welcome instanceof WelcomeActivity);
        // Every id in WelcomeIconLayout.buttonIds must be a Button with non-empty text.
        for (int id : WelcomeIconLayout.buttonIds) {
            Button button = welcome.findViewById(id);
            assertTrue(button.getText().length() > 0);
        }
        List<String> texts = AppRun.screen(welcome, "welcome");
        System.out.println("Welcome screen: " + texts);
        assertTrue(texts.contains(welcome.getString(R.string.welcome_new_game)));
        // Stricter than the instanceof check: a subclass of WelcomeActivity would fail here.
        assertEquals(WelcomeActivity.class, welcome.getClass());
    }
}
