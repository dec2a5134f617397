package com.misarel.hei.start;

import com.misarel.hei.SdkTestBase;

import org.junit.Test;

/** Foreground and background upkeep, driven by the whole process going to the back and returning. */
public class ForegroundBackgroundTest extends SdkTestBase {

    @Test
    public void backgroundAndForegroundAreReported() {
        controller.pause().stop();
        settle(1000);
        StartChecks.dcEvent(server, "app_lifecycle", "load_step", "300");
        controller.restart().resume();
        settle(300);
        StartChecks.dcEvent(server, "app_lifecycle", "load_step", "200");
    }
}
