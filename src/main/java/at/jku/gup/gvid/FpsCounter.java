package at.jku.gup.gvid;

/**
 * Counts one frame per call and, once an interval of at least a second has passed, takes the
 * frames of that interval over its length as the rate and begins a new interval.
 */
class FpsCounter
{
  private long intervalStart = System.nanoTime();
  private int frames;
  private double fps;

  double getFps(boolean print)
  {
    frames++;
    long now = System.nanoTime();
    if (now - intervalStart >= 1000000000L)
    {
      fps = frames * 1e9 / (now - intervalStart);
      if (print)
      {
        System.out.println("fps: " + fps);
      }
      frames = 0;
      intervalStart = now;
    }
    return fps;
  }
}
