package unnamed;

/**
 * An entry of an animation pool: an action played once; AnimLoader.updateEffects frees it when it
 * has ended.
 */
public class Effect extends AnimSprite {
  /**
   * Adds no state; the type marks entries of an animation pool.
   */
  public Effect(SpriteSheet sheet, int x, int y, int anim) {
    super(sheet, x, y, anim);
  }
}
