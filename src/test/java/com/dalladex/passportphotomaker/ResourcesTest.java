package com.dalladex.passportphotomaker;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Every layout of the app (R.layout also lists the libraries' layouts, which need their own
     * parents and themes: only those with a file in src/main/res/layout are the app's) inflates
     * with the app theme and measures and lays out filling a phone-sized window.
     */
    @Test
    public void everyLayoutOfTheAppInflatesWithTheAppTheme() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").isFile()) continue;
            try {
                View view = inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                view.measure(width, height);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                inflated++;
            } catch (Exception e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(field.getName() + ": " + e + (cause != e ? " <- " + cause : ""));
            }
        }
        assertEquals("layouts that do not inflate", "", String.join("\n", failed));
        assertEquals(new File("src/main/res/layout").list().length, inflated);
    }
}
