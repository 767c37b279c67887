/*
 * Loads UI layout data and UI sprites and draws cells of that layout. The constructor reads
 * /bin/uiform.bin into names, rawData and cellData, and loads the sprite sheets from
 * /bin/uires.bin. It also sets offsetX and offsetY, which every draw method subtracts from stored
 * cell coordinates. Each cell is 18 shorts reached by group and cell index, and the getters read
 * fixed entries such as the rectangle at 9 to 12 and the text mode at 14. Drawing goes through two
 * shared AnimSprite objects and static scroll state, so calls for different cells share
 * frameIndex, the scroll positions and their timers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class UiResources
{
	public static int offsetX;  // 坐标偏移 X（绘制坐标 = 原始坐标 - offsetX）
	public static int offsetY;  // 坐标偏移 Y
    /** 全部控件组的数据 */
	public static short[][][] cellData;
	public static String[] names;
    /** 每个名称对应的原始 short 数据 */
    public static short[][] rawData;
    private static SpriteSheet loader;
    /** 活动效果槽 */
    public static Effect[] effectSlots = new Effect[20];
    /** uires.bin 解码后的精灵图集 */
    public static SpriteSheet[] sprites = new SpriteSheet[20];
    /** 控件动画精灵 */
    private static AnimSprite cursorSprite;
    /** 叠加动画精灵 */
    private static AnimSprite overlay;

    public static short currentAnim;
    /** 当前播放的动画 ID */
    public static short frameIndex;

    /** 纵向滚动文字的当前位置 */
    public static int scrollY;
    /** 上次滚动文字对应的键值 */
    public static int lastKey;

    /** 当前循环偏移；递增以实现横向滚动 */
    public static int scrollOffset;
    /** 记录滚动的起始时间点 */
    public static long scrollStartTime = 0;
    /** 纵向滚动开始前的等待时间（毫秒） */
    public static int scrollThreshold = 1500;

    /** 横向滚动开始前的等待时间（毫秒） */
    public static long scrollDelayMs = 1500L;
    /** 当前滚动字符串模式 */
    public static int currentMode;
    /** 进入当前模式的时间 */
    public static long modeStartTime;

    public UiResources(){
        loadUiData("/bin/uiform.bin");
        initSprites();
        // With these offsets, a cell stored at (10, 20) is drawn at (42, 76).
        offsetX = -32;
        offsetY = -56;
    }

    public static final void loadUiData(String name)
    {
        try
        {
            // If the resource is missing or short, the reads throw; the catch prints the exception
            // and loading stops where it failed.
            DataInputStream stream = new DataInputStream(UiResources.class.getResourceAsStream(name));
            // Names come before cells in the file, so these two reads must stay in this order.
            readNames(stream);
            readCells(stream);
            stream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    private static void readNames(DataInputStream stream) throws IOException
    {
        // Each entry is a short count, that many shorts, then a UTF name.
        names = new String[stream.readShort()];
        rawData = new short[names.length][];
        for (int i = 0; i < names.length; ++i)
        {
            rawData[i] = new short[stream.readShort()];
            for (int j = 0; j < rawData[i].length; ++j)
            {
                rawData[i][j] = stream.readShort();
            }
            names[i] = stream.readUTF();
        }
    }
    /**
     * 读取所有格子的属性数组，每个格子 18 项
     * @param stream
     * @throws IOException
     */
    private static void readCells(DataInputStream stream) throws IOException
    {
        // The file holds a group count, then for each group a cell count followed by 18 shorts per
        // cell. Because the cell size is fixed, a file with another size per cell would misalign
        // every later read.
        cellData = new short[stream.readShort()][][];
        for (int groupIdx = 0; groupIdx < cellData.length; ++groupIdx)
        {
            cellData[groupIdx] = new short[stream.readShort()][];
            for (int cellIdx = 0; cellIdx < cellData[groupIdx].length; ++cellIdx)
            {
                cellData[groupIdx][cellIdx] = new short[18];
                for (int elemIdx = 0; elemIdx < 18; ++elemIdx)
                {
                    cellData[groupIdx][cellIdx][elemIdx] = stream.readShort();
                }
            }
        }
    }

    /**
     * 加载 uires.bin 精灵资源，并创建两个持久复用的动画精灵。
     */
    public static final void initSprites()
    {
        // Only the first call loads; later calls keep the existing sheets and the two sprites,
        // even when another instance is constructed.
        if (sprites[0] == null)
        {
            loader = new SpriteSheet();
            AnimLoader.loadFile("/bin/uires.bin", new int[] {0}, sprites, effectSlots);
            cursorSprite = new AnimSprite(sprites[0], 0, 0, 0);
            overlay = new AnimSprite(sprites[0], 0, 0, 0);
        }

    }

    /**
     * 格子数据第 2 项；为负时不绘制控件动画
     */
    public static final short getCellAnimFlag(int groupIdx, int cellIdx)
    {
        return cellData[groupIdx][cellIdx][2];
    }

    /**
     * 格子数据第 3 项：控件动画 ID
     */
    public static final short getCellAnim(int groupIdx, int cellIdx)
    {
        return cellData[groupIdx][cellIdx][3];
    }
    /**
     * 写入格子数据第 2 项
     */
    public static final void setCellAnimFlag(int groupIdx, int cellIdx, short value) {
        cellData[groupIdx][cellIdx][2] = value;
    }
    /**
     * 写入格子数据第 3 项
     */
    public static final void setCellAnim(int groupIdx, int cellIdx, short value) {
        cellData[groupIdx][cellIdx][3] = value;
    }
    /**
     * 格子的矩形（数据第 9 至 12 项）
     * @return short[] rect = [x, y, w, h]
     */
    public static final short[] getCellRect(int groupIdx, int cellIdx)
    {
        short[] rect = new short[4];
        // A fresh 4-element array is returned on each call, so callers may change it without
        // touching cellData.
        System.arraycopy(cellData[groupIdx][cellIdx], 9, rect, 0, 4);
        return rect;
    }

    /**
     * 格子数据第 13 项，经 GameCanvas 映射后的图标
     */
    public static final short getCellIcon(int groupIdx, int cellIdx)
    {
        return (short) GameCanvas.mapIcon(cellData[groupIdx][cellIdx][13]);
    }
    /**
     * 格子数据第 14 项：文字的显示方式
     */
    public static final int getCellTextMode(int groupIdx, int cellIdx)
    {
        return cellData[groupIdx][cellIdx][14];
    }
    /**
     * 格子数据第 15 项
     */
    public static final short getCellLayer(int groupIdx, int cellIdx)
    {
        return cellData[groupIdx][cellIdx][15];
    }
    /**
     * 格子数据第 16 项：叠加动画 ID，为负时不绘制
     */
    public static final short getCellOverlay(int groupIdx, int cellIdx)
    {
        return cellData[groupIdx][cellIdx][16];
    }

    public static final void drawCell(Graphics graphics, int group, int cell)
    {
        // A cell index of -1 prints a message and draws nothing.
        if (cell == -1)
        {
            System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
            return;
        }
        // playEffect positions the shared cursor sprite and drawEffects draws it. A negative
        // animation id in entry 3 makes playEffect return early, but drawEffects still draws the
        // sprite where it last was.
        if (getCellAnimFlag(group, cell) >= 0)
        {
            playEffect(group, cell);
            drawEffects(graphics);
        }

    }

    /**
     * 在格子中心绘制叠加动画，可循环显示
     */
    public static final void drawEffect(Graphics graphics, int group, int cell, short[] bounds)
    {
        frameIndex = getCellOverlay(group, cell);
        if (frameIndex < 0) {
            return;
        }
        short[] rect = getCellRect(group, cell);
        // Example: rect (10, 20, 30, 40) has its centre at (25, 40) before the offsets and (57,
        // 96) after them.
        int centerX = rect[0] + rect[2] / 2 - offsetX;//当前组件的中心X坐标
        int centerY = rect[1] + rect[3] / 2 - offsetY;//当前组件的中心Y坐标
        overlay.x = centerX;
        overlay.y = centerY;
        // setFrame is called only when the overlay shows another id, so repeated calls for the
        // same cell leave its frame alone.
        if (overlay.frame != frameIndex) {
            overlay.setFrame(frameIndex);
        }
        AnimLoader.updateEffects(effectSlots);
        overlay.update();
        overlay.draw(graphics);
    }

    public static final void playEffect(int group, int cell)
    {
        // frameIndex is static and also written by drawEffect, so it holds whichever id was read
        // last.
        frameIndex = getCellAnim(group, cell);
        if (frameIndex < 0)
        {
            System.out.println("\u52a8\u753bID\u4e0d\u5b58\u5728");
            return;
        }
        short[] rect = getCellRect(group, cell);
        int centerX = rect[0] + rect[2] / 2 - offsetX;//当前组件的中心X坐标
        int centerY = rect[1] + rect[3] / 2 - offsetY;//当前组件的中心Y坐标
        cursorSprite.x = centerX;
        cursorSprite.y = centerY;
        cursorSprite.setFrame(frameIndex);
        AnimLoader.updateEffects(effectSlots);
    }

    public static final void drawEffects(Graphics graphics)
    {
        cursorSprite.update();
        cursorSprite.draw(graphics);
    }


    /**
     * 绘制格子上的文字（居中或左上角缩进 2px）
     * @param graphics Graphics
     * @param text 要绘制的文字串
     * @param group 控件组索引
     * @param cell 格子索引
     * @param anchor 锚点
     * @param color 文字颜色
     * @param outlineColor 描边颜色（负值表示不描边）
     */
    public static final void drawText(Graphics graphics, String text, int group, int cell, int anchor, int color, int outlineColor)
    {
        short[] rect = UiResources.getCellRect(group, cell);
        int textX;
        int textY;
        // Anchor TOP | HCENTER centres the text horizontally on the cell's top edge. Any other
        // anchor places it 2 pixels in from the cell's top-left corner.
        if (anchor == (Graphics.TOP | Graphics.HCENTER))
        {
            textX = rect[0] + rect[2] / 2 - offsetX;
            textY = rect[1] - offsetY;
        }
        else
        {
            textX = rect[0] + 2 - offsetX;
            textY = rect[1] + 2 - offsetY;
        }
        // The four copies shifted one pixel each way form the outline, and the main colour is
        // drawn last so it sits on top.
        if (outlineColor >= 0)
        {
            graphics.setColor(outlineColor);
            graphics.drawString(text, textX + 1, textY, anchor);
            graphics.drawString(text, textX - 1, textY, anchor);
            graphics.drawString(text, textX, textY + 1, anchor);
            graphics.drawString(text, textX, textY - 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, textX, textY, anchor);
    }

    /**
     * 按格子的显示方式绘制文字
     * mode = 0，文字在矩形范围内排版
     * mode = 1，文字纵向滚动
     * 其它，按 drawText 绘制
     * @param graphics Graphics
     * @param text 要绘制的文字串
     * @param group 所在控件组索引
     * @param cell 所在格子索引
     * @param anchor 锚点
     * @param color 文字颜色
     * @param outlineColor 描边颜色（负值表示不描边）
     * @param key 滚动文字的键值，变化时滚动重新开始
     */
    public static final void drawTextMode(Graphics graphics, String text, int group, int cell, int anchor, int color, int outlineColor, int key)
    {
        short[] rect = getCellRect(group, cell);
        int mode = getCellTextMode(group, cell);

        switch (mode)
        {
            //mode=0，文字在矩形范围内排版
            case 0:
                TextPainter.drawRect(graphics, text, new Rect(rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3]), color, outlineColor);
                break;

            //mode=1，文字纵向滚动
            case 1:
            {
                //恢复起点
                if (lastKey != key)
                {
                    scrollY = 0;
                    lastKey = key;
                    scrollStartTime = System.currentTimeMillis();
                }
                int textHeight = TextPainter.drawScrolling(graphics, text, scrollY, rect[0] - offsetX, rect[1] - offsetY, rect[2], rect[3], anchor, color, outlineColor);

                long duration = System.currentTimeMillis() - scrollStartTime;
                //等待一段时间后，文字超出区域才开始平移
                if (duration >= scrollThreshold && textHeight > rect[3])
                    {
                        scrollY--;
                    }

                //滚动完毕后从区域底部重新开始
                if (-scrollY > textHeight)
                {
                    // Once the text is entirely above the cell, it restarts from the bottom. For
                    // example, with height 40 and text height 100, scrollY runs from 0 to -101 and
                    // then jumps to 40.
                    scrollY = rect[3];
                }
                break;
            }
            default:
                drawText(graphics, text, group, cell, anchor, color, outlineColor);
                break;
        }

    }

    /**
     * 在矩形内绘制文字；当 mode 为当前模式、等待时间已过且文字过宽时横向循环滚动
     * @param graphics 画笔
     * @param text 文本内容
     * @param rect 矩形
     * @param color 文字颜色
     * @param outlineColor 描边颜色（负值表示不描边）
     * @param mode 文字所属模式
     */
    public static final void drawScrollText(Graphics graphics, String text, Rect rect, int color, int outlineColor, int mode)
    {
        if (text == null || text == "")
        {
            return;
        }

        boolean flag = false;
        int offset = 0;

        // 检测是否需要滚动
        if (mode == currentMode && System.currentTimeMillis() - modeStartTime >= scrollDelayMs && text.length() * graphics.getFont().stringWidth("\u5bbd") > rect.width)
        {
            flag = true;
            offset = scrollOffset;
        }

        //只允许显示在矩形内
        graphics.setClip(rect.x, rect.y, rect.width - 3, rect.height);

        // 绘制描边
        if (outlineColor >= 0)
        {

            graphics.setColor(outlineColor);
            graphics.drawString(text, rect.x - offset + 1, rect.y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, rect.x - offset - 1, rect.y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, rect.x - offset, rect.y + 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, rect.x - offset, rect.y - 1, Graphics.TOP | Graphics.LEFT);

        }

        // 绘制文本
        graphics.setColor(color);
        graphics.drawString(text, rect.x - offset, rect.y, Graphics.TOP | Graphics.LEFT);

        // Example: with a 100-pixel rect and a 150-pixel string, scrollOffset climbs 0, 3, … 153
        // and then jumps to -100, so the text comes back in from the right.
        if (flag)
        {
            //间距
            scrollOffset += 3;
            if (scrollOffset >  graphics.getFont().stringWidth(text))
            {
                scrollOffset = -rect.width;
            }
        }
    }

    /**
     * 设置滚动字符串模式
     */
    public static final void setMode(int mode)
    {
        // Calling with the current mode changes nothing, so the delay timer and offset restart
        // only on a real mode change.
        if (currentMode != mode)
        {
            currentMode = mode;
            //初始化滚动偏移
            scrollOffset = 0;
            //记录进入时间
            modeStartTime = System.currentTimeMillis();
        }
    }

}
