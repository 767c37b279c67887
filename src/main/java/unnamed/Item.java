package unnamed;

/**
 * An item the player carries: data holds its type and id, extra its count. Types: 0 an item
 * picked up, 1 an item handed over, 2 a skill, 3 equipment.
 */
public class Item {
  /** Names by type, then id: items (types 0 and 1), skills, equipment. */
  public static final String[][] names;

  static {
    String[] items = {"\u751f\u547d\u836f\u6c34", "\u9b54\u6cd5\u836f\u6c34", "\u6559\u5802\u94a5\u5319", "\u53e4\u8001\u7684\u4fe1"};
    // Types 0 and 1 share one list, so an item keeps its name when handed over.
    names = new String[][] {items, items, {"", "\u5f71\u5203", "\u96f7\u51fb"}, {"\u77ed\u5251", "\u76ae\u7532"}};
  }

  public short[] data;
  public short[] extra;

  public static Item create(short type, short id) {
    Item item = new Item();
    item.data = new short[] {type, id};
    // Every new item starts with a count of 1.
    item.extra = new short[] {1};
    return item;
  }

  public int key() {
    // Uses the id alone, so items of different types with the same id share a key.
    return data[1];
  }

  public String getName() {
    // A type or id outside the table throws ArrayIndexOutOfBoundsException.
    return names[data[0]][data[1]];
  }
}
