package unnamed;

/**
 * An entry of an animation pool.
 */
public class Effect {
  public void release() {
  }
}
