package com.weltazo.exercisex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: `mvn test -Dtest=Start`. It does the host's
 * part (the app's data folder), then prints the texts of the views the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		new File("/data/data/com.weltazo.exercisex").mkdirs();
		ExerciseX app = Robolectric.buildActivity(ExerciseX.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(app.findViewById(android.R.id.content));
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText() + (v.isEnabled() ? "" : "  (disabled)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
