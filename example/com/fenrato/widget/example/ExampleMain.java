package com.fenrato.widget.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.fenrato.widget.autocomplete.TokenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts ExampleActivity under Robolectric (the Android host here), writes a PNG of its screen
 * to target/example.png and prints what each control holds. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1500dp-mdpi")
public class ExampleMain {
    private static String titles(java.util.List<com.fenrato.widget.calendar.events.Event> events) {
        StringBuilder titles = new StringBuilder();
        for (com.fenrato.widget.calendar.events.Event event : events) {
            titles.append(event.getTitle()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.autocomplete.getTextField().append("l");
        shadowOf(Looper.getMainLooper()).idle();
        activity.calendar.getShownView().scrollTo(0, 480);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Gauge: title '" + activity.gauge.getTitle().getText() + "', subtitle '"
                + activity.gauge.getSubtitle().getText() + "', scale " + activity.gauge.getScales().get(0).getMinimum()
                + ".." + activity.gauge.getScales().get(0).getMaximum() + ", needle at " + activity.needle.getValue()
                + ", bar " + activity.bar.getMinimum() + ".." + activity.bar.getMaximum());
        RadioButton checked = activity.findViewById(activity.segments.getCheckedRadioButtonId());
        System.out.println("Segmented button: " + activity.segments.getChildCount() + " segments, checked '" + checked.getText() + "'");
        StringBuilder tokens = new StringBuilder();
        for (TokenView token : activity.autocomplete.getTokens()) {
            tokens.append(token.getModel()).append(' ');
        }
        System.out.println("Autocomplete: tokens " + tokens + "| typed '" + activity.autocomplete.getText()
                + "', suggestions " + activity.autocomplete.getAdapter().getFilteredList());
        StringBuilder cities = new StringBuilder();
        for (Object city : activity.store.getAllObjectsOfType(City.class)) {
            cities.append(((City) city).getId()).append('=').append(((City) city).getName()).append(' ');
        }
        System.out.println("Datasync local store: " + cities);
        System.out.println("Calendar: " + activity.calendar.getDisplayMode() + " view from "
                + new java.util.Date(activity.calendar.getDisplayDate()) + ", today's events "
                + titles(activity.calendar.getEventAdapter().getEventsForDate(activity.calendar.getDisplayDate())));
        System.out.println("Agenda: " + activity.agenda.getDisplayMode() + " view with "
                + ((com.fenrato.widget.calendar.agendaview.CalendarAgendaLayout) activity.agenda.getShownView())
                        .getAgendaView().getAgendaAdapter().getItemCount() + " rows loaded");
        System.out.println("Picture: target/example.png");
    }
}
