package unnamed;

/**
 * A rectangle: position and size in pixels.
 */
public class Rect {
  public int x;
  public int y;
  public int width;
  public int height;

  /**
   * Unlike Rand's short[] boxes, this holds width and height, not right and bottom.
   */
  public Rect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
