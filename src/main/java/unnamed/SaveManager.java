/*
 * Saves and loads game state in MIDP record stores, one store per record name. saveRecord runs
 * serialize into an in-memory DataOutputStream, and writeRecord stores the bytes at a given record
 * id, padding the store with one-byte records first. loadRecord reads that record back through
 * readRecord and hands it to deserialize. Only the game record name has a body: map, state tables,
 * player position, items, variables and equipment are written and read in one fixed order, so a
 * change to one method must be mirrored in the other. Loaded player fields go into the static
 * gameData, not into GameCanvas.player.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class SaveManager
{
    /**
     * Two slots of 16 bytes. serialize copies the first 16 bytes of each game save into
     * recordBuffers[slot - 1], so slot must be 1 or 2 and the save must be at least 16 bytes long.
     */
    public static byte[][] recordBuffers = new byte[2][16];
    /**
     * Replaced by a new Player on each game load; it receives the loaded position, items, key
     * items, variables and equipment.
     */
    public static Player gameData = new Player();
    /**
     * Receives the value that serialize wrote from the player's vars[37].
     */
    public static short playerState;
    /**
     * Saving reads both entries, so both must be filled; loading overwrites entries in place.
     */
    public static Item[] skillSlots = new Item[2];
    public static short extraShort;

    /**
     * For the game record, every write below must stay in step with deserialize. For the other
     * known names nothing is written, so the result is the buffer as passed in, which is empty
     * when called from saveRecord; an unknown name returns null.
     */
    private static byte[] serialize(String recordName, int slot, ByteArrayOutputStream buffer, DataOutputStream out) throws Exception
    {
        byte[] bytes = null;
        if (recordName.equals("SHADOW_WALKER2_GAME"))
        {
            System.out.println("-------write DB_NAME_GAME--------");
            out.writeInt(GameCanvas.currentMap);
            Enumeration keys = GameCanvas.savedStates.keys();
            // The entry count goes first as a short so the reader knows how many key and array
            // pairs follow; a count above 32767 would read back negative and load no entries.
            out.writeShort(GameCanvas.savedStates.size());
            String key = null;
            short[] values = null;
            while (keys.hasMoreElements())
            {
                key = (String) keys.nextElement();
                values = (short[]) GameCanvas.savedStates.get(key);
                out.writeUTF(key);
                Rand.writeShorts(values, out);
            }
            Rand.writeShorts(SaveData.stats, out);
            Rand.writeShorts(SaveData.inventory, out);
            Rand.writeShorts(SaveData.flags, out);
            // vars[37] is written at the position that deserialize reads back into
            // playerState.
            out.writeShort(GameCanvas.player.vars[37]);
            //Player内部变量
            Enumeration<String> itemKeys;
            Item item;
            out.writeInt(GameCanvas.player.x);
            out.writeInt(GameCanvas.player.y);
            out.writeInt(Player.bonusCount);
            //玩家道具入库
            itemKeys = GameCanvas.player.itemsByKey.keys();
            // Items are written in enumeration order without their keys, and deserialize rebuilds
            // each key from item.key().
            out.writeInt(GameCanvas.player.itemsByKey.size());
            while (itemKeys.hasMoreElements())
            {
                item = GameCanvas.player.itemsByKey.get(itemKeys.nextElement());
                Rand.writeShorts(item.data, out);
                Rand.writeShorts(item.extra, out);
            }

            //重要剧情物品入库
            itemKeys = GameCanvas.player.keyItems.keys();
            out.writeInt(GameCanvas.player.keyItems.size());
            while (itemKeys.hasMoreElements())
            {
                // Only data is written for key items, unlike the items above, and deserialize
                // reads them back the same way.
                item = (Item) GameCanvas.player.keyItems.get(itemKeys.nextElement());
                Rand.writeShorts(item.data, out);
            }
            Rand.writeShorts(GameCanvas.player.vars, out);

            //装备栏
            out.writeInt(GameCanvas.player.equipped.length);
            // Every equipped entry and every skill slot must be non-null with data and extra set,
            // or writing throws.
            for (int i = 0; i < GameCanvas.player.equipped.length; ++i)
            {
                Rand.writeShorts(GameCanvas.player.equipped[i].data, out);
                Rand.writeShorts(GameCanvas.player.equipped[i].extra, out);
            }
            //写入特殊数组
            out.writeInt(skillSlots.length);
            for (int i = 0; i < skillSlots.length; ++i)
            {
                Rand.writeShorts(skillSlots[i].data, out);
                Rand.writeShorts(skillSlots[i].extra, out);
            }
            out.writeShort(extraShort);
            System.out.println("-------write rms end--------");
            bytes = buffer.toByteArray();
            System.arraycopy(bytes, 0, recordBuffers[slot - 1], 0, recordBuffers[slot - 1].length);
            return bytes;

        }
        if (recordName.equals("SHADOW_WALKER2_CONFIG"))
        {
            bytes = buffer.toByteArray();
        }
        else if (recordName.equals("SHADOW_WALKER2_CLEAR_GAME"))
        {
            bytes = buffer.toByteArray();
        }
        else if (recordName.equals("SHADOW_WALKER2_JOIN"))
        {
            bytes = buffer.toByteArray();
        }
        else
        {
            bytes = null;
        }
        return bytes;
    }

    /**
     * Each path that completes returns true; a short or damaged record surfaces as an exception,
     * which loadRecord catches.
     */
    private static boolean deserialize(String recordName, int slot, DataInputStream in) throws Exception
    {

        if (recordName.equals("SHADOW_WALKER2_GAME"))
        {
            gameData = new Player();
            System.out.println("-------read DB_NAME_GAME--------");
            GameCanvas.currentMap = in.readInt();
            // Clearing first means state-table entries absent from the save do not survive the
            // load.
            GameCanvas.savedStates.clear();
            short stateCount = in.readShort();

            for (int i = 0; i < stateCount; ++i)
            {
                String key = in.readUTF();
                short[] values = Rand.readShorts(in);
                GameCanvas.savedStates.put(key, values);
            }
            SaveData.stats = Rand.readShorts(in);
            SaveData.inventory = Rand.readShorts(in);
            SaveData.flags = Rand.readShorts(in);
            playerState = in.readShort();
            gameData.x = in.readInt();
            gameData.y = in.readInt();
            Player.bonusCount = in.readInt();
            //玩家道具
            int dataCount = in.readInt();
            Item item;
            gameData.itemsByKey = new Hashtable<String, Item>();

            for (int i = 0; i < dataCount; ++i)
            {
                item = new Item();
                item.data = Rand.readShorts(in);
                item.extra = Rand.readShorts(in);
                // Keys are rebuilt by appending item.key() to an empty string, so they match
                // whatever string form item.key() takes.
                gameData.itemsByKey.put(item.key() + "", item);
            }
            //重要剧情道具
            dataCount = in.readInt();
            gameData.keyItems = new Hashtable();

            for (int i = 0; i < dataCount; ++i)
            {
                item = new Item();
                item.data = Rand.readShorts(in);
                gameData.keyItems.put(item.key() + "", item);
            }
            gameData.vars = Rand.readShorts(in);
            //装备栏
            dataCount = in.readInt();
            // The stored counts are used as indices, so equipped and skillSlots must be at least
            // that long.
            for (int i = 0; i < dataCount; ++i)
            {
                gameData.equipped[i] = new Item();
                gameData.equipped[i].data = Rand.readShorts(in);
                gameData.equipped[i].extra = Rand.readShorts(in);
            }
            //读入特殊数组
            dataCount = in.readInt();
            for (int i = 0; i < dataCount; ++i)
            {
                skillSlots[i] = new Item();
                skillSlots[i].data = Rand.readShorts(in);
                skillSlots[i].extra = Rand.readShorts(in);
            }
            // extraShort is the last value, matching the end of serialize.
            extraShort = in.readShort();
            System.out.println("-------read rms end--------");
            return true;
        }
        else if (!recordName.equals("SHADOW_WALKER2_CONFIG") && !recordName.equals("SHADOW_WALKER2_CLEAR_GAME"))
        {
            recordName.equals("SHADOW_WALKER2_JOIN");
        }
        return true;
    }
    public static final boolean hasSavedGame()
    {
        try
        {
            // Opening with create set to false throws when the store does not exist, and the catch
            // turns that into false; a store with no records also gives false.
            RecordStore store = RecordStore.openRecordStore("SHADOW_WALKER2_GAME", false);
            if (store != null && store.getNumRecords() > 0)
            {
                store.closeRecordStore();
                return true;
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return false;
    }



    /**
     * 保存记录
     */
    public static final boolean saveRecord(String recordName, int recordId)
    {
        // recordId serves both as the save slot inside serialize and as the record id in the
        // store. An unknown name yields null data, and writeRecord then returns false.
        try
        {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                byte[] data = serialize(recordName, recordId, buffer, out);
                boolean saved = writeRecord(recordName, recordId, data);
                buffer.close();
                return saved;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean writeRecord(String recordName, int recordId, byte[] data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            if (store == null)
            {
                return false;
            }
            else
            {
                // Record ids start at 1 and are handed out in order. Adding one-byte placeholders
                // until the count reaches recordId makes setRecord find that id; for recordId 2 in
                // an empty store, ids 1 and 2 are added.
                while (store.getNumRecords() < recordId)
                {
                    store.addRecord(new byte[] {0}, 0, 1);
                }

                store.setRecord(recordId, data, 0, data.length);
                store.closeRecordStore();
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static final boolean loadRecord(String recordName, int recordId)
    {
        try
        {
            // readRecord gives null when the store has fewer than recordId records, which is
            // reported as false; the result of deserialize itself is not checked.
            byte[] data = readRecord(recordName, recordId);
            if (data == null)
            {
                return false;
            }
            else
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                deserialize(recordName, recordId, in);
                in.close();
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] readRecord(String recordName, int recordId)
    {
        try
        {
            // Opening with create set to true makes an empty store if none exists. With no
            // records, it then falls into the null branch.
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            if (store != null && store.getNumRecords() >= recordId)
            {
                byte[] record = store.getRecord(recordId);//读取存档

                store.closeRecordStore();
                return record;
            }
            else
            {
                store.closeRecordStore();
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
