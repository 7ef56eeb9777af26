/*
 * Runs the game's menu screens on a 176 by 220 canvas: it loads UI sprite and layout data, keeps a
 * stack of open screen IDs, and sends input and drawing to screen-specific methods. pushScreen and
 * popScreenStack maintain screenStack, currentScreen and previousScreen; pushScreen also calls
 * onScreenOpen to rebuild the new top screen's data, updateCurrentScreen passes input only to the
 * top screen, and drawScreenStack paints every stacked screen from the bottom up. Most lists share
 * a nine-byte paged cursor handled by initListState, stepForward, stepBack, selectedIndex and
 * drawList. Frame IDs pack group, state and frame into one int, decoded the same way by drawFrame
 * and the frameCache keys. initUi must run before any layout lookup or drawing, and loadUiImages
 * before frames with image pieces are drawn.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏UI管理类 - 处理游戏中各种界面的显示和交互
public final class GameUi {
    /**
     * Indexed by the image number in a sprite definition's first element; filled once by
     * loadImageData, and any slot the data file never lists stays null, which drawFrame prints a
     * notice about when it meets one.
     */
    private static Image[] images; // 图像资源数组
    /**
     * Each entry is either an image piece (image index, then four values passed to
     * GameScreen.drawSprite, of which [3] and [4] also centre the piece, plus an optional sixth
     * value) or, when its first value is negative, a layout rectangle whose width and height sit
     * at [4] and [5].
     */
    public static short[][] spriteDefs; // 精灵定义数组
    /**
     * Indexed [group][state][frame]; each frame is a flat run of (sprite definition index, x, y)
     * triples, with x and y measured from the frame centre.
     */
    public static short[][][][] frameTable; // 帧表
    /**
     * Maps the decimal string of group << 16 | state << 8 | frame to the screen-space rectangles
     * of that frame's layout entries; built once by buildFrameCache.
     */
    private static Hashtable frameCache; // 帧矩形缓存
    /**
     * Uses the shared rectangle layout {type, x, y, width, height}, so this covers the whole 176
     * by 220 canvas and its centre is (88, 110).
     */
    public static final int[] screenBounds = new int[] { 0, 0, 0, 176, 220 }; // 屏幕边界
    /**
     * Screen just below currentScreen on the stack; goBack reopens it, and -1 means there is none.
     */
    private static int previousScreen = 0; // 上一个屏幕ID
    private static int currentScreen; // 当前屏幕ID
    /**
     * Holds at most 15 open screens, bottom at index 0; drawScreenStack paints them in that order,
     * so later screens overlay earlier ones.
     */
    private static int[] screenStack = new int[15]; // 屏幕堆栈
    /**
     * Index of the top entry in screenStack; -1 while the stack is empty.
     */
    private static int stackTop = -1; // 堆栈顶部
    private static Hero player; // 玩家角色
    /**
     * Scratch layout of the screen being drawn, set from getFrameRects by each draw method;
     * drawAttributeScreen reads whatever the previous draw left here for its background.
     */
    private static int[][] screenLayouts; // 当前界面布局
    /**
     * Scratch pointer to one rectangle of screenLayouts in {type, x, y, width, height} form.
     */
    private static int[] currentLayout = new int[5]; // 当前布局信息

    // 主菜单相关变量
    private static final String[] mainMenuItems = new String[] { "新游戏", "继续", "帮助", "关于", "退出" };
    /**
     * Uses the three-byte simple list layout of setListPage, not the nine-byte paged layout of the
     * other menus; the static block gives it direction 0, which reads flags 4 and 8.
     */
    private static byte[] mainMenuState = new byte[3]; // 主菜单状态
    private static boolean exitPrompt; // 退出提示
    private static boolean noSavePrompt; // 无存档提示
    private static boolean deleteSavePrompt; // 删除存档提示
    /**
     * Rectangle {type, x, y, width, height} for the scrolling help and about text: a 136 by 180
     * box at (20, 20).
     */
    public static int[] scrollBounds = new int[] { -1, 20, 20, 136, 180 }; // 滚动文本区域
    /**
     * Vertical offset of the scrolling text; it starts at the box height so the text enters from
     * below, and each draw lowers it by 3.
     */
    private static int scrollOffset; // 滚动偏移量

    // 属性菜单相关变量
    public static byte[] attrMenuState; // 属性菜单状态
    /**
     * Selection index i maps to a screen ID in updateMainGameMenu, not in list order: 属性 102, 装备
     * 104, 物品 103, 技能 105, 任务 106.
     */
    public static final String[] attrMenuItems = new String[] { "属性", "装备", "物品", "技能", "任务" }; // 属性菜单项

    // 对话框相关变量
    private static boolean dialogOpen; // 对话框是否打开
    private static String dialogTitle; // 对话框标题
    private static String dialogOkText; // 确认按钮文本
    private static String dialogCancelText; // 取消按钮文本
    /**
     * Dialog anchor point; the default (88, 110) makes drawDialogAt use the boxed layout, and any
     * other point draws only the title there.
     */
    private static int dialogX;
    private static int dialogY;
    /**
     * Scroll position of a wrapped title in drawDialogInBox; one field serves every boxed dialog.
     */
    private static int dialogScrollOffset;

    // 装备菜单相关
    public static byte[] categoryState; // 槽位列表状态
    /**
     * One paged list state per equipment slot, indexed like categoryNames; buildEquipLists
     * reinitialises each one to that slot's row count.
     */
    public static byte[][] categoryListStates; // 每个槽位的物品列表状态
    public static byte[] equipActionState; // 装备操作菜单状态
    public static String[] equipActionItems = new String[] { "穿上", "丢弃", "返回" }; // 装备操作选项

    /**
     * Per slot, the keys of equipment not currently worn; row n > 0 of the slot's item list maps
     * to element n - 1, because row 0 is the unequip entry.
     */
    public static Vector[] categoryItems; // 每个槽位的物品列表

    /**
     * Refers to one element of categoryListStates, not a copy, so moving this cursor moves that
     * slot's stored cursor.
     */
    public static byte[] itemListState; // 当前槽位的物品列表状态
    private static boolean equipMode; // 是否处于槽位物品列表中
    private static boolean equipActionOpen; // 装备操作菜单是否打开
    private static boolean discardConfirm; // 装备丢弃确认标志

    /**
     * The order matches item categories 0 to 4 and the indices of player.equipped.
     */
    public static String[] categoryNames = new String[] { "武器", "防具", "鞋子", "头冠", "戒指" };
    /**
     * Name of the worn item per slot, or 空 when player.equipped holds a negative ID.
     */
    public static String[] equippedNames; // 已装备物品名称
    /**
     * Per slot, the unequip entry at [0] followed by the names of categoryItems in the same order.
     */
    public static String[][] slotItemNames; // 各槽位物品名称
    /**
     * Set when the action menu is confirmed, and reused by the discard confirmation that follows.
     */
    private static Item selectedItem; // 当前选中的装备
    public static boolean itemDiscardConfirm; // 物品丢弃确认标志

    // 物品菜单相关
    private static boolean infoPanelOpen; // 信息面板是否打开
    private static boolean itemActionOpen; // 物品操作菜单是否打开
    /**
     * Keys of Hero.storedItems in enumeration order; index i here matches row i of itemNames,
     * itemDescriptions and itemCounts.
     */
    private static Vector itemKeys; // 物品键值列表
    private static String[] itemDescriptions; // 物品说明
    private static String[] itemNames; // 物品名称
    /**
     * Counts as text with a leading '*', for example '*3'.
     */
    private static String[] itemCounts; // 物品数量文本

    // 物品使用菜单相关
    private static byte[] inventoryState; // 背包物品列表状态
    private static byte[] inventoryActionState; // 物品操作菜单状态
    private static String[] inventoryActionNames = new String[] { "使用", "丢弃", "返回" }; // 物品操作选项

    // 技能菜单相关
    public static byte[] skillListState; // 技能列表状态
    public static String[] skillNames; // 技能名称
    /**
     * Slot indices of the non-null entries of player.slots as decimal strings, in slot order; row
     * i of skillNames belongs to slot skillIndices[i].
     */
    public static Vector skillIndices; // 技能索引

    // 任务菜单相关
    public static byte[] taskListState; // 任务列表状态
    /**
     * Per listed task: [0] its position in Hero.loggedTasks plus its name, [1] progress text with
     * a leading space, [2] a status word or an empty string.
     */
    public static String[][] taskRows; // 任务行信息
    public static String[] taskNames; // 任务名称

    // 商店菜单相关
    private static String[][] shopRows; // 商店数据行
    private static byte[] shopListState; // 商店物品列表状态
    private static byte[] shopActionState; // 商店操作菜单状态
    private static String[] shopActionNames = new String[] { "购买", "返回" }; // 商店操作选项
    private static String[] shopItemNames; // 商店商品名称
    private static String[] shopPrices; // 商品价格
    /**
     * Kept between 1 and 99 by updateShopScreen, so adding 9 to 99 still fits in a byte before the
     * clamp.
     */
    private static byte purchaseCount; // 购买数量
    private static boolean shopBuyMode; // 是否处于购买模式
    private static boolean quantityOpen; // 数量选择是否打开
    private static boolean shopMessageOpen; // 商店消息是否打开
    private static boolean insufficientFunds; // 资金不足标志
    private static boolean helpOpen; // 系统菜单中帮助是否打开
    private static boolean returnToMenuConfirm; // 返回主菜单确认标志

    // 系统菜单相关
    private static final String[] systemMenuItems = new String[] { "继续游戏", "保存进度", "帮助", "返回主菜单" };
    private static byte[] systemMenuState; // 系统菜单状态
    /**
     * Battle command picked in the battle screens: attack, defend and flee store BattleScene's
     * shared arrays; skills and items build {kind, id, three parameters, slot} with kind 1 for
     * skills and 2 for items; null while nothing is chosen.
     */
    public static int[] pendingAction; // 待执行的战斗操作

    // 战斗菜单相关
    private static final String[] battleMenuItems = new String[] { "攻", "技", "物", "防", "逃" };
    private static byte[] battleMenuState; // 战斗菜单状态
    /**
     * Per learned skill: [0] 'slot name', [1] ' cost parameter', [2] ' effect text'; the slot
     * prefix lets updateBattleSkillList recover the slot through parseLeadingInt.
     */
    private static String[][] battleSkillRows; // 战斗技能行信息
    private static String[] battleSkillNames; // 战斗技能名称
    private static String[] battleSkillCosts; // 战斗技能消耗
    private static byte[] battleSkillListState; // 战斗技能列表状态
    private static boolean useBlocked; // 不可使用提示

    // 战斗物品列表相关
    private static String[][] battleItemRows; // 战斗物品行信息
    private static String[] battleItemNames; // 战斗物品名称
    private static String[] battleItemCounts; // 战斗物品数量
    private static byte[] battleItemListState; // 战斗物品列表状态

    private static byte[] spareListState;

    // 商店物品数组
    private static Item[] shopItems;

    // 当前选中的商店物品
    private static Item selectedShopItem;

    // 静态初始化块 - 初始化各种菜单状态
    static {
        // 初始化主菜单列表状态
        setListPage(mainMenuState, mainMenuItems.length, 0);

        // 初始化属性菜单状态
        byte page_size = 4;
        // Page size 4 matches the four row rectangles that the list screens pass to drawList;
        // lists whose content is built later start with zero items and are resized when their
        // screen opens.
        initListState(attrMenuState = new byte[9], attrMenuItems.length, page_size, (byte) -1, (byte) 1);

        // 初始化装备槽位列表状态
        initListState(categoryState = new byte[9], categoryNames.length, page_size, (byte) -1, (byte) 1);
        // Each slot gets its own nine-byte state; buildEquipLists later sizes each one to the
        // unequip row plus that slot's items.
        categoryListStates = new byte[categoryNames.length][9];
        for (int i = 0; i < categoryListStates.length; i++) {
            initListState(categoryListStates[i], 0, page_size, (byte) -1, (byte) 1);
        }

        // 初始化装备操作菜单状态
        initListState(equipActionState = new byte[9], equipActionItems.length, page_size, (byte) -1, (byte) 1);

        // 初始化物品菜单状态
        initListState(inventoryState = new byte[9], 0, page_size, (byte) -1, (byte) 1);
        initListState(inventoryActionState = new byte[9], inventoryActionNames.length, page_size, (byte) -1,
                (byte) 1);

        // 初始化技能列表状态
        initListState(skillListState = new byte[9], 0, page_size, (byte) -1, (byte) 1);

        // 初始化任务列表状态
        initListState(taskListState = new byte[9], 0, page_size, (byte) -1, (byte) 1);

        // 初始化商店菜单状态
        initListState(shopListState = new byte[9], 0, page_size, (byte) -1, (byte) 1);
        initListState(shopActionState = new byte[9], shopActionNames.length, page_size, (byte) -1, (byte) 1);

        // 初始化系统菜单状态
        initListState(systemMenuState = new byte[9], systemMenuItems.length, page_size, (byte) -1, (byte) 1);

        // 初始化战斗菜单状态
        initListState(battleMenuState = new byte[9], battleMenuItems.length, 5, (byte) -1, (byte) 1);

        // 初始化战斗技能及物品列表状态
        initListStateWithFlag(battleSkillListState = new byte[9], 0, page_size, (byte) -1, (byte) 2, 2);
        initListStateWithFlag(battleItemListState = new byte[9], 0, page_size, (byte) -1, (byte) 2, 2);
        initListState(spareListState = new byte[9], 0, page_size, (byte) -1, (byte) 2);
    }

    // 初始化列表状态（带标志位）
    private static void initListStateWithFlag(byte[] stateArray, int totalCount, int perPage, byte extra,
            byte listType, int flag) {
        // The base fields are written first and then [7] is overwritten, because initListState
        // always sets it to 1.
        initListState(stateArray, totalCount, perPage, extra, listType);
        stateArray[7] = (byte) flag;
    }

    // 初始化列表状态
    // 列表状态数组结构：
    // [0] = 可见区域内的选中行
    // [1] = 当前页码
    // [2] = 总页数
    // [3] = 每页项目数
    // [4] = 最后一页的项目数
    // [5] = 附加参数（通常为-1），重新初始化时沿用
    // [6] = 列表类型标志，重新初始化时沿用
    // [7] = 附加标志
    // [8] = 滚动偏移（与页码共同决定可见区域的首项）
    private static void initListState(byte[] stateArray, int totalCount, int perPage, byte extra,
            byte listType) {
        // Reinitialising always puts the cursor on the first item; restoreListPosition steps it
        // forward again afterwards.
        stateArray[0] = 0; // 选中行
        stateArray[8] = 0; // 滚动偏移
        stateArray[1] = 0; // 当前页码

        // Pages and the per-page count are stored in bytes, so a list must stay under 128 pages
        // and perPage under 128. Example: 6 items at 4 per page give 6 / 4 = 1, plus one for the
        // remainder, so 2 pages.
        byte pages = (byte) (totalCount / perPage);
        if (totalCount % perPage != 0) {
            ++pages;
        }

        stateArray[2] = pages; // 总页数
        stateArray[3] = (byte) perPage; // 每页项目数

        // A full last page is recorded as perPage, not 0: 8 items at 4 per page give 2 pages with
        // 4 rows on the last, while 6 items give 2 rows there. With no items both [2] and [4] stay
        // 0.
        byte lastPageRows = (byte) (totalCount % perPage);
        if (totalCount != 0 && totalCount % perPage == 0) {
            lastPageRows = stateArray[3];
        }

        stateArray[4] = lastPageRows; // 最后一页的项目数
        stateArray[5] = extra;
        stateArray[6] = listType; // 列表类型标志
        stateArray[7] = 1;
    }

    // 获取列表中项目的总数
    private static int itemCount(byte[] stateArray) {
        // Rebuilds the count from the page fields: 2 pages, 4 per page and 2 on the last give (2 -
        // 1) * 4 + 2 = 6; zero pages means zero items.
        return stateArray[2] == 0 ? 0 : (stateArray[2] - 1) * stateArray[3] + stateArray[4];
    }

    // 以新的项目总数重建列表，并尽量保持之前的选中位置
    private static void restoreListPosition(byte[] stateArray, int totalCount) {
        // 获取当前选中的索引
        int previousIndex = selectedIndex(stateArray);

        // 重新初始化列表状态
        initListState(stateArray, totalCount, stateArray[3], stateArray[5], stateArray[6]);

        // 根据之前的索引恢复选中位置
        for (int i = 0; i < previousIndex && i < itemCount(stateArray) - 1; ++i) {
            // Walks forward one item at a time so the page, row and scroll fields stay consistent;
            // the cap at count - 1 keeps it from wrapping. Example: a previous index of 5 and a
            // new count of 3 stop after two steps at index 2, and a new count of 0 skips the loop.
            stepForward(stateArray);
        }
    }

    // 轮询列表输入，返回 -1 表示确认，-2 表示取消
    private static int pollListInput(byte[] stateArray) {
        // Down is tested before up, and either one clears the input flags and returns 0, so
        // confirm and cancel are not reported on the same call.
        if (FlagBits.isFlagSetOrZero(2)) { // 方向键下
            FlagBits.reset();
            stepForward(stateArray);
        } else if (FlagBits.isFlagSetOrZero(1)) { // 方向键上
            FlagBits.reset();
            stepBack(stateArray);
        } else {
            // Confirm and cancel leave the flags set; callers clear them with FlagBits.reset when
            // they act on the result.
            if (FlagBits.isFlagSetOrZero(328192)) { // 确认键
                return -1;
            }

            if (FlagBits.isFlagSetOrZero(655360)) { // 取消键
                return -2;
            }
        }

        return 0;
    }

    // 列表向上步进 - 移动列表中的选中项
    private static final int stepBack(byte[] stateArray) {
        // With no pages there is nothing to select, so the state is left untouched.
        if (stateArray[2] <= 0) {
            return 0; // 如果总页数为0，直接返回
        } else {
            --stateArray[0]; // 减少可见区域内的选中行

            int index = selectedIndex(stateArray);
            // Stepping back from the first item wraps to the last one.
            if (index < 0) {
                // 越过第一项时回绕到列表末尾
                stateArray[1] = (byte) (stateArray[2] - 1);
                if (stateArray[2] == 1) {
                    // 只有一页时选中该页最后一项
                    stateArray[0] = (byte) (rowCountOnPage(stateArray) - 1);
                    stateArray[8] = 0;
                } else {
                    // 否则停在可见区域底部，并调整滚动偏移
                    stateArray[0] = (byte) (stateArray[3] - 1);
                    // The offset is chosen so the absolute index lands on the last item. Example:
                    // 6 items at 4 per page, page set to 1 and row 3: offset = 5 - 4 - 3 = -2, and
                    // selectedIndex gives 4 + 3 - 2 = 5.
                    stateArray[8] = (byte) (itemCount(stateArray) - 1 - stateArray[3] * stateArray[1] - stateArray[0]);
                }
            } else if (stateArray[0] < 0) {
                // 选中行保持在可见区域顶部，改为向上滚动
                ++stateArray[0];
                // Moving above the top visible row scrolls instead: the row is put back and the
                // offset drops by one, so the absolute index still falls by one.
                --stateArray[8];
                // When the offset reaches -perPage the view has moved a whole page, which equals
                // the previous page with offset 0. Example at 4 per page: page 1, row 0, offset -3
                // (index 1) stepping back gives offset -4, so page 0 and offset 0, index 0.
                if (stateArray[8] <= -stateArray[3]) {
                    // 滚动满一页时换到前一页
                    --stateArray[1];
                    stateArray[8] = 0;
                }
            }

            return 0;
        }
    }

    // 列表向下步进 - 移动列表中的选中项
    private static final int stepForward(byte[] stateArray) {
        if (stateArray[2] <= 0) {
            return 0; // 如果总页数为0，直接返回
        } else {
            ++stateArray[0]; // 增加可见区域内的选中行

            // The bounds test runs before the row is clamped, so stepping past the last item wraps
            // to the first. Example: 6 items at 4 per page with page 1, row 3, offset -2 (index
            // 5): the row becomes 4, the index 6 exceeds 5, and all three fields reset to 0.
            if (selectedIndex(stateArray) > itemCount(stateArray) - 1) {
                // 如果索引超过总项目数，回到第一项
                stateArray[0] = 0;
                stateArray[1] = 0;
                stateArray[8] = 0;
            } else if (stateArray[0] > stateArray[3] - 1) {
                // 选中行保持在可见区域底部，改为向下滚动
                stateArray[0] = (byte) (stateArray[3] - 1);
                // Past the bottom row the view scrolls: the row stays at perPage - 1 and the
                // offset grows by one.
                ++stateArray[8];
                // A positive offset is rewritten as the next page with offset 1 - perPage, which
                // addresses the same item. Example at 4 per page: page 0, row 3 stepping forward
                // gives offset 1, then page 1 and offset -3, index 4 + 3 - 3 = 4.
                if (stateArray[8] > 0) {
                    // 滚动超过当前页时换到下一页
                    ++stateArray[1];
                    stateArray[8] = (byte) (-stateArray[3] + 1);
                }
            }

            return 0;
        }
    }

    // 获取当前页的项目数
    private static byte rowCountOnPage(byte[] stateArray) {
        // Only the last page can be short; every other page holds [3] rows.
        return stateArray[1] == stateArray[2] - 1 ? stateArray[4] : stateArray[3];
    }

    // 计算当前选中项的绝对索引
    private static int selectedIndex(byte[] stateArray) {
        // Absolute index is page * perPage + visible row + scroll offset; the offset is zero or
        // negative after a page change, so page 1, row 2, offset -3 at 4 per page is item 3.
        return stateArray[1] * stateArray[3] + stateArray[0] + stateArray[8];
    }

    // 重置列表选择
    private static void resetListCursor(byte[] stateArray) {
        // Moves the cursor to the first item; the page count and sizes from the last initListState
        // stay as they were.
        stateArray[1] = 0;
        stateArray[8] = 0;
        stateArray[0] = 0;
    }

    // 绘制列表 - 在指定矩形中绘制当前可见的列表项
    // mode：0=普通文本，1=使用TextUtil绘制，2=绘制数字
    private static void drawList(Graphics g, byte[] stateArray, String[] inputArray, int[][] rects,
            int selectedFrame, int normalFrame, int selectedFill, int normalFill, int selectedColor,
            int normalColor, int align, int mode, boolean showCursor) {
        if (stateArray[2] <= 0) {
            return; // 如果总页数为0，直接返回
        }
        byte page = stateArray[1]; // 当前页码
        byte rowsPerPage = stateArray[3]; // 每页项目数

        g.setFont(Fonts.smallFont);

        // 绘制当前可见的每个项目
        for (int row = 0; row < stateArray[3]; ++row) {
            // Row r of the view shows item perPage * page + offset + r, so rects must hold at
            // least perPage rectangles; the first row past the item count ends the drawing.
            // Example: page 1, offset -3 at 4 per page shows items 1 to 4.
            int index;

            // 计算当前项目的索引
            if ((index = rowsPerPage * page + stateArray[8] + row) >= itemCount(stateArray)) {
                return;
            }

            // The cursor style applies only when showCursor is set; a value of -1 for any fill,
            // frame or colour skips that step, leaving the Graphics colour as it was.
            if (row == stateArray[0] && showCursor) {
                if (selectedFill != -1) {
                    fillRectFromArray(g, rects[row], selectedFill);
                }

                if (selectedFrame != -1) {
                    drawFrameCentered(g, selectedFrame, rects[row]);
                }

                if (selectedColor != -1) {
                    g.setColor(selectedColor);
                }
            } else {
                if (normalFill != -1) {
                    fillRectFromArray(g, rects[row], normalFill);
                }

                if (normalFrame != -1) {
                    drawFrameCentered(g, normalFrame, rects[row]);
                }

                if (normalColor != -1) {
                    g.setColor(normalColor);
                }
            }

            // 绘制项目内容
            if (mode == 0) {
                // Centres the text vertically in the row; the anchors 17, 20 and 24 are
                // HCENTER|TOP, LEFT|TOP and RIGHT|TOP, matching the x chosen for each align value.
                int textY = rects[row][2] + (rects[row][4] - g.getFont().getHeight()) / 2; // 垂直居中
                switch (align) {
                    case 0: { // 居中对齐
                        int textX = rects[row][1] + rects[row][3] / 2;
                        g.drawString(inputArray[index], textX, textY, 17);
                        break;
                    }
                    case 1: { // 左对齐
                        int textX = rects[row][1] + 1;
                        g.drawString(inputArray[index], textX, textY, 20);
                        break;
                    }
                    case 2: { // 右对齐
                        int textX = rects[row][1] + rects[row][3] - 1;
                        g.drawString(inputArray[index], textX, textY, 24);
                        break;
                    }
                    default:
                        break;
                }
            } else if (mode == 1) {
                // Mode 1 ignores align and leaves placement to TextUtil.drawText with the row
                // rectangle.
                TextUtil.drawText(g, inputArray[index], rects[row], true);
            } else if (mode == 2) {
                // Mode 2 parses each entry with Integer.parseInt, so every entry must be a plain
                // decimal number.
                GameScreen.drawNumber(g, (byte) 2, Integer.parseInt(inputArray[index]),
                        rects[row][1] + rects[row][3] / 2, rects[row][2] + rects[row][4] / 2, null);
            }
        }
    }

    // 绘制滚动条
    private static final void drawScrollBar(Graphics g, int total, int index, int[] rect) {
        // The background and double border are drawn even for an empty list; only the knob depends
        // on the count.
        fillRectFromArray(g, rect, 16435021);
        drawRectFromArray(g, rect, 10936059);
        drawRectColor(g, rect[1] + 1, rect[2] + 1, rect[3] - 2, rect[4] - 2, 10936059);
        if (total <= 0) {
            return;
        }

        int knobX = rect[1] + rect[3] / 2;
        int knobY = rect[2];
        if (total == 1) {
            knobY += 0;
        } else {
            // The knob centre moves linearly from the top edge to the bottom edge: with 6 items,
            // index 5 and a height of 100 it sits at y + 5 * 100 / 5 = y + 100, and a single item
            // keeps it at the top.
            knobY += index * rect[4] / (total - 1);
        }

        g.setColor(16435021);
        // Three nested squares of 8, 6 and 4 pixels, centred on the knob point, alternate colours
        // to form a ring.
        g.fillRect(knobX - 4, knobY - 4, 8, 8);
        g.setColor(0);
        g.fillRect(knobX - 3, knobY - 3, 6, 6);
        g.setColor(16435021);
        g.fillRect(knobX - 2, knobY - 2, 4, 4);
    }

    // 设置简单列表状态
    // 列表状态数组结构：
    // [0] = 当前选中索引
    // [1] = 列表项目总数
    // [2] = 方向（0=左右键切换，1=上下键切换）
    private static void setListPage(byte[] stateArray, int items, int type) {
        // The simple layout has no paging: [0] wraps between 0 and [1] - 1 in handleListNav.
        stateArray[0] = 0; // 初始选中第一项
        stateArray[1] = (byte) items; // 列表项目总数
        stateArray[2] = (byte) type; // 方向
    }

    // 处理简单列表导航，返回 -1 表示确认，-2 表示取消
    private static int handleListNav(byte[] stateArray) {
        int result = 0;
        // Navigation is skipped for an empty list, but confirm and cancel are still reported.
        if (stateArray[1] > 0) {
            // 向前切换
            if (stateArray[2] == 0 && FlagBits.isFlagSetOrZero(4) || stateArray[2] == 1 && FlagBits.isFlagSetOrZero(1)) {
                stateArray[0] = --stateArray[0] < 0 ? (byte) (stateArray[1] - 1) : stateArray[0]; // 循环处理
                FlagBits.reset();
            }

            // 向后切换
            if (stateArray[2] == 0 && FlagBits.isFlagSetOrZero(8) || stateArray[2] == 1 && FlagBits.isFlagSetOrZero(2)) {
                stateArray[0] = ++stateArray[0] > stateArray[1] - 1 ? (byte) 0 : stateArray[0]; // 循环处理
                FlagBits.reset();
            }
        }

        // Unlike the navigation keys, confirm and cancel are not cleared here; the caller resets
        // them.
        if (FlagBits.isFlagSetOrZero(328192)) { // 确认键
            result = -1;
        } else if (FlagBits.isFlagSetOrZero(655360)) { // 取消键
            result = -2;
        }

        return result;
    }

    // 初始化UI
    public static final void initUi() {
        // Sprite and frame data must be loaded before buildFrameCache, which reads both tables.
        loadSpriteData("uidata_176X220.bin");
        currentScreen = -1;
        previousScreen = -1;

        // Every stack slot is marked empty; stackTop itself is not changed here.
        for (int i = screenStack.length - 1; i >= 0; --i) {
            screenStack[i] = -1;
        }

        buildFrameCache();
    }

    // 加载UI图像
    public static final void loadUiImages() {
        loadImageData("ui_Res.bin");
    }

    // 加载精灵数据
    private static void loadSpriteData(String fileName) {
        try {
            // File layout: a short count of sprite definitions, each a short length then that many
            // shorts; then the frame table as nested short counts for groups, states and frames,
            // each frame a short length followed by its shorts.
            DataInputStream dis = GameScreen.openStream(fileName);

            // 读取精灵定义
            spriteDefs = new short[dis.readShort()][];
            for (int i = 0; i < spriteDefs.length; ++i) {
                spriteDefs[i] = new short[dis.readShort()];
                for (int j = 0; j < spriteDefs[i].length; ++j) {
                    spriteDefs[i][j] = dis.readShort();
                }
            }

            // 读取帧表
            frameTable = new short[dis.readShort()][][][];
            for (int i = 0; i < frameTable.length; ++i) {
                frameTable[i] = new short[dis.readShort()][][];
                for (int j = 0; j < frameTable[i].length; ++j) {
                    frameTable[i][j] = new short[dis.readShort()][];
                    for (int k = 0; k < frameTable[i][j].length; ++k) {
                        frameTable[i][j][k] = new short[dis.readShort()];
                        for (int l = 0; l < frameTable[i][j][k].length; ++l) {
                            frameTable[i][j][k][l] = dis.readShort();
                        }
                    }
                }
            }

            dis.close();
        } catch (Exception e) {
            // Any read error only prints a tag, leaving the tables as far as they had been filled.
            System.out.println("readDataInfo()");
        }
    }

    // 加载图像数据
    private static void loadImageData(String fileName) {
        // Images are loaded once; later calls return at once.
        if (images != null) {
            return;
        }

        try {
            DataInputStream dis = GameScreen.openStream(fileName);
            // The first short sizes the array and the second counts the entries, so the file may
            // fill only some slots; each entry is a short slot index, an int byte length and that
            // many bytes of image data for Image.createImage.
            images = new Image[dis.readShort()];

            short count = dis.readShort(); // 图片数量
            for (int i = 0; i < count; ++i) {
                short index = dis.readShort(); // 图片索引

                int length = dis.readInt(); // 数据长度
                byte[] data = new byte[length];
                dis.readFully(data); // 读取数据
                images[index] = Image.createImage(data, 0, data.length); // 创建图片
            }

            dis.close();
        } catch (Exception e) {
            System.out.println("readPicInfo()");
        }
    }

    // 获取帧矩形
    public static final int[][] getFrameRects(int id) {
        // Looks up the cached rectangles by the decimal string of the packed frame ID; a frame
        // that had no layout rectangles returns null.
        return (int[][]) frameCache.get(String.valueOf(id));
    }

    // 构建帧矩形缓存：收集每帧中引用的矩形定义，换算为屏幕坐标
    private static void buildFrameCache() {
        frameCache = new Hashtable();
        Hashtable rectDefs = new Hashtable();

        // 收集矩形定义（首元素为负数的精灵定义）
        for (int i = 0; i < spriteDefs.length; ++i) {
            // A negative first element marks a layout rectangle rather than an image piece.
            if (spriteDefs[i][0] < 0) {
                rectDefs.put(String.valueOf(i), spriteDefs[i]);
            }
        }

        // Without any rectangle definitions the cache stays empty and every getFrameRects call
        // returns null.
        if (rectDefs.size() == 0) {
            return;
        }

        for (int i = 0; i < frameTable.length; ++i) {
            for (int j = 0; j < frameTable[i].length; ++j) {
                for (int k = 0; k < frameTable[i][j].length; ++k) {
                    Vector rects = new Vector();

                    int count;
                    // Each frame entry is a triple (definition index, centre x, centre y); a frame
                    // shorter than one triple is still checked at its first entry.
                    if ((count = frameTable[i][j][k].length / 3) == 0) {
                        count = 1;
                    }

                    for (int l = 0; l < count; ++l) {
                        String key = String.valueOf(frameTable[i][j][k][l * 3]);
                        if (rectDefs.containsKey(key)) {
                            short[] def = (short[]) rectDefs.get(key);
                            short type = def[0];
                            short width = def[4];
                            short height = def[5];
                            short centerX = frameTable[i][j][k][l * 3 + 1];
                            short centerY = frameTable[i][j][k][l * 3 + 2];
                            // Turns a centre given relative to the screen centre into a top-left
                            // corner: a 40 by 20 rectangle centred at (0, 0) becomes x = 0 - 20 +
                            // 88 = 68, y = 0 - 10 + 110 = 100. The stored type is the negative
                            // marker from the definition.
                            rects.addElement(new int[] { type, centerX - (width >> 1) + 88, centerY - (height >> 1) + 110, width, height });
                        }
                    }

                    if (rects.size() != 0) {
                        int[][] result = new int[rects.size()][5];

                        for (int n = 0; n < result.length; ++n) {
                            result[n] = (int[]) rects.elementAt(n);
                        }

                        // Only frames with at least one rectangle are cached, keyed the same way
                        // drawFrame decodes its ID.
                        frameCache.put(String.valueOf(i << 16 | j << 8 | k), result);
                    }
                }
            }
        }
    }

    // 绘制帧 - id 由组号、状态和帧号拼成，(x, y) 为帧中心
    public static final void drawFrame(Graphics g, int id, int x, int y) {
        // Example: 65793 is 1 << 16 | 1 << 8 | 1, so group 1, state 1, frame 1. Each field is 8
        // bits wide, so state and frame must stay below 256.
        int group = id >> 16 & 0xff;
        int state = id >> 8 & 0xff;
        int frameId = id & 0xff;
        short[] parts = frameTable[group][state][frameId];
        int length = parts.length;
        int pos = 0;
        while (pos < length) {
            short subImgId = parts[pos++];
            short[] def;
            // Layout rectangles share the frame's triples with image pieces; they are skipped here
            // and only used through frameCache.
            if ((def = spriteDefs[subImgId])[0] < 0) {
                // 矩形定义不绘制，跳过其坐标
                pos++;
                pos++;
                continue;
            }
            short extra;
            // A sixth definition value, when present, is passed to GameScreen.drawSprite as its
            // last argument; otherwise 0 is passed.
            if (def.length > 5) {
                extra = def[5];
            } else {
                extra = 0;
            }
            short offsetX = parts[pos++];
            short offsetY = parts[pos++];
            if (images[def[0]] == null) {
                System.out.println("UI image=null! subImgID=" + subImgId);
                System.out.println("\tid=" + group + "  state=" + state + "  frameID=" + frameId);
            }

            // Offsets run from (x, y) to the piece centre, and def[3] and def[4] are halved to
            // turn that centre into the top-left point drawn with anchor 20 (LEFT|TOP).
            GameScreen.drawSprite(g, images[def[0]], def[1], def[2], def[3], def[4], x + offsetX - (def[3] >> 1),
                    y + offsetY - (def[4] >> 1), 20, extra);
        }
    }

    // 在矩形中居中绘制帧
    public static final void drawFrameCentered(Graphics g, int id, int[] rect) {
        // Centres the frame in rect; for screenBounds that is (88, 110), the same origin
        // buildFrameCache uses for layout rectangles.
        drawFrame(g, id, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
    }

    // 在全屏中绘制帧
    public static final void drawFrameFullScreen(Graphics g, int id) {
        drawFrameCentered(g, id, screenBounds);
    }

    // 根据锚点计算矩形内的绘制坐标
    private static int[] anchorPoint(int[] rect, int align) {
        int[] point = new int[2];
        // The case values are MIDP Graphics anchor sums, such as 17 = HCENTER|TOP, 36 =
        // LEFT|BOTTOM and 65 = HCENTER|BASELINE, and each puts the point on the matching edge or
        // middle of the rectangle; any other value returns (0, 0).
        switch (align) {
            case 3: // 水平居中、垂直居中
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            case 6: // 左侧、垂直居中
                point[0] = rect[1];
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            case 10: // 右侧、垂直居中
                point[0] = rect[1] + rect[3];
                point[1] = rect[2] + (rect[4] >> 1);
                break;
            case 17: // 水平居中、顶部对齐，文字垂直居中
                point[0] = rect[1] + (rect[3] >> 1);
                // For 17 the y is moved down so that one line of Fonts.fontHeight is vertically
                // centred, even though the anchor says TOP.
                point[1] = rect[2] + (rect[4] - Fonts.fontHeight) / 2;
                break;
            case 20: // 左上
                point[0] = rect[1];
                point[1] = rect[2];
                break;
            case 24: // 右上
                point[0] = rect[1] + rect[3];
                point[1] = rect[2];
                break;
            case 33: // 底部居中
                point[0] = rect[1] + (rect[3] >> 1);
                point[1] = rect[2] + rect[4];
                break;
            case 36: // 左下
                point[0] = rect[1];
                point[1] = rect[2] + rect[4];
                break;
            case 40: // 右下
                point[0] = rect[1] + rect[3];
                point[1] = rect[2] + rect[4];
                break;
            case 65: // 水平居中、基线对齐
                point[0] = rect[1] + (rect[3] >> 1);
                // For 65 the baseline sits at the rectangle's middle, shifted by
                // Fonts.labelOffset.
                point[1] = rect[2] + (rect[4] >> 1) + Fonts.labelOffset;
                break;
            default:
                break;
        }

        return point;
    }

    // 在指定位置以指定对齐方式绘制文本
    public static final void drawTextAt(Graphics g, String text, int[] rect, int align) {
        if (text != null) {
            // The same align value picks the point in anchorPoint and is then passed to drawString
            // as its anchor, so both read it the same way.
            int[] point = anchorPoint(rect, align);
            g.drawString(text, point[0], point[1], align);
        }
    }

    // 绘制自动换行的文本，'&' 为换行符，返回已绘制的总高度
    public static final int drawWrappedText(Graphics g, String text, int offset, int x, int y, int width, int height,
            int align) {
        String line = null; // 当前行文本
        int lineWidth = 0; // 行宽度累计
        int drawX = x; // 绘制X坐标
        int drawY = y; // 绘制Y坐标
        int maxWidth = width; // 最大行宽
        int bottom = 0;
        int lineStart = 0; // 当前行起始索引

        // Each character's width is added before the tests, so a line breaks as soon as it would
        // exceed width.
        for (int i = 0; i < text.length(); ++i) {
            // 累计字符宽度
            lineWidth += g.getFont().charWidth(text.charAt(i));
            // '&' ends the line without being drawn; its width is discarded by the reset.
            if (text.charAt(i) == '&') { // 换行符
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                lineWidth = 0;
            } else if (lineWidth > maxWidth) { // 超过最大宽度，需要换行
                // Backing up one index makes the overflowing character the first of the next line,
                // because the loop increment brings i back to it.
                i--;
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
                lineStart = i + 1;
            } else if (i == text.length() - 1) { // 到达文本末尾
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
            }

            // Each emitted line is clipped to the box, so lines moved above or below it by offset
            // are cut off; the previous clip is saved and restored around the draw.
            if (line != null) {
                TextUtil.saveClip(g);
                g.setClip(x, y, width, height);
                // Only anchors 17 and 20 draw anything; any other align still advances drawY.
                switch (align) {
                    case 17: // 居中对齐
                        drawX = x + width / 2;
                        g.drawString(line, drawX, drawY + offset, align);
                        break;
                    case 20: // 左对齐
                        g.drawString(line, drawX, drawY + offset, align);
                        break;
                    default:
                        break;
                }

                // 移动到下一行
                bottom = drawY += g.getFont().getHeight() + 1;
                line = null;
                TextUtil.restoreClip(g);
            }
        }

        // The height counts every line regardless of offset, so 'ab&cd' gives 2 * (font height +
        // 1); callers compare it with -offset to know when the text has scrolled fully past.
        return bottom - y; // 返回总高度
    }

    // 在矩形内绘制多行文本
    public static final int drawTextInRect(Graphics g, String text, int offset, int[] rect, int align) {
        // Unpacks a {type, x, y, width, height} rectangle for drawWrappedText.
        return drawWrappedText(g, text, offset, rect[1], rect[2], rect[3], rect[4], align);
    }

    // 设置玩家引用
    public static final void setPlayerRef(Hero player) {
        GameUi.player = player;
    }

    // 更新当前屏幕
    public static final void updateCurrentScreen() {
        // Only the top screen receives input, while drawScreenStack paints the whole stack.
        updateScreen(currentScreen);
    }

    // 绘制屏幕堆栈
    public static final void drawScreenStack(Graphics g) {
        // Painting from index 0 upward lets upper screens overlay the ones below them.
        for (int i = 0; i <= stackTop; ++i) {
            drawScreen(g, screenStack[i]);
        }
    }

    // 推送屏幕到堆栈
    public static final void pushScreen(int screenID) {
        // Reopening a screen already on the stack drops everything above it instead of adding a
        // duplicate, so pushScreen never stores an ID twice. In both cases onScreenOpen then runs
        // for the resulting top screen.
        boolean found = false;

        // 检查屏幕是否已在堆栈中
        for (int i = 0; i <= stackTop; ++i) {
            if (screenStack[i] == screenID) {
                found = true;
                // Example: stack [0, 101, 104] and pushScreen(101) leaves [0, 101] with
                // previousScreen 0.
                stackTop = i;
                currentScreen = screenStack[stackTop];
                if (stackTop > 0) {
                    previousScreen = screenStack[stackTop - 1];
                } else {
                    previousScreen = -1;
                }
                break;
            }
        }

        // 如果屏幕不在堆栈中，添加到堆栈
        if (!found) {
            previousScreen = currentScreen;
            currentScreen = screenID;
            // A new ID goes on top; the array has 15 slots, which bounds how many distinct screens
            // can be open.
            screenStack[++stackTop] = currentScreen;
        }

        // 执行屏幕打开逻辑
        onScreenOpen(currentScreen);
    }

    // 返回上一个屏幕
    public static final void goBack() {
        // Goes through pushScreen, so the previous screen, if still stacked, becomes the top and
        // its open routine runs again.
        pushScreen(previousScreen);
    }

    // 从堆栈中弹出屏幕
    private static void popScreenStack() {
        // The removed screen becomes previousScreen. Unlike pushScreen, no open routine runs for
        // the screen now on top.
        previousScreen = currentScreen;

        if (--stackTop >= 0) {
            currentScreen = screenStack[stackTop];
        } else {
            currentScreen = -1;
            // Popping an empty stack keeps stackTop at -1 and currentScreen at -1.
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    // 更新主菜单
    private static final void updateMainMenu() {
        // Pending prompts are checked first and take the input, so the option list below only
        // moves when no prompt is shown.
        if (exitPrompt) {
            // 处理退出确认对话框
            if (FlagBits.isFlagSetOrZero(328192)) {
                FlagBits.reset();
                popScreenStack();
                // The menu is popped before GameScreen.exitGame is called.
                GameScreen.exitGame();
                return;
            }
            if (FlagBits.isFlagSetOrZero(655360)) {
                exitPrompt = false;
                FlagBits.reset();
            }
            return;
        }
        if (noSavePrompt) {
            // 处理无存档对话框
            if (FlagBits.isFlagSetOrZero(655360)) {
                noSavePrompt = false;
                FlagBits.reset();
            }
            return;
        }
        if (deleteSavePrompt) {
            // 处理删除存档对话框
            if (FlagBits.isFlagSetOrZero(328192)) {
                // saveDeleted is raised only around storeRecord(..., 2) and lowered right after,
                // so only that one write sees it set.
                deleteSavePrompt = false;
                GameScreen.saveDeleted = true;
                GameScreen.storeRecord("RMS_GAME_DREAM", 2);
                GameScreen.saveDeleted = false;
                FlagBits.reset();
                popScreenStack();
                GameScreen.setState((byte) 0);
            }

            // 取消删除存档
            if (FlagBits.isFlagSetOrZero(655360)) {
                deleteSavePrompt = false;
                FlagBits.reset();
                return;
            }
            // Clearing the flags here means a key handled above is not read again by handleListNav
            // below.
            FlagBits.reset();
        }

        // 处理菜单输入
        switch (handleListNav(mainMenuState)) {
            case -2:
                FlagBits.reset();
                break;
            case -1: // 确认键
                switch (mainMenuState[0]) {
                    case 0: // 新游戏
                        // A new game over a stored record asks to delete it first; with no record
                        // flag, or with saveDeleted already set, the game starts at once through
                        // setState(0).
                        if (GameScreen.getRecordFlags()[1]) {
                            if (!GameScreen.saveDeleted) {
                                // showDialog stores the texts and dialogOpen is cleared at once,
                                // so the prompt flag rather than the generic dialog flag drives
                                // input here and drawing in drawMainMenu.
                                showDialog("是否删除存档", "确定", "返回");
                                dialogOpen = false;
                                deleteSavePrompt = true;
                                break;
                            }
                            popScreenStack();
                            GameScreen.setState((byte) 0);
                            break;
                        }
                        popScreenStack();
                        GameScreen.setState((byte) 0);
                        break;
                    case 1: // 继续
                        // Continue needs record flag 1 and saveDeleted clear; it then reads record
                        // 1 and starts loading GameScreen.loadSlot, otherwise it shows the no-save
                        // prompt.
                        if (GameScreen.getRecordFlags()[1]) {
                            if (!GameScreen.saveDeleted) {
                                GameScreen.readRecord("RMS_GAME_DREAM", 1);
                                popScreenStack();
                                GameScreen.startLoad(GameScreen.loadSlot);
                                break;
                            }
                            showDialog("没有有效的存档", null, "返回");
                            dialogOpen = false;
                            noSavePrompt = true;
                            break;
                        }
                        showDialog("没有有效的存档", null, "返回");
                        dialogOpen = false;
                        noSavePrompt = true;
                        break;
                    case 2: // 帮助
                        // Help and about replace the menu on the stack rather than covering it;
                        // their cancel handlers pop themselves and push 0 to come back.
                        popScreenStack();
                        pushScreen(1);
                        break;
                    case 3: // 关于
                        popScreenStack();
                        pushScreen(3);
                        break;
                    case 4: // 退出
                        exitPrompt = true;
                        break;
                    default:
                        break;
                }

                // Confirm handling always clears the flags and returns, whatever option was
                // chosen.
                FlagBits.reset();
                return;
            default:
                break;
        }
    }

    // 绘制主菜单
    public static final void drawMainMenu(Graphics g) {
        // 获取界面布局
        screenLayouts = getFrameRects(262144);
        // 262144 is group 4, state 0, frame 0; its cached rectangles give the option box ([0]) and
        // two button slots ([1] and [2]).
        drawFrameFullScreen(g, 262144);
        currentLayout = screenLayouts[0]; // 当前选项区域
        // Only the selected option is shown, centred in its box; the direction keys of the simple
        // list cycle through the five names.
        TextUtil.drawText(g, mainMenuItems[mainMenuState[0]], currentLayout[1] + currentLayout[3] / 2,
                currentLayout[2] + (currentLayout[4] - Fonts.fontHeight) / 2, 17, 16777215, 0);
        currentLayout = screenLayouts[1];
        drawFrameCentered(g, 3, currentLayout);
        currentLayout = screenLayouts[2];
        drawFrameCentered(g, 2, currentLayout);

        // 绘制游戏标题
        g.setColor(16777215);
        g.setColor(15975757);
        // The title lines use fixed coordinates; 17 is HCENTER|TOP and 24 RIGHT|TOP.
        g.drawString("梦幻群侠传", 88, Fonts.fontHeight + 10, 17);
        g.setColor(16711680);
        g.drawString("之天剑如虹", 145, Fonts.fontHeight * 2 + 12, 24);
        g.setColor(16777215);
        g.drawString("确认", 0, 215, 36);

        // 绘制退出确认对话框
        if (exitPrompt) {
            // The exit prompt blanks Fonts.screenRect and draws its own texts rather than using
            // the dialog box.
            fillRectFromArray(g, Fonts.screenRect, 0);
            g.setColor(16777215);
            g.drawString("退出游戏吗？", 88, 110, 65);
            g.drawString("是", 0, 215, 36);
            g.drawString("否", 176, 215, 40);
        }

        // 绘制无存档对话框
        if (noSavePrompt) {
            // Both save prompts draw the texts stored by showDialog in updateMainMenu.
            drawDialog(g);
        }

        // 绘制删除存档对话框
        if (deleteSavePrompt) {
            drawDialog(g);
        }
    }

    // 重置帮助文本滚动
    private static final void resetHelpScroll() {
        // Starting at the box height puts the first line at the bottom of the text box.
        scrollOffset = scrollBounds[4];
    }

    // 更新帮助界面
    private static final void updateHelpScreen() {
        // 按返回键回到主菜单
        if (FlagBits.isFlagSetOrZero(655360)) {
            // Cancel returns to the main menu by replacing this screen with screen 0.
            popScreenStack();
            pushScreen(0);
        }
    }

    // 绘制帮助界面
    private static final void drawHelpScreen(Graphics g) {
        g.setColor(16777215);
        // The offset drops by 3 pixels on every draw, scrolling the text upward inside
        // scrollBounds.
        int height = drawTextInRect(g,
                "菜单操作&方向键：移动选项&左软键：确定&右软键：返回&游戏操作&2,4,6,8键及方向键：&四方向移动&5键及中间键：确认和对话&左软键：属性菜单&右软键：系统菜单&",
                scrollOffset -= 3, scrollBounds, 20);
        // Once the text has moved more than its own height above the box top it starts again from
        // the bottom; with a height of 220 that happens when scrollOffset falls below -220.
        if (-scrollOffset > height) {
            scrollOffset = scrollBounds[4];
        }

        g.drawString("返回", 176, 216, 40);
    }

    // 重置关于界面滚动
    private static final void resetAboutScroll() {
        scrollOffset = scrollBounds[4];
    }

    // 更新关于界面
    private static final void updateAboutScreen() {
        // 按返回键回到主菜单
        if (FlagBits.isFlagSetOrZero(655360)) {
            popScreenStack();
            pushScreen(0);
        }
    }

    // 绘制关于界面
    public static final void drawAboutScreen(Graphics g) {
        g.setColor(16777215);
        // Same scroll rule as the help text, but each line is centred with anchor 17.
        int height = drawTextInRect(g,
                "关于&示例公司－中国地区发行商&010－55500000&www.publisher.example&support@publisher.example",
                scrollOffset -= 3, scrollBounds, 17);
        if (-scrollOffset > height) {
            scrollOffset = scrollBounds[4];
        }

        g.drawString("返回", 176, 216, 40);
    }

    // 更新属性菜单主界面
    private static final void updateMainGameMenu() {
        // attrMenuState is a paged list, so up and down move the cursor and scroll it four rows at
        // a time.
        switch (pollListInput(attrMenuState)) {
            case -2:
                FlagBits.reset();
                popScreenStack();
                // Cancel leaves the menu and returns the game to state 4.
                GameScreen.setState((byte) 4);
                break;
            case -1:
                FlagBits.reset();
                // The menu is popped before the chosen screen is pushed, so one sub-screen
                // replaces it; each sub-screen comes back by pushing 101.
                popScreenStack();
                switch (selectedIndex(attrMenuState)) {
                    case 0:
                        pushScreen(102);
                        break;
                    case 1:
                        pushScreen(104);
                        break;
                    case 2:
                        pushScreen(103);
                        break;
                    case 3:
                        pushScreen(105);
                        break;
                    case 4:
                        pushScreen(106);
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    // 绘制属性菜单主界面
    private static final void drawMainGameMenu(Graphics g) {
        // 66816 is group 1, state 5, frame 0; rectangle 1 is the panel, 2 to 5 the four list rows,
        // and 6 and 7 hold the two button frames.
        screenLayouts = getFrameRects(66816);
        currentLayout = screenLayouts[1];
        fillRectFromArray(g, currentLayout, 1260109);
        drawBorderedPanel(g, currentLayout, 15975757, 16768390, 0);

        int[][] rects = new int[][] { screenLayouts[2], screenLayouts[3], screenLayouts[4], screenLayouts[5] };

        // Drawn without row frames; a different row fill and text colour mark the cursor, and the
        // text is centred.
        drawList(g, attrMenuState, attrMenuItems, rects, -1, -1, 16776960, 16777215, 16711680, 0, 0, 0, true);
        currentLayout = screenLayouts[6];
        drawFrameCentered(g, 0, currentLayout);
        currentLayout = screenLayouts[7];
        drawFrameCentered(g, 1, currentLayout);
        // The full-screen frame is drawn last so its artwork sits on top of the list.
        drawFrameFullScreen(g, 66816);
    }

    // 显示对话框（默认位置）
    public static final void showDialog(String title, String okText, String cancelText) {
        // The default point (88, 110) is the canvas centre and makes drawDialogAt use the boxed
        // layout.
        showDialogAt(title, okText, cancelText, 88, 110); // 默认对话框位置
    }

    // 在指定位置显示对话框
    public static final void showDialogAt(String title, String okText, String cancelText, int x, int y) {
        // Only stores the texts and raises dialogOpen; each screen's update and draw methods show
        // and close the dialog.
        dialogTitle = title;
        dialogOkText = okText;
        dialogCancelText = cancelText;
        dialogOpen = true;
        dialogX = x;
        dialogY = y;
    }

    // 绘制对话框
    public static final void drawDialog(Graphics g) {
        drawDialogAt(g, dialogTitle, dialogOkText, dialogCancelText, dialogX, dialogY);
    }

    // 在默认位置绘制对话框
    public static final void drawDialogDefault(Graphics g, String title, String okText, String cancelText) {
        drawDialogAt(g, title, okText, cancelText, 88, 110); // 默认位置
    }

    // 绘制对话框：默认位置时画在预设框中，否则只绘制标题
    public static final void drawDialogAt(Graphics g, String title, String okText, String cancelText, int x, int y) {
        // The boxed layout comes from frame 131074 (group 2, state 0, frame 2). Any other position
        // draws just the title, on its baseline at (x, y + labelOffset), and ignores the button
        // texts.
        if (x == 88 && y == 110) {
            drawDialogInBox(g, title, okText, cancelText, getFrameRects(131074)[0]);
            return;
        }
        g.setColor(16777215);
        g.drawString(title, x, y + Fonts.labelOffset, 65);
    }

    // 在指定矩形内绘制对话框
    public static final void drawDialogInBox(Graphics g, String title, String okText, String cancelText, int[] rect) {
        // The background and outer border reach 2 pixels past the rectangle on each side, with a
        // second border on the rectangle itself.
        fillRectColor(g, rect[1] - 2, rect[2] - 2, rect[3] + 4, rect[4] + 4, 0);
        drawRectFromArray(g, rect, 15975757);
        drawRectColor(g, rect[1] - 2, rect[2] - 2, rect[3] + 4, rect[4] + 4, 15975757);
        g.setColor(16777215);
        // A title narrower than the box is drawn once in its middle; a wider one is wrapped inside
        // the box.
        if (Fonts.smallFont.stringWidth(title) < rect[3]) {
            // 单行文本居中显示
            g.drawString(title, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1) + Fonts.labelOffset, 65);
        } else {
            // 多行文本自动换行并滚动显示
            int height;
            // Scrolling by 3 per draw happens only while the wrapped height exceeds the box, and
            // the offset returns to the box height once the text has passed the top.
            if ((height = drawTextInRect(g, title, dialogScrollOffset, rect, 17)) > rect[4]) {
                dialogScrollOffset -= 3; // 向上滚动
            }

            if (-dialogScrollOffset > height) {
                dialogScrollOffset = rect[4]; // 重置滚动
            }
        }

        if (okText != null) {
            // The button texts are anchored at the box's bottom-left (36, LEFT|BOTTOM) and
            // bottom-right (40, RIGHT|BOTTOM) corners.
            g.drawString(okText, rect[1], rect[2] + rect[4], 36); // 左下角确认按钮
        }

        if (cancelText != null) {
            g.drawString(cancelText, rect[1] + rect[3], rect[2] + rect[4], 40); // 右下角取消按钮
        }
    }

    // 更新属性界面
    private static final void updateAttributeScreen() {
        // Cancel is the only input; it returns to the attribute menu (101).
        if (FlagBits.isFlagSetOrZero(655360)) {
            FlagBits.reset();
            popScreenStack();
            pushScreen(101);
        }
    }

    // 绘制属性界面
    private static final void drawAttributeScreen(Graphics g) {
        // 背景使用上一次绘制时的布局
        currentLayout = screenLayouts[0];
        // The background rectangle comes from the layout left by the previous draw, before this
        // screen's own layout (group 1, state 0, frame 0) is loaded.
        fillRectFromArray(g, currentLayout, 0);
        screenLayouts = getFrameRects(65536);
        currentLayout = screenLayouts[1];
        g.setColor(15975757);
        g.drawLine(currentLayout[1], currentLayout[2], currentLayout[1] + currentLayout[3], currentLayout[2]);
        currentLayout = screenLayouts[2];
        g.setColor(65280);
        drawTextAt(g, "属性", currentLayout, 20);
        currentLayout = screenLayouts[3];
        g.setColor(16777215);
        drawTextAt(g, "体", currentLayout, 17);
        currentLayout = screenLayouts[4];
        TextUtil.drawText(g, player.stats[1] + "/" + player.stats[2],
                currentLayout, true);
        currentLayout = screenLayouts[5];
        fillRectFromArray(g, currentLayout, 16777215);
        // Bar widths scale the current value to the bar width: 30 of 120 over an 80-pixel bar
        // gives 30 * 80 / 120 = 20; the maximum value must not be 0.
        int hpWidth = player.stats[1] * currentLayout[3] / player.stats[2];
        fillRectColor(g, currentLayout[1], currentLayout[2], hpWidth, currentLayout[4], 16711680);
        currentLayout = screenLayouts[6];
        g.setColor(16777215);
        drawTextAt(g, "气", currentLayout, 17);
        currentLayout = screenLayouts[7];
        TextUtil.drawText(g, player.stats[3] + "/" + player.stats[4],
                currentLayout, true);
        currentLayout = screenLayouts[8];
        fillRectFromArray(g, currentLayout, 16777215);
        // Same proportion for the pair shown beside 气.
        int mpWidth = player.stats[3] * currentLayout[3] / player.stats[4];
        fillRectColor(g, currentLayout[1], currentLayout[2], mpWidth, currentLayout[4], 255);
        currentLayout = screenLayouts[9];
        g.setColor(16777215);
        drawTextAt(g, "攻", currentLayout, 17);
        currentLayout = screenLayouts[10];
        TextUtil.drawText(g, "" + player.stats[5], currentLayout, true);
        currentLayout = screenLayouts[11];
        g.setColor(16777215);
        drawTextAt(g, "防", currentLayout, 17);
        currentLayout = screenLayouts[12];
        TextUtil.drawText(g, "" + player.stats[6], currentLayout, true);
        currentLayout = screenLayouts[13];
        g.setColor(16777215);
        drawTextAt(g, "速", currentLayout, 17);
        currentLayout = screenLayouts[14];
        TextUtil.drawText(g, "" + player.stats[0], currentLayout, true);
        currentLayout = screenLayouts[15];
        g.setColor(16777215);
        drawTextAt(g, "闪", currentLayout, 17);
        currentLayout = screenLayouts[16];
        TextUtil.drawText(g, "" + player.stats[10], currentLayout, true);
        currentLayout = screenLayouts[17];
        g.setColor(16777215);
        drawTextAt(g, "级别", currentLayout, 17);
        currentLayout = screenLayouts[18];
        TextUtil.drawText(g, player.stats[16] + "", currentLayout, true);
        currentLayout = screenLayouts[19];
        // The 2-pixel line shows stats[23] over stats[11] the same way, so 50 of 200 over 120
        // pixels is 30.
        int expWidth = player.stats[23] * currentLayout[3] / player.stats[11];
        g.setColor(16777215);
        g.fillRect(currentLayout[1], currentLayout[2], currentLayout[3], 2);
        g.setColor(65280);
        g.fillRect(currentLayout[1], currentLayout[2], expWidth, 2);
        // Frame 65536 is drawn last, over the texts and bars.
        drawFrameFullScreen(g, 65536);
    }

    // 重置装备界面
    public static final void resetEquipLists() {
        // itemListState is cleared first and pointed at slot 0's state after the lists are
        // rebuilt, so afterwards it refers to one of categoryListStates.
        itemListState = null;
        // The slot cursor returns to the first slot each time the screen opens.
        initListState(categoryState, categoryNames.length, 4, (byte) -1, (byte) 1);
        categoryItems = new Vector[categoryNames.length];
        buildEquipLists();
        itemListState = categoryListStates[0];
    }

    // 按槽位整理未穿戴的装备，并生成显示名称
    private static final void buildEquipLists() {
        Vector weapons = new Vector();
        Vector armors = new Vector();
        Vector shoes = new Vector();
        Vector helmets = new Vector();
        Vector rings = new Vector();
        // Hashtable enumeration has no fixed order, so the item order within each slot list
        // follows the table.
        Enumeration keys = Hero.equipment.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item item = (Item) Hero.equipment.get(key);
            // Items are grouped by getSlot; slot values outside 0 to 4 are left out of every list.
            switch (item.getSlot()) {
                case 0:
                    // An item whose ID equals the one worn in its slot is left out, so only items
                    // that can be swapped in are offered; matching is by ID, not by key.
                    if (player.equipped[0] != item.getId()) {
                        weapons.addElement(key);
                    }
                    continue;
                case 1:
                    if (player.equipped[1] != item.getId()) {
                        armors.addElement(key);
                    }
                    continue;
                case 2:
                    if (player.equipped[2] != item.getId()) {
                        shoes.addElement(key);
                    }
                    continue;
                case 3:
                    if (player.equipped[3] != item.getId()) {
                        helmets.addElement(key);
                    }
                    continue;
                case 4:
                    if (player.equipped[4] != item.getId()) {
                        rings.addElement(key);
                    }
                    continue;
                default:
                    continue;
            }
        }
        // Fills categoryItems in slot order; the array must already have five entries, which
        // resetEquipLists provides.
        for (int i = 0; i < categoryItems.length; i++) {
            switch (i) {
                case 0:
                    categoryItems[i] = weapons;
                    break;
                case 1:
                    categoryItems[i] = armors;
                    break;
                case 2:
                    categoryItems[i] = shoes;
                    break;
                case 3:
                    categoryItems[i] = helmets;
                    break;
                case 4:
                    categoryItems[i] = rings;
                    break;
                default:
                    break;
            }
        }
        equippedNames = new String[categoryItems.length];
        for (int i = 0; i < equippedNames.length; i++) {
            int equippedId;
            // A negative worn ID means the slot is empty; otherwise the name is looked up by the
            // ID's decimal string, which must be a key of Hero.equipment.
            if ((equippedId = player.equipped[i]) < 0) {
                equippedNames[i] = "空";
            } else {
                Item item = (Item) Hero.equipment.get(String.valueOf(equippedId));
                equippedNames[i] = item.getName();
            }
        }
        slotItemNames = new String[5][];
        for (int i = 0; i < slotItemNames.length; i++) {
            slotItemNames[i] = new String[categoryItems[i].size() + 1];
            // Row 0 of every slot list is the unequip entry, so each list has at least one row.
            slotItemNames[i][0] = "卸下当前装备";
            for (int j = 1; j < slotItemNames[i].length; j++) {
                String key = (String) categoryItems[i].elementAt(j - 1);
                Item item = (Item) Hero.equipment.get(key);
                slotItemNames[i][j] = item.getName();
            }
            // Reinitialising puts each slot's cursor back on row 0, sized to the unequip row plus
            // that slot's items.
            initListState(categoryListStates[i], slotItemNames[i].length, 4, (byte) -1, (byte) 1);
        }
    }

    // 更新装备界面
    public static final void updateEquipScreen() {
        // Input goes to the innermost open layer: the dialog, then within a slot's item list the
        // discard prompt, then the action menu, then the item list itself, and otherwise the slot
        // list.
        if (dialogOpen) {
            if (FlagBits.isFlagSetOrZero(655360)) {
                dialogOpen = false;
                FlagBits.reset();
            }
            return;
        }
        if (equipMode) {
            if (equipActionOpen) {
                if (discardConfirm) {
                    if (FlagBits.isFlagSetOrZero(328192)) {
                        FlagBits.reset();
                        // Discarding removes one unit of the chosen equipment and rebuilds every
                        // slot list, which also resets their cursors.
                        Hero.consumeItem(selectedItem, 1);
                        buildEquipLists();
                        discardConfirm = false;
                        equipActionOpen = false;
                        return;
                    }
                    if (FlagBits.isFlagSetOrZero(655360)) {
                        FlagBits.reset();
                        discardConfirm = false;
                    }
                    return;
                }
                int result;
                if ((result = pollListInput(equipActionState)) == -1) {
                    FlagBits.reset();
                    // The item list row is one past the index in categoryItems because of the
                    // unequip row, hence the - 1.
                    String key = (String) categoryItems[selectedIndex(categoryState)].elementAt(selectedIndex(itemListState) - 1);
                    selectedItem = (Item) Hero.equipment.get(key);
                    switch (selectedIndex(equipActionState)) {
                        case 0: // 穿上
                            // A failed equip keeps the action menu open behind the dialog, with the
                            // list and its cursor as they were. Success closes both menus and
                            // rebuilds the lists.
                            if (!player.equip(selectedItem)) {
                                showDialog("级别不足", null, "返回");
                            } else {
                                showDialog("穿上" + selectedItem.getName(), null,
                                        "返回");
                                equipMode = false;
                                equipActionOpen = false;
                                buildEquipLists();
                            }
                            break;
                        case 1: // 丢弃
                            // showDialog only stores the confirmation texts; dialogOpen is lowered
                            // so the discardConfirm branch above takes the next keys and
                            // drawEquipScreen draws the box.
                            discardConfirm = true;
                            showDialog("确认丢弃？", "是", "否");
                            dialogOpen = false;
                            break;
                        case 2: // 返回
                            FlagBits.reset();
                            equipActionOpen = false;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Cancel closes only the action menu, returning to the same slot's item list.
                if (result == -2) {
                    FlagBits.reset();
                    equipActionOpen = false;
                }
                return;
            }
            int result;
            if ((result = pollListInput(itemListState)) == -1) {
                FlagBits.reset();
                // Row 0 unequips the item worn in the selected slot; with an empty slot confirming
                // does nothing.
                if (selectedIndex(itemListState) == 0) {
                    // 卸下当前装备
                    int equippedId;
                    if ((equippedId = player.equipped[selectedIndex(categoryState)]) >= 0) {
                        Item item = (Item) Hero.equipment.get(String.valueOf(equippedId));
                        player.unequip(item);
                        showDialog("卸下" + item.getName(), null, "返回");
                        // The lists are rebuilt after unequipping so names and rows follow the
                        // player's new equipment; the dialog shown above waits for cancel in the
                        // dialogOpen branch.
                        buildEquipLists();
                    }
                    return;
                }
                // Any other row opens the action menu with its cursor on the first action.
                equipActionOpen = true;
                resetListCursor(equipActionState);
                return;
            }
            if (result == -2) {
                FlagBits.reset();
                // Cancel returns from the slot's item list to the slot list without popping the
                // screen.
                equipMode = false;
            }
            return;
        }
        int result;
        if ((result = pollListInput(categoryState)) == -1) {
            FlagBits.reset();
            equipMode = true;
            // itemListState is pointed at the selected slot's own state, then its cursor is put on
            // the unequip row.
            itemListState = categoryListStates[selectedIndex(categoryState)];
            resetListCursor(itemListState);
            return;
        }
        if (result == -2) {
            // Cancel from the slot list leaves the screen and returns to the attribute menu.
            popScreenStack();
            pushScreen(101);
            FlagBits.reset();
        }
    }

    // 绘制装备界面
    public static final void drawEquipScreen(Graphics g) {
        if (!equipMode) {
            // 65792 is group 1, state 1, frame 0, and the slot mode's 65793 is frame 1 of the same
            // state.
            screenLayouts = getFrameRects(65792);
            currentLayout = screenLayouts[0];
            fillRectFromArray(g, currentLayout, 0);
            currentLayout = screenLayouts[1];
            g.setColor(15975757);
            g.drawLine(currentLayout[1], currentLayout[2], currentLayout[1] + currentLayout[3], currentLayout[2]);
            currentLayout = screenLayouts[2];
            g.setColor(65280);
            drawTextAt(g, "装备", currentLayout, 20);
            int[][] nameRects = { screenLayouts[3], screenLayouts[4], screenLayouts[5], screenLayouts[6] };
            int[][] equippedRects = { screenLayouts[7], screenLayouts[8], screenLayouts[9], screenLayouts[10] };
            // The cursor's visible row picks the name rectangle (3 + row) and the worn-name
            // rectangle (7 + row), and the highlight spans from the left of the first to the right
            // of the second.
            byte row = categoryState[0];
            // 高亮当前选中的整行
            fillRectColor(g, screenLayouts[3 + row][1], screenLayouts[3 + row][2],
                    screenLayouts[7 + row][1] + screenLayouts[7 + row][3] - screenLayouts[3 + row][1],
                    screenLayouts[3 + row][4], 16777215);
            // Both columns are drawn from the same list state, so they scroll and highlight
            // together.
            drawList(g, categoryState, categoryNames, nameRects, -1, -1, -1, -1, 16711680, 16777215, 0, 0, true);
            drawList(g, categoryState, equippedNames, equippedRects, -1, -1, -1, -1, 16711680, 16777215, 0, 0, true);
            currentLayout = screenLayouts[11];
            drawRectFromArray(g, currentLayout, 15975757);
            // The description box shows the worn item of the selected slot, or 空.
            int equippedId = player.equipped[selectedIndex(categoryState)];
            g.setColor(16777215);
            if (equippedId >= 0) {
                drawTextInRect(g, ((Item) Hero.equipment.get(String.valueOf(equippedId))).getDescription(), 0,
                        currentLayout, 20);
            } else {
                drawTextAt(g, "空", currentLayout, 17);
            }
            currentLayout = screenLayouts[12];
            drawScrollBar(g, itemCount(categoryState), selectedIndex(categoryState), currentLayout);
        } else {
            screenLayouts = getFrameRects(65793);
            currentLayout = screenLayouts[0];
            fillRectFromArray(g, currentLayout, 0);
            currentLayout = screenLayouts[1];
            g.setColor(15975757);
            g.drawLine(currentLayout[1], currentLayout[2], currentLayout[1] + currentLayout[3], currentLayout[2]);
            currentLayout = screenLayouts[2];
            g.setColor(65280);
            drawTextAt(g, "装备", currentLayout, 20);
            int[][] rects = { screenLayouts[3], screenLayouts[4], screenLayouts[5], screenLayouts[6] };
            if (!equipActionOpen) {
                // The item list and the action menu share the same four row rectangles; only one
                // is drawn at a time.
                drawList(g, itemListState, slotItemNames[selectedIndex(categoryState)], rects, -1, -1, 16777215, 0,
                        16711680, 16777215, 1, 0, true);
            } else {
                drawList(g, equipActionState, equipActionItems, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0,
                        true);
            }
            currentLayout = screenLayouts[7];
            drawRectFromArray(g, currentLayout, 15975757);
            // Row 0 is the unequip entry, which has no description.
            if (selectedIndex(itemListState) > 0) {
                String key = (String) categoryItems[selectedIndex(categoryState)].elementAt(selectedIndex(itemListState) - 1);
                g.setColor(16777215);
                drawTextInRect(g, ((Item) Hero.equipment.get(key)).getDescription(), 0, currentLayout, 20);
            }
            currentLayout = screenLayouts[8];
            if (!equipActionOpen) {
                drawScrollBar(g, itemCount(itemListState), selectedIndex(itemListState), currentLayout);
            } else {
                drawScrollBar(g, itemCount(equipActionState), selectedIndex(equipActionState), currentLayout);
            }
        }
        // The discard prompt and the result dialogs both use the texts last passed to showDialog.
        if (discardConfirm) {
            drawDialog(g);
        }
        if (dialogOpen) {
            drawDialog(g);
        }
        // The frame of group 1, state 1, frame 0 is drawn last in both modes.
        drawFrameFullScreen(g, 65792);
    }

    // 打开物品界面
    private static final void initItemScreen() {
        // The item list is rebuilt on every open, and restoreListPosition keeps the cursor near
        // its last index.
        buildItemList();
    }

    // 构建物品列表
    private static final void buildItemList() {
        // Keys come from Hero.storedItems in its enumeration order, while each item itself is
        // fetched through Hero.findItem.
        itemKeys = new Vector();
        Enumeration keys = Hero.storedItems.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            itemKeys.addElement(key);
        }
        itemNames = new String[itemKeys.size()];
        itemDescriptions = new String[itemKeys.size()];
        itemCounts = new String[itemKeys.size()];
        for (int i = 0; i < itemKeys.size(); i++) {
            Item item = Hero.findItem((String) itemKeys.elementAt(i));
            itemNames[i] = item.getName();
            itemDescriptions[i] = item.getDescription();
            itemCounts[i] = "*" + item.getCount();
        }
        // When the list shrinks after an item is used or discarded, the cursor moves to the last
        // remaining item instead of past the end.
        restoreListPosition(inventoryState, itemNames.length);
    }

    // 更新物品界面
    private static final void updateItemScreen() {
        if (dialogOpen) {
            if (FlagBits.isFlagSetOrZero(655360)) {
                dialogOpen = false;
                FlagBits.reset();
            }
            return;
        }
        // A confirmed discard removes the item's whole count, not one unit as on the equipment
        // screen.
        if (itemDiscardConfirm) {
            if (FlagBits.isFlagSetOrZero(328192)) {
                Item item = Hero.findItem((String) itemKeys.elementAt(selectedIndex(inventoryState)));
                Hero.consumeItem(item, item.getCount());
                itemActionOpen = false;
                itemDiscardConfirm = false;
                buildItemList();
                FlagBits.reset();
                return;
            }
            if (FlagBits.isFlagSetOrZero(655360)) {
                itemDiscardConfirm = false;
                FlagBits.reset();
            }
            return;
        }
        if (infoPanelOpen) {
            if (FlagBits.isFlagSetOrZero(655360)) {
                FlagBits.reset();
                infoPanelOpen = false;
            }
            return;
        }
        if (itemActionOpen) {
            int result;
            if ((result = pollListInput(inventoryActionState)) == -1) {
                FlagBits.reset();
                Item item = Hero.findItem((String) itemKeys.elementAt(selectedIndex(inventoryState)));
                switch (selectedIndex(inventoryActionState)) {
                    case 0: // 使用
                        // Using spends one unit through player.useItemOn and rebuilds the list so
                        // names and counts reflect the new state.
                        player.useItemOn(item, 1);
                        buildItemList();
                        itemActionOpen = false;
                        break;
                    case 1: // 丢弃
                        // As on the equipment screen, showDialog only stores the texts and
                        // itemDiscardConfirm drives the prompt.
                        itemDiscardConfirm = true;
                        showDialog("确认丢弃？", "是", "否");
                        dialogOpen = false;
                        break;
                    case 2: // 返回
                        itemActionOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (result == -2) {
                FlagBits.reset();
                itemActionOpen = false;
            }
            return;
        }
        int result;
        if ((result = pollListInput(inventoryState)) == -1) {
            FlagBits.reset();
            // An empty list ignores confirm.
            if (itemCount(inventoryState) > 0) {
                itemActionOpen = true;
                resetListCursor(inventoryActionState);
                return;
            }
        } else if (result == -2) {
            FlagBits.reset();
            // Cancel returns to the attribute menu.
            popScreenStack();
            pushScreen(101);
        }
    }

    // 绘制物品界面
    private static final void drawItemScreen(Graphics g) {
        screenLayouts = getFrameRects(66048);
        currentLayout = screenLayouts[0];
        fillRectFromArray(g, currentLayout, 0);
        currentLayout = screenLayouts[1];
        g.setColor(15975757);
        g.drawLine(currentLayout[1], currentLayout[2], currentLayout[1] + currentLayout[3], currentLayout[2]);
        currentLayout = screenLayouts[2];
        g.setColor(65280);
        drawTextAt(g, "物品", currentLayout, 20);
        int[][] rects = { screenLayouts[3], screenLayouts[4], screenLayouts[5], screenLayouts[6] };
        if (itemActionOpen) {
            drawList(g, inventoryActionState, inventoryActionNames, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0,
                    true);
        } else {
            drawList(g, inventoryState, itemNames, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0, true);
            // Counts are drawn over the same rows as the names, through TextUtil in mode 1, with
            // all colours left unchanged (-1).
            drawList(g, inventoryState, itemCounts, rects, -1, -1, -1, -1, -1, -1, 2, 1, true);
        }
        currentLayout = screenLayouts[7];
        drawRectFromArray(g, currentLayout, 15975757);
        // The description comes from the item under the cursor, looked up again by key on every
        // draw.
        if (itemCount(inventoryState) > 0) {
            String key = (String) itemKeys.elementAt(selectedIndex(inventoryState));
            g.setColor(16777215);
            drawTextInRect(g, Hero.findItem(key).getDescription(), 0, currentLayout, 20);
        }
        currentLayout = screenLayouts[8];
        if (itemActionOpen) {
            drawScrollBar(g, itemCount(inventoryActionState), selectedIndex(inventoryActionState), currentLayout);
        } else {
            drawScrollBar(g, itemCount(inventoryState), selectedIndex(inventoryState), currentLayout);
        }
        if (itemDiscardConfirm) {
            drawDialog(g);
        }
        if (dialogOpen) {
            drawDialog(g);
        }
        // Frame 66048 (group 1, state 2, frame 0) is drawn last over the rest.
        drawFrameFullScreen(g, 66048);
    }

    // 构建技能列表
    private static final void buildSkillList() {
        skillIndices = new Vector();
        // Empty slots are skipped, so list rows are not slot numbers; skillIndices maps them back.
        for (int i = 0; i < player.slots.length; i++) {
            if (player.slots[i] != null) {
                skillIndices.addElement(String.valueOf(i));
            }
        }
        skillNames = new String[skillIndices.size()];
        for (int i = 0; i < skillNames.length; i++) {
            Item skill = player.slots[Integer.parseInt((String) skillIndices.elementAt(i))];
            skillNames[i] = skill.getName();
            // A skill with a count of 0 or less is still listed, marked 未习得.
            if (skill.getCount() <= 0) {
                skillNames[i] = skillNames[i] + "(未习得)";
            }
        }
        // Keeps the cursor near its old index when the list is rebuilt.
        restoreListPosition(skillListState, skillNames.length);
    }

    // 更新技能界面
    private static final void updateSkillScreen() {
        // Confirm only clears the input; nothing on this screen acts on a selection.
        switch (pollListInput(skillListState)) {
            case -2:
                FlagBits.reset();
                popScreenStack();
                pushScreen(101);
                break;
            case -1:
                FlagBits.reset();
                return;
            default:
                break;
        }
    }

    // 绘制技能界面
    private static final void drawSkillScreen(Graphics g) {
        screenLayouts = getFrameRects(66304);
        currentLayout = screenLayouts[0];
        fillRectFromArray(g, currentLayout, 0);
        currentLayout = screenLayouts[1];
        g.setColor(15975757);
        g.drawLine(currentLayout[1], currentLayout[2], currentLayout[1] + currentLayout[3], currentLayout[2]);
        currentLayout = screenLayouts[2];
        g.setColor(65280);
        drawTextAt(g, "技能", currentLayout, 20);
        int[][] rects = { screenLayouts[3], screenLayouts[4], screenLayouts[5], screenLayouts[6] };
        drawList(g, skillListState, skillNames, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0, true);
        currentLayout = screenLayouts[7];
        drawRectFromArray(g, currentLayout, 15975757);
        if (itemCount(skillListState) > 0) {
            // The selected row is turned back into its slot through skillIndices before the
            // description is read.
            Item skill = player.slots[Integer.parseInt((String) skillIndices.elementAt(selectedIndex(skillListState)))];
            g.setColor(16777215);
            drawTextInRect(g, skill.getDescription(), 0, currentLayout, 20);
        }
        currentLayout = screenLayouts[8];
        drawScrollBar(g, itemCount(skillListState), selectedIndex(skillListState), currentLayout);
        if (dialogOpen) {
            drawDialog(g);
        }
        drawFrameFullScreen(g, 66304);
    }

    // 构建任务列表
    private static final void buildTaskList() {
        Vector rows = new Vector();
        Vector names = new Vector();
        // loggedTasks holds task IDs as decimal strings; only tasks whose taskFlags entry is 0 are
        // listed.
        for (int i = 0; i < Hero.loggedTasks.size(); i++) {
            int taskId = Integer.parseInt((String) Hero.loggedTasks.elementAt(i));
            if (GameScreen.taskFlags[taskId] == 0) {
                // taskTexts holds two strings per task: the name at id * 2 and the staged progress
                // text at id * 2 + 1, so task 3 uses entries 6 and 7.
                names.addElement(GameScreen.taskTexts[taskId << 1]);
                Vector row = new Vector();
                // The leading number is the task's position in loggedTasks, not in the filtered
                // list.
                row.addElement(i + " " + GameScreen.taskTexts[taskId << 1]);
                String stepText = progressText(GameScreen.taskTexts[(taskId << 1) + 1], GameScreen.taskProgress[taskId]);
                row.addElement(" " + stepText);
                String status = "";
                // Only progress values 1, 99 and 100 have a status word; any other value leaves it
                // empty.
                switch (GameScreen.taskProgress[taskId]) {
                    case 1:
                        status = status + "未完成";
                        break;
                    case 99:
                        status = status + "未交";
                        break;
                    case 100:
                        status = status + "已交";
                        break;
                    default:
                        break;
                }
                row.addElement(status);
                rows.addElement(row);
            }
        }
        // toStringRows empties the rows Vector; names is filled in the same order, so taskRows[i]
        // and taskNames[i] describe the same task.
        taskRows = toStringRows(rows);
        taskNames = new String[names.size()];
        for (int i = 0; i < taskNames.length; i++) {
            taskNames[i] = (String) names.elementAt(i);
        }
        restoreListPosition(taskListState, taskNames.length);
    }

    // 更新任务界面
    private static final void updateTaskScreen() {
        switch (pollListInput(taskListState)) {
            case -2:
                FlagBits.reset();
                popScreenStack();
                pushScreen(101);
                break;
            case -1:
                FlagBits.reset();
                return;
            default:
                break;
        }
    }

    // 绘制任务界面
    private static final void drawTaskScreen(Graphics g) {
        screenLayouts = getFrameRects(66560);
        currentLayout = screenLayouts[0];
        fillRectFromArray(g, currentLayout, 0);
        currentLayout = screenLayouts[1];
        g.setColor(15975757);
        g.drawLine(currentLayout[1], currentLayout[2], currentLayout[1] + currentLayout[3], currentLayout[2]);
        currentLayout = screenLayouts[2];
        g.setColor(65280);
        drawTextAt(g, "任务", currentLayout, 20);
        int[][] rects = { screenLayouts[3], screenLayouts[4], screenLayouts[5], screenLayouts[6] };
        drawList(g, taskListState, taskNames, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0, true);
        currentLayout = screenLayouts[7];
        drawRectFromArray(g, currentLayout, 15975757);
        if (itemCount(taskListState) > 0) {
            int index = selectedIndex(taskListState);
            // Column 1 is the progress text with a leading space, column 2 the status word.
            String text = taskRows[index][1] + "&" + taskRows[index][2];
            g.setColor(16777215);
            // The '&' makes the status word start a new line in the description box.
            drawTextInRect(g, text, 0, currentLayout, 20);
        }
        currentLayout = screenLayouts[8];
        drawScrollBar(g, itemCount(taskListState), selectedIndex(taskListState), currentLayout);
        if (dialogOpen) {
            drawDialog(g);
        }
        drawFrameFullScreen(g, 66560);
    }

    // 从 "#进度.文本" 格式的分段中取出进度不超过 progress 的最后一段文本
    private static String progressText(String text, int progress) {
        // Each part carries 'number.text'; indexOf gives the '#' position or -1 if split removed
        // it, so the number is read from just after it either way.
        String[] parts = TextUtil.split(text, '#');
        String result = null;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                int hashIndex = parts[i].indexOf('#');
                int dotIndex = parts[i].indexOf('.');
                // Later qualifying parts override earlier ones, so the result is the last stage in
                // text order whose number is at most progress. Example: '#0.Go#5.Back' gives 'Go'
                // for progress 3 and 'Back' for 5; if every number is above progress the result is
                // null.
                if (Integer.parseInt(parts[i].substring(hashIndex + 1, dotIndex)) <= progress) {
                    result = parts[i].substring(dotIndex + 1, parts[i].length());
                }
            }
        }
        return result;
    }

    // 打开商店
    private static final void loadShopData() {
        // The shop reads the player from GameScreen.player and its stock from GameScreen.shopId
        // each time it opens.
        setPlayer(GameScreen.player);
        buildShopList();
    }

    // 构建商店列表
    private static void buildShopList() {
        Vector rows = new Vector();
        shopItems = Item.getShopItems(GameScreen.shopId);
        for (int i = 0; i < shopItems.length; i++) {
            Item item = shopItems[i];
            Vector row = new Vector();
            // Rows are built as 'id name' and ' price' and later cut after the first space, so a
            // name that contains spaces stays whole.
            row.addElement(item.getId() + " " + item.getName());
            row.addElement(" " + item.getPrice());
            row.addElement(" " + item.getEffectText());
            rows.addElement(row);
        }
        shopRows = toStringRows(rows);
        shopItemNames = new String[shopRows.length];
        shopPrices = new String[shopRows.length];
        for (int i = 0; i < shopItemNames.length; i++) {
            int nameStart = shopRows[i][0].indexOf(" ") + 1;
            int nameEnd = shopRows[i][0].length();
            shopItemNames[i] = shopRows[i][0].substring(nameStart, nameEnd);
            int priceStart = shopRows[i][1].indexOf(" ") + 1;
            int priceEnd = shopRows[i][1].length();
            shopPrices[i] = shopRows[i][1].substring(priceStart, priceEnd);
        }
        // shopItems, shopRows and the name and price arrays share indices, which updateShopScreen
        // relies on when it picks shopItems[selectedIndex(shopListState)].
        restoreListPosition(shopListState, shopRows.length);
    }

    // 更新商店界面
    private static final void updateShopScreen() {
        if (dialogOpen) {
            // Unlike the other screens, the shop dialog closes on either confirm or cancel.
            if (FlagBits.isFlagSetOrZero(328192) || FlagBits.isFlagSetOrZero(655360)) {
                dialogOpen = false;
                FlagBits.reset();
            }
            return;
        }
        if (shopBuyMode) {
            if (quantityOpen) {
                // Dismissing the not-enough-money notice also closes the quantity window.
                if (insufficientFunds) {
                    if (FlagBits.isFlagSetOrZero(328192) || FlagBits.isFlagSetOrZero(655360)) {
                        FlagBits.reset();
                        insufficientFunds = false;
                        quantityOpen = false;
                    }
                    return;
                }
                // 调整购买数量
                if (FlagBits.isFlagSetOrZero(655360)) {
                    FlagBits.reset();
                    quantityOpen = false;
                } else if (FlagBits.isFlagSetOrZero(1)) {
                    // Flags 1 and 2 change the count by one, flags 4 and 8 by nine.
                    purchaseCount++;
                    FlagBits.reset();
                } else if (FlagBits.isFlagSetOrZero(2)) {
                    purchaseCount--;
                    FlagBits.reset();
                } else if (FlagBits.isFlagSetOrZero(4)) {
                    purchaseCount -= 9;
                    FlagBits.reset();
                } else if (FlagBits.isFlagSetOrZero(8)) {
                    purchaseCount += 9;
                    FlagBits.reset();
                }
                // The clamp runs after every step: 5 minus 9 gives 1, and 95 plus 9 gives 99.
                if (purchaseCount < 1) {
                    purchaseCount = 1;
                } else if (purchaseCount > 99) {
                    purchaseCount = 99;
                }
                if (FlagBits.isFlagSetOrZero(328192)) {
                    FlagBits.reset();
                    int cost;
                    // The cost is price times count; buying is allowed when the cost equals the
                    // player's money exactly.
                    if ((cost = selectedShopItem.getPrice() * purchaseCount) > player.getMoney()) {
                        showDialog("没有足够的金钱！", null, null);
                        dialogOpen = false;
                        insufficientFunds = true;
                        return;
                    }
                    // Money is taken once for the whole purchase before the units are added.
                    player.addMoney(-cost);
                    for (int i = 0; i < purchaseCount; i++) {
                        // Kind 0 gets a new item per unit from Item.create. Kind 1 passes the shop
                        // entry to storeItem once per unit.
                        if (selectedShopItem.getKind() == 0) {
                            Hero.addItem(Item.create(selectedShopItem.getKind(), selectedShopItem.getTypeId()));
                        } else if (selectedShopItem.getKind() == 1) {
                            Hero.storeItem(selectedShopItem);
                        }
                    }
                    // A completed purchase closes both the quantity window and the action menu,
                    // leaving the shop list.
                    quantityOpen = false;
                    shopBuyMode = false;
                }
                return;
            }
            if (shopMessageOpen) {
                if (FlagBits.isFlagSetOrZero(655360)) {
                    FlagBits.reset();
                    shopMessageOpen = false;
                }
                return;
            }
            int result;
            if ((result = pollListInput(shopActionState)) == -1) {
                FlagBits.reset();
                switch (selectedIndex(shopActionState)) {
                    case 0: // 购买
                        quantityOpen = true;
                        // The item under the list cursor is fixed here, and the quantity window
                        // keeps showing it while open.
                        selectedShopItem = shopItems[selectedIndex(shopListState)];
                        purchaseCount = 1;
                        break;
                    case 1: // 返回
                        shopBuyMode = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (result == -2) {
                shopBuyMode = false;
                FlagBits.reset();
            }
            return;
        }
        int result;
        if ((result = pollListInput(shopListState)) == -1) {
            FlagBits.reset();
            // An empty shop ignores confirm.
            if (itemCount(shopListState) > 0) {
                shopBuyMode = true;
                resetListCursor(shopActionState);
                return;
            }
        } else if (result == -2) {
            popScreenStack();
            // Cancel pops the shop and sets the game state to GameScreen.returnScene.
            GameScreen.setState(GameScreen.returnScene);
            FlagBits.reset();
        }
    }

    // 绘制商店界面
    private static final void drawShopScreen(Graphics g) {
        screenLayouts = getFrameRects(67072);
        currentLayout = screenLayouts[0];
        fillRectFromArray(g, currentLayout, 0);
        currentLayout = screenLayouts[1];
        g.setColor(15975757);
        g.drawLine(currentLayout[1], currentLayout[2], currentLayout[1] + currentLayout[3], currentLayout[2]);
        currentLayout = screenLayouts[2];
        g.setColor(65280);
        drawTextAt(g, "商店", currentLayout, 20);
        int[][] rects = { screenLayouts[3], screenLayouts[4], screenLayouts[5], screenLayouts[6] };
        if (shopBuyMode) {
            drawList(g, shopActionState, shopActionNames, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0, true);
        } else {
            drawList(g, shopListState, shopItemNames, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0, true);
            // Prices are right-aligned plain text in the same rows as the names.
            drawList(g, shopListState, shopPrices, rects, -1, -1, -1, -1, -16777216, 16777215, 2, 0, true);
        }
        currentLayout = screenLayouts[7];
        drawRectFromArray(g, currentLayout, 15975757);
        if (itemCount(shopListState) > 0) {
            g.setColor(16777215);
            drawTextInRect(g, shopItems[selectedIndex(shopListState)].getDescription(), 0, currentLayout, 20);
        }
        currentLayout = screenLayouts[8];
        if (shopBuyMode) {
            drawScrollBar(g, itemCount(shopActionState), selectedIndex(shopActionState), currentLayout);
        } else {
            drawScrollBar(g, itemCount(shopListState), selectedIndex(shopListState), currentLayout);
        }
        currentLayout = screenLayouts[9];
        drawFrameCentered(g, 4, currentLayout);
        currentLayout = screenLayouts[10];
        // The player's money is shown beside the frame drawn in rectangle 9.
        TextUtil.drawText(g, player.getMoney() + "", currentLayout, true);
        if (quantityOpen) {
            // 购买数量窗口
            screenLayouts = getFrameRects(67073);
            currentLayout = screenLayouts[0];
            fillRectFromArray(g, currentLayout, 0);
            currentLayout = screenLayouts[1];
            g.setColor(16777215);
            g.drawString(selectedShopItem.getName(), currentLayout[1] + currentLayout[3] / 2,
                    currentLayout[2] + (currentLayout[4] - g.getFont().getHeight()) / 2, 17);
            currentLayout = screenLayouts[2];
            g.drawString("购买" + purchaseCount + "个", currentLayout[1],
                    currentLayout[2] + (currentLayout[4] - g.getFont().getHeight()) / 2, 20);
            currentLayout = screenLayouts[3];
            // The total is recomputed on every draw from the current count.
            g.drawString("共需" + selectedShopItem.getPrice() * purchaseCount + "金币", currentLayout[1], currentLayout[2] + (currentLayout[4] - g.getFont().getHeight()) / 2, 20);
            currentLayout = screenLayouts[4];
            drawFrameCentered(g, 0, currentLayout);
            currentLayout = screenLayouts[5];
            drawFrameCentered(g, 1, currentLayout);
        }
        if (insufficientFunds) {
            drawDialog(g);
        }
        if (dialogOpen) {
            drawDialog(g);
        }
    }

    // 重置系统菜单
    private static final void resetSystemMenu() {
        // Reopening the system menu always starts on its first entry.
        resetListCursor(systemMenuState);
    }

    // 更新系统菜单
    private static final void updateSystemMenu() {
        if (dialogOpen) {
            if (FlagBits.isFlagSetOrZero(655360)) {
                FlagBits.reset();
                dialogOpen = false;
            }
            return;
        }
        if (helpOpen) {
            // 关闭帮助
            if (FlagBits.isFlagSetOrZero(655360)) {
                FlagBits.reset();
                helpOpen = false;
            }
            return;
        }
        if (returnToMenuConfirm) {
            // Confirming pops the menu and sets game state 2, cancel just closes the prompt, and
            // the flags are then cleared so the list below sees no key.
            if (FlagBits.isFlagSetOrZero(328192)) {
                popScreenStack();
                GameScreen.setState((byte) 2);
                returnToMenuConfirm = false;
            } else if (FlagBits.isFlagSetOrZero(655360)) {
                returnToMenuConfirm = false;
            }
            FlagBits.reset();
        }
        int result;
        if ((result = pollListInput(systemMenuState)) == -1) {
            FlagBits.reset();
            switch (selectedIndex(systemMenuState)) {
                case 0: // 继续游戏
                    popScreenStack();
                    GameScreen.setState((byte) 4);
                    break;
                case 1: // 保存进度
                    // Record 1 is written first; only when that succeeds is saveDeleted cleared
                    // and record 2 written, which lets the main menu's continue option load the
                    // save again.
                    if (GameScreen.storeRecord("RMS_GAME_DREAM", 1)) {
                        GameScreen.saveDeleted = false;
                        GameScreen.storeRecord("RMS_GAME_DREAM", 2);
                        showDialog("存贮成功", null, "返回");
                        break;
                    }
                    showDialog("存贮失败", null, "返回");
                    break;
                case 2: // 帮助
                    // helpOpen opens the help text, whose scroll is reset so it starts from the
                    // bottom.
                    helpOpen = true;
                    resetHelpScroll();
                    break;
                case 3: // 返回主菜单
                    returnToMenuConfirm = true;
                    break;
                default:
                    break;
            }
            return;
        }
        // Cancel acts like 继续游戏: it pops the menu and sets game state 4.
        if (result == -2) {
            FlagBits.reset();
            popScreenStack();
            GameScreen.setState((byte) 4);
        }
    }

    // 绘制系统菜单
    private static final void drawSystemMenu(Graphics g) {
        screenLayouts = getFrameRects(68096);
        // The game background is redrawn first, since this menu covers the screen.
        GameScreen.drawBackground(g, 0);
        currentLayout = screenLayouts[0];
        drawRectColor(g, currentLayout[1] + 2, currentLayout[2] + 2, currentLayout[3] - 4, currentLayout[4] - 4, 15975757);
        int[][] rects = new int[][] { screenLayouts[1], screenLayouts[2], screenLayouts[3], screenLayouts[4] };
        drawList(g, systemMenuState, systemMenuItems, rects, -1, -1, 16777215, 0, 16711680, 16777215, 0, 0, true);
        g.setColor(16777215);
        g.drawString("确认", screenLayouts[0][1] + 3, screenLayouts[0][2] + screenLayouts[0][4] - 5, 36);
        g.drawString("返回", screenLayouts[0][1] + screenLayouts[0][3] - 3, screenLayouts[0][2] + screenLayouts[0][4] - 5, 40);
        if (dialogOpen) {
            drawDialog(g);
        }

        // Help is painted over the menu on a fresh background, reusing the main menu's help text
        // and its shared scrollOffset.
        if (helpOpen) {
            GameScreen.drawBackground(g, 0);
            drawHelpScreen(g);
        }

        if (returnToMenuConfirm) {
            // This prompt draws literal texts rather than the stored dialog texts.
            drawDialogDefault(g, "是否返回主菜单？", "是", "否");
        }
    }

    // 设置玩家引用
    public static final void setPlayer(Hero player) {
        GameUi.player = player;
    }

    // 清除待处理操作
    private static final void clearPendingAction() {
        // Opening the command menu drops any earlier choice, so pendingAction stays null until a
        // command is picked on this visit.
        pendingAction = null;
    }

    // 更新战斗指令菜单
    private static final void updateBattleMenu() {
        // 上下键在此菜单中无效
        if (FlagBits.isFlagSetOrZero(1) || FlagBits.isFlagSetOrZero(2)) {
            // Up and down are cleared before pollListInput, so they never move battleMenuState
            // here; flags 4 and 8 are passed to GameScreen.moveCursor as 1 and 2.
            FlagBits.reset();
        }

        if (FlagBits.isFlagSetOrZero(4)) {
            GameScreen.moveCursor(1);
        } else if (FlagBits.isFlagSetOrZero(8)) {
            GameScreen.moveCursor(2);
        }

        int result;
        // Each choice pops the menu; attack, defend and flee store a shared BattleScene array in
        // pendingAction, while skill and item push their list screens 121 and 122.
        if ((result = pollListInput(battleMenuState)) == -1) {
            FlagBits.reset();
            switch (selectedIndex(battleMenuState)) {
                case 0: // 攻
                    popScreenStack();
                    pendingAction = BattleScene.attackAction;
                    return;
                case 1: // 技
                    popScreenStack();
                    pushScreen(121);
                    break;
                case 2: // 物
                    popScreenStack();
                    pushScreen(122);
                    return;
                case 3: // 防
                    popScreenStack();
                    pendingAction = BattleScene.defendAction;
                    return;
                case 4: // 逃
                    popScreenStack();
                    pendingAction = BattleScene.fleeAction;
                    return;
                default:
                    break;
            }
        }
    }

    // 绘制战斗指令菜单
    private static final void drawBattleCommandMenu(Graphics g) {
        // 67328 is group 1, state 7, frame 0; rectangles 2 to 6 are the five command slots, all on
        // one page because this menu holds five per page.
        screenLayouts = getFrameRects(67328);
        currentLayout = screenLayouts[1];
        fillRectFromArray(g, currentLayout, 0);
        g.setColor(15975757);
        g.drawLine(currentLayout[1], currentLayout[2], currentLayout[1] + currentLayout[3], currentLayout[2]);
        int[][] rects = new int[][] { screenLayouts[2], screenLayouts[3], screenLayouts[4], screenLayouts[5], screenLayouts[6] };
        drawList(g, battleMenuState, battleMenuItems, rects, -1, -1, -1, -1, 16711680, 16777215, 0, 0, true);
        currentLayout = screenLayouts[7];
        drawFrameCentered(g, 2, currentLayout);
        currentLayout = screenLayouts[8];
        drawFrameCentered(g, 3, currentLayout);
    }

    // 从数组填充颜色矩形
    public static final void fillRectFromArray(Graphics g, int[] rect, int color) {
        fillRectColor(g, rect[1], rect[2], rect[3], rect[4], color);
    }

    // 用颜色填充矩形
    public static final void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
        // The caller's colour is restored afterwards, so these helpers leave the Graphics colour
        // unchanged.
        int oldColor = g.getColor();
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(oldColor);
    }

    // 从数组绘制颜色矩形边框
    public static final void drawRectFromArray(Graphics g, int[] rect, int color) {
        drawRectColor(g, rect[1], rect[2], rect[3], rect[4], color);
    }

    // 绘制颜色矩形边框
    public static final void drawRectColor(Graphics g, int x, int y, int width, int height, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        // drawRect covers width + 1 pixels, so 1 is subtracted to keep the outline within the
        // given size.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(oldColor);
    }

    // 绘制面板（使用默认样式）
    public static final void drawPanel(Graphics g, int[] rect) {
        drawBorderedPanel(g, rect, 11133695, 7121108, 337757);
    }

    // 绘制三层边框的面板
    public static final void drawBorderedPanel(Graphics g, int[] rect, int outerColor, int middleColor, int innerColor) {
        // Three outlines step inward one pixel each.
        drawRectFromArray(g, rect, outerColor);
        drawRectColor(g, rect[1] + 1, rect[2] + 1, rect[3] - 2, rect[4] - 2, middleColor);
        drawRectColor(g, rect[1] + 2, rect[2] + 2, rect[3] - 4, rect[4] - 4, innerColor);
    }

    // 打开战斗技能列表
    private static final void openBattleSkillList() {
        // pendingAction is cleared before the list is built, so backing out leaves no command set.
        pendingAction = null;
        buildBattleSkillList();
    }

    // 构建战斗技能列表（只包含已习得的技能）
    private static void buildBattleSkillList() {
        // The cursor is reset before restoreListPosition, so that call restores index 0 and the
        // list always opens on its first skill.
        resetListCursor(battleSkillListState);
        Vector rows = new Vector();
        Item[] slots = player.slots;

        for (int i = 0; i < slots.length; ++i) {
            Item skill;
            // Only learned skills, with a count above 0, are offered in battle, unlike the skill
            // screen.
            if ((skill = slots[i]) != null && skill.getCount() > 0) {
                Vector row = new Vector();
                row.addElement(i + " " + skill.getName());
                // Parameter 9 supplies the cost shown in the list.
                row.addElement(" " + skill.getParam(9));
                row.addElement(" " + skill.getEffectText());
                rows.addElement(row);
            }
        }

        battleSkillRows = toStringRows(rows);
        battleSkillNames = new String[battleSkillRows.length];
        battleSkillCosts = new String[battleSkillRows.length];

        for (int i = 0; i < battleSkillNames.length; ++i) {
            int nameSpace = battleSkillRows[i][0].indexOf(" ");
            int nameEnd = battleSkillRows[i][0].length();
            battleSkillNames[i] = battleSkillRows[i][0].substring(nameSpace + 1, nameEnd);
            int costSpace = battleSkillRows[i][1].indexOf(" ");
            int costEnd = battleSkillRows[i][1].length();
            int cost;
            // Example: a cost of -20 with stats[4] at 150 shows 150 * 20 / 100 = 30; integer
            // division drops any fraction.
            if ((cost = Integer.parseInt(battleSkillRows[i][1].substring(costSpace + 1, costEnd))) < 0) {
                // 负值表示按最大气值的百分比消耗
                battleSkillCosts[i] = String.valueOf(player.stats[4] * -cost / 100);
            } else {
                battleSkillCosts[i] = String.valueOf(cost);
            }
        }
        restoreListPosition(battleSkillListState, battleSkillRows.length);
    }

    // 更新战斗技能列表
    private static final void updateBattleSkillList() {
        // While the not-usable notice is shown only cancel is read, and it returns to the skill
        // list.
        if (useBlocked) {
            if (FlagBits.isFlagSetOrZero(655360)) {
                useBlocked = false;
                FlagBits.reset();
            }
            return;
        }
        int result;
        if ((result = pollListInput(battleSkillListState)) == -1) {
            FlagBits.reset();
            if (itemCount(battleSkillListState) > 0) {
                int index = selectedIndex(battleSkillListState);
                // The slot is recovered from the 'slot name' prefix of column 0, since list rows
                // skip empty and unlearned slots.
                short slot = (short) parseLeadingInt(battleSkillRows[index][0]);
                if (player.canUseSkill(slot)) {
                    Item skill = player.slots[slot];
                    // Skill commands are {1, type ID, parameters 3, 4 and 5, slot}; the list is
                    // then popped without reopening the command menu.
                    pendingAction = new int[] { 1, skill.getTypeId(), skill.getParam(3), skill.getParam(4), skill.getParam(5), slot };
                    popScreenStack();
                } else {
                    showDialog("当前不可使用", null, "返回");
                    dialogOpen = false;
                    useBlocked = true;
                }
                return;
            }
        } else if (result == -2) {
            FlagBits.reset();
            popScreenStack();
            // Cancel reopens the command menu (120), whose open routine clears pendingAction.
            pushScreen(120);
        }
    }

    // 绘制战斗技能列表
    private static final void drawBattleSkillList(Graphics g) {
        // The command menu is painted first as a backdrop, because 120 was popped before this list
        // was pushed.
        drawBattleCommandMenu(g);
        // 67840 is group 1, state 9, frame 0; rectangles 1 to 4 are rows, 5 the description box
        // and 6 the scroll bar.
        screenLayouts = getFrameRects(67840);
        currentLayout = screenLayouts[0];
        fillRectFromArray(g, currentLayout, 0);
        drawRectFromArray(g, currentLayout, 15975757);
        int[][] rects = new int[][] { screenLayouts[1], screenLayouts[2], screenLayouts[3], screenLayouts[4] };
        drawList(g, battleSkillListState, battleSkillNames, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0, true);
        // Costs reuse the same rows and are drawn through TextUtil in mode 1.
        drawList(g, battleSkillListState, battleSkillCosts, rects, -1, -1, -1, -1, 16711680, 16777215, 2, 1, true);
        currentLayout = screenLayouts[6];
        drawScrollBar(g, itemCount(battleSkillListState), selectedIndex(battleSkillListState), currentLayout);
        currentLayout = screenLayouts[5];
        drawRectFromArray(g, currentLayout, 15975757);
        if (itemCount(battleSkillListState) > 0) {
            g.setColor(16777215);
            // The effect text is wrapped inside the description box with a 2-pixel margin on each
            // side.
            drawWrappedText(g, battleSkillRows[selectedIndex(battleSkillListState)][2], 0, currentLayout[1] + 2, currentLayout[2] + 2,
                    currentLayout[3] - 4, currentLayout[4] - 4, 20);
        }
        if (useBlocked) {
            drawDialog(g);
        }
    }

    // 打开战斗物品列表
    private static final void openBattleItemList() {
        buildBattleItemList();
        pendingAction = null;
    }

    // 构建战斗物品列表（只包含类别 0 和 2 的物品）
    private static void buildBattleItemList() {
        // As with skills, resetting first means restoreListPosition leaves the cursor on the first
        // item.
        resetListCursor(battleItemListState);
        Vector rows = new Vector();
        Enumeration keys = Hero.storedItems.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item item = (Item) Hero.storedItems.get(key);
            Vector row = new Vector();
            // The row starts with the storedItems key, which updateBattleItemList turns back into
            // a key through parseLeadingInt and String.valueOf; that round trip only matches keys
            // that are plain decimal integers.
            row.addElement(key + " " + item.getName());
            row.addElement(" " + item.getCount());
            row.addElement(" " + item.getEffectText());
            int category;
            // Only items whose getSlot is 0 or 2 are listed; the row built above is dropped for
            // the rest.
            if ((category = item.getSlot()) != 0 && category != 2) {
                continue;
            }
            rows.addElement(row);
        }

        battleItemRows = toStringRows(rows);
        battleItemNames = new String[battleItemRows.length];
        battleItemCounts = new String[battleItemRows.length];

        for (int i = 0; i < battleItemNames.length; ++i) {
            int nameSpace = battleItemRows[i][0].indexOf(" ");
            int nameEnd = battleItemRows[i][0].length();
            battleItemNames[i] = battleItemRows[i][0].substring(nameSpace + 1, nameEnd);
            int countSpace = battleItemRows[i][1].indexOf(" ");
            int countEnd = battleItemRows[i][1].length();
            // Counts get the same '*' prefix as on the item screen.
            battleItemCounts[i] = "*" + battleItemRows[i][1].substring(countSpace + 1, countEnd);
        }

        restoreListPosition(battleItemListState, battleItemRows.length);
    }

    // 更新战斗物品列表
    private static final void updateBattleItemList() {
        int result;
        if ((result = pollListInput(battleItemListState)) == -1) {
            FlagBits.reset();
            if (itemCount(battleItemListState) > 0) {
                int index = selectedIndex(battleItemListState);
                Item item = (Item) Hero.storedItems.get(String.valueOf(parseLeadingInt(battleItemRows[index][0])));
                // Item commands are {2, item ID, parameters 2, 4 and 5, 0}; the list is popped
                // without reopening the command menu.
                pendingAction = new int[] { 2, item.getId(), item.getParam(2), item.getParam(4), item.getParam(5), 0 };
                popScreenStack();
                return;
            }
        } else if (result == -2) {
            // Cancel reopens the command menu (120), which clears pendingAction.
            popScreenStack();
            pushScreen(120);
            FlagBits.reset();
        }
    }

    // 绘制战斗物品列表
    private static final void drawBattleItemList(Graphics g) {
        drawBattleCommandMenu(g);
        // 67584 is group 1, state 8, frame 0, laid out like the skill list.
        screenLayouts = getFrameRects(67584);
        currentLayout = screenLayouts[0];
        fillRectFromArray(g, currentLayout, 0);
        drawRectFromArray(g, currentLayout, 15975757);
        int[][] rects = new int[][] { screenLayouts[1], screenLayouts[2], screenLayouts[3], screenLayouts[4] };
        drawList(g, battleItemListState, battleItemNames, rects, -1, -1, 16777215, 0, 16711680, 16777215, 1, 0, true);
        drawList(g, battleItemListState, battleItemCounts, rects, -1, -1, -1, -1, 16711680, 16777215, 2, 1, true);
        currentLayout = screenLayouts[6];
        drawScrollBar(g, itemCount(battleItemListState), selectedIndex(battleItemListState), currentLayout);
        currentLayout = screenLayouts[5];
        drawRectFromArray(g, currentLayout, 15975757);
        if (itemCount(battleItemListState) > 0) {
            g.setColor(16777215);
            drawWrappedText(g, battleItemRows[selectedIndex(battleItemListState)][2], 0, currentLayout[1] + 2,
                    currentLayout[2] + 2, currentLayout[3] - 4, currentLayout[4] - 4, 20);
        }
    }

    // 将Vector转换为字符串数组
    public static final String[] toStringArray(Vector vector) {
        // Each element must be a String, or the cast fails.
        String[] result = new String[vector.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (String) vector.elementAt(i);
        }

        return result;
    }

    // 将Vector的Vector转换为二维字符串数组，并清空源Vector
    public static final String[][] toStringRows(Vector vector) {
        String[][] result = new String[vector.size()][];

        for (int i = 0; i < result.length; ++i) {
            result[i] = toStringArray((Vector) vector.elementAt(i));
        }

        // The outer Vector is emptied after conversion, while the inner Vectors are left as they
        // were.
        vector.removeAllElements();
        return result;
    }

    // 解析第一个空格之前的整数
    private static int parseLeadingInt(String text) {
        try {
            // Reads the text up to the first space as a base-10 int; a non-numeric prefix prints
            // the stack trace and yields 0.
            return Integer.parseInt(text.substring(0, text.indexOf(" ")), 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // 绘制带边框的信息面板，特定面板额外显示角色对应的名称
    public static final void drawDialoguePanel(Graphics g, int id, Actor actor, int option, boolean active) {
        int oldColor = g.getColor();
        // Rectangle 0 is the panel: it is filled, outlined with drawPanel's three borders, and
        // then the frame artwork is drawn over the whole screen.
        int[][] rects = getFrameRectsForState(id);
        int[] panel = rects[0];
        fillRectFromArray(g, panel, 337757);
        drawPanel(g, panel);
        drawFrameFullScreen(g, id);
        // Frames 131072 and 131073 (group 2, state 0, frames 0 and 1) also have a name box at
        // rectangle 1.
        if (id == 131072 || id == 131073) {
            int[] namePanel = rects[1];
            fillRectFromArray(g, namePanel, 337757);
            drawPanel(g, namePanel);
            short nameIndex;
            // A negative name index in stats[21] leaves the name box empty.
            if ((nameIndex = actor.stats[21]) > -1) {
                TextUtil.drawText(g, GameScreen.getCharacterName(nameIndex), namePanel[1] + namePanel[3] / 2,
                        namePanel[2] + (namePanel[4] - Fonts.fontHeight) / 2, 17, 16776960, 0);
            }
        }

        // The colour in effect before the call is restored.
        g.setColor(oldColor);
    }

    // 获取帧矩形
    public static final int[][] getFrameRectsForState(int id) {
        return getFrameRects(id);
    }

    // 屏幕打开时初始化
    private static void onScreenOpen(int screenID) {
        // Runs for the top screen after each pushScreen, rebuilding that screen's data so lists
        // follow the current inventory, equipment, skills, tasks or shop; screens without setup do
        // nothing.
        switch (screenID) {
            case 0:
                return;
            case 1:
                resetHelpScroll();
                return;
            case 3:
                resetAboutScroll();
                return;
            case 101:
                return;
            case 102:
                return;
            case 103:
                initItemScreen();
                return;
            case 104:
                resetEquipLists();
                return;
            case 105:
                buildSkillList();
                return;
            case 106:
                buildTaskList();
                return;
            case 107:
                loadShopData();
                return;
            case 108:
                resetSystemMenu();
                return;
            case 120:
                clearPendingAction();
                return;
            case 121:
                openBattleSkillList();
                return;
            case 122:
                openBattleItemList();
                break;
            default:
                break;
        }
    }

    // 更新屏幕
    private static void updateScreen(int screenID) {
        // The screen IDs here match onScreenOpen and drawScreen; an unknown ID does nothing.
        switch (screenID) {
            case 0:
                updateMainMenu();
                return;
            case 1:
                updateHelpScreen();
                return;
            case 3:
                updateAboutScreen();
                return;
            case 101:
                updateMainGameMenu();
                return;
            case 102:
                updateAttributeScreen();
                return;
            case 103:
                updateItemScreen();
                return;
            case 104:
                updateEquipScreen();
                return;
            case 105:
                updateSkillScreen();
                return;
            case 106:
                updateTaskScreen();
                return;
            case 107:
                updateShopScreen();
                return;
            case 108:
                updateSystemMenu();
                return;
            case 120:
                updateBattleMenu();
                return;
            case 121:
                updateBattleSkillList();
                return;
            case 122:
                updateBattleItemList();
                break;
            default:
                break;
        }
    }

    // 绘制屏幕
    private static void drawScreen(Graphics g, int screenID) {
        // Called for each stacked screen by drawScreenStack; most draw methods replace
        // screenLayouts, which the next one may read.
        switch (screenID) {
            case 0:
                drawMainMenu(g);
                return;
            case 1:
                drawHelpScreen(g);
                return;
            case 3:
                drawAboutScreen(g);
                return;
            case 101:
                drawMainGameMenu(g);
                return;
            case 102:
                drawAttributeScreen(g);
                return;
            case 103:
                drawItemScreen(g);
                return;
            case 104:
                drawEquipScreen(g);
                return;
            case 105:
                drawSkillScreen(g);
                return;
            case 106:
                drawTaskScreen(g);
                return;
            case 107:
                drawShopScreen(g);
                return;
            case 108:
                drawSystemMenu(g);
                return;
            case 120:
                drawBattleCommandMenu(g);
                return;
            case 121:
                drawBattleSkillList(g);
                return;
            case 122:
                drawBattleItemList(g);
                break;
            default:
                break;
        }
    }
}
