package unnamed;

/**
 * An item the player carries: data holds its type and id, extra its changing values.
 */
public class Item {
  public short[] data;
  public short[] extra;

  public static Item create(short type, short id) {
    Item item = new Item();
    item.data = new short[] {type, id};
    item.extra = new short[0];
    return item;
  }

  public int key() {
    return data[1];
  }

  public String getName() {
    return "";
  }
}
