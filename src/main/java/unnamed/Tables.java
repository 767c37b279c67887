package unnamed;

/**
 * Fixed game tables, one row each:
 * 0 skill cost from the second bar, by skill id (a skill is an item of type 2);
 * 1 a new game's player: max health, max second bar, attack damage, skill 1 id, third bar,
 *   skill 2 id (GameCanvas.resetMapData reads entries 3 and 5 for the two skill slots);
 * 2 skill damage, by skill id;
 * 3 item kind, by item id: 1 is a story item kept in Player.keyItems, 0 a carried item.
 */
public class Tables {
  public static short[][] table;

  public static void init() {
    // Each row is indexed by the ids listed above. Row 1 must keep at least six entries for
    // resetMapData.
    table = new short[][] {{0, 10, 25}, {100, 50, 10, 1, 0, 2}, {0, 15, 30}, {0, 0, 1, 1}};
  }
}
