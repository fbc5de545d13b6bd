/*
 * Checks the pausable countdown with a timer() of 1000 ms total and a 250 ms tick, whose callbacks
 * only increment the ticks and finishes counters that the tests read after letting the main looper
 * run. Each test builds its own timer, and JUnit creates a new test instance per test, so both
 * counters start at zero.
 */
package com.wellavio.butterfly.lwp.customComponents;

import static com.wellavio.butterfly.lwp.TestSupport.idle;
import static com.wellavio.butterfly.lwp.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    private int ticks, finishes;

    private CountDownTimer timer() {
        return new CountDownTimer(1000, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks++;
            }

            @Override
            public void onFinish() {
                finishes++;
            }
        };
    }

    @Test
    public void pauseKeepsTheTimeLeftAndResumeFinishesAfterIt() {
        CountDownTimer timer = timer().start();
        // 600 of the 1000 ms pass before the pause, so 400 ms should be left when it resumes.
        idleFor(600);
        timer.pause();
        idleFor(5000);
        assertEquals(0, finishes);

        timer.resume();
        // 300 ms after resuming is still short of the 400 ms left, and the next 200 ms brings it
        // to 500, past 400, so the finish must land between the two checks.
        idleFor(300);
        assertEquals(0, finishes);
        idleFor(200);
        assertEquals(1, finishes);
        // a finished timer is not run again by a pause and resume
        timer.pause();
        timer.resume();
        idle();
        assertEquals(1, finishes);
    }

    @Test
    public void cancelGivesNoFurtherCallbacks() {
        CountDownTimer timer = timer().start();
        idle();
        // The count is read after the first looper pass so the check doesn't depend on how many
        // ticks start() delivers at once.
        int ticksSoFar = ticks;
        timer.cancel();
        idleFor(5000);
        assertEquals(ticksSoFar, ticks);
        assertEquals(0, finishes);
    }
}
