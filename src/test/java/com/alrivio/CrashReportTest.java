/*
 * Checks the crash path end to end: an exception thrown on a bare thread while
 * RegisterNoteActivity is up starts CatchExceptionActivity, reaches the stub server as a report
 * with the message and version, and the report's left button reopens MainActivity.
 */
package com.alrivio;

import galradex.CatchExceptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An uncaught exception on a BaseActivity screen is reported and the app reopens. */
public class CrashReportTest extends AppTest {

    @Test
    public void uncaughtExceptionIsSentToTheServerAndBackReopensMain() throws Exception {
        RegisterNoteActivity screen = Robolectric.buildActivity(RegisterNoteActivity.class).setup().get();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash-report-test");
        });
        worker.start();
        // The uncaught-exception handler runs on the dying thread, so join returns only after it
        // has started the report screen.
        worker.join();

        CatchExceptionActivity report = next(screen, CatchExceptionActivity.class);
        waitFor(() -> server.crashReports().stream().anyMatch(r -> r.contains("IllegalStateException: crash-report-test")
                && r.contains("Version: 1.0.0")));

        click(report, R.id.left_btn);
        next(report, MainActivity.class);
    }
}
