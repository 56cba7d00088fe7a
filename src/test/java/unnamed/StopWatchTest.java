/*
 * Checks that StopWatch starts at zero, adds time only while running, and keeps its total across a
 * stop and a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StopWatchTest {

  @Test
  public void timeAccumulatesAcrossStartAndStop() throws Exception {
    StopWatch watch = StopWatch.create();
    assertEquals(0, watch.getElapsed());
    watch.start();
    Thread.sleep(60);
    watch.stop();
    long first = watch.getElapsed();
    assertTrue(first >= 50);
    Thread.sleep(60);
    // While stopped, the elapsed time does not grow, even after a further 60 ms.
    assertEquals(first, watch.getElapsed());
    watch.start();
    Thread.sleep(60);
    assertTrue(watch.getElapsed() >= first + 50);
  }
}
