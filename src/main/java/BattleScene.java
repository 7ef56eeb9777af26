/*
 * Runs a turn-based battle as a state machine held in static fields: update() and paint() dispatch
 * on state, and setState() runs the entry work for the new state before it stores it. The
 * registered scene actor supplies the configuration through its stats: music, battle kind, enemy
 * list and event flag. prepare() builds the player, enemy and combined unit arrays from that
 * configuration. Each frame the gauges fill, and a unit that reaches 500 either opens the command
 * menu for a hero or picks an AI action for an enemy; the hit frame of the attack animation then
 * applies the action through applyAction or applyItem. Once checkBattleEnd reports a result, the
 * results state builds reward pages and finishBattle hands control back to GameScreen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * All battle state is static, so only one battle can run at a time. The BattleScene object
 * registered as instance mainly supplies its stats array and its isBusy check.
 */
public final class BattleScene extends Actor {
    /**
     * buildUnits reads this as [side][unit count - 1][x0, y0, x1, y1, ...], the same shape that
     * buildRegions returns; side 0 holds the players and side 1 the enemies.
     */
    public static short[][][] slotPositions;
    /**
     * Holds the players first and then the enemies, in the order buildUnits fills them;
     * updateUnits, paintUnits and waitReady walk it.
     */
    public static Actor[] allUnits;
    public static Actor[] enemyUnits;
    public static Actor[] playerUnits;
    /**
     * 100 means the battle goes on, 101 means every player carries 256, 102 means every enemy
     * carries 256, and 103 is set by a successful flee in updateMenu.
     */
    private static int battleResult;
    /**
     * Slot 0 counts frames since the last setState, slot 1 is the gauge cooldown set to 5 after
     * each action, slot 2 is the frame countdown for the failed-flee dialog in paint, and slots 3
     * and 4 are the offset and direction used by paintShake.
     */
    private static int[] counters = new int[10];
    public static byte lastState;
    public static byte state;
    /**
     * Holds the target of the state change while the entry handler runs; state still holds the old
     * value until the end of setState.
     */
    public static byte requestedState;
    public static BattleScene instance;
    public static int resultFlag;
    /**
     * Indexes playerUnits during a hero's turn and enemyUnits during an enemy's turn, so its
     * meaning depends on which side is acting.
     */
    private static int activeIndex;
    /**
     * Index of the single target within its side's array, or -1 when the target mode hits every
     * candidate or no target is chosen.
     */
    private static int targetIndex;
    /**
     * Position within candidates, not within a unit array; targetIndex holds the matching unit
     * index.
     */
    private static int selectionIndex;
    private static Actor targetUnit;
    /**
     * Parallel to candidateIndexes: element i of each refers to the same unit, and the unit index
     * is stored as a decimal string.
     */
    private static Vector candidates = new Vector();
    private static Vector candidateIndexes = new Vector();
    /**
     * Action arrays use [0] for the kind (0 attack, 1 skill, 2 item, 3 defend, 4 flee), [1] for
     * the skill or item id, [2] for the target mode and [5] for the motion or slot value.
     */
    public static final int[] attackAction = new int[]{0, -1, 2, -1, -1, 0};
    public static final int[] defendAction = new int[]{3, -1, -1, -1, -1, 0};
    public static final int[] fleeAction = new int[]{4, -1, -1, -1, -1, 0};
    /**
     * Modes 0, 2, 4 and 5 act on the one unit at selectionIndex; modes 1, 3 and 6 act on every
     * candidate. -1 means no action is pending.
     */
    private static int targetMode;
    /**
     * Comes from Enemy.chooseAction on an enemy turn or from GameUi.pendingAction on a hero turn,
     * and follows the layout of attackAction.
     */
    private static int[] actionData;
    /**
     * Set by checkBattleEnd; while true, updatePlayerTurn adds nothing to any gauge.
     */
    private static boolean battleOver;
    /**
     * Units whose entry animation has finished; waitReady leaves state 1 once every unit is in it.
     */
    private static Vector readyUnits;
    /**
     * State that updateBanner enters once the banner has slid out.
     */
    private static byte messageState;
    /**
     * Horizontal position of titleText, which slides in from the left.
     */
    private static int bannerX;
    /**
     * Used by paintBanner as the horizontal position of subText, which slides in from the right.
     */
    private static int bannerY;
    private static int bannerTimer;
    private static int bannerPhase;
    private static String titleText;
    private static String subText;
    /**
     * 0 while the command screen is active and 1 while a target is being chosen; setMenuMode
     * switches it.
     */
    public static int menuMode;
    /**
     * Vertical text offset of the current result page, decreased by paintResults so that long
     * pages scroll.
     */
    private static int scrollOffset;
    private static int pageIndex;
    /**
     * Each page is one string whose lines end in '&', built from one of the three line vectors
     * below.
     */
    private static Vector resultPages = new Vector();
    private static Vector itemLines = new Vector();
    private static Vector expLines = new Vector();
    private static Vector skillLines = new Vector();

    /**
     * Copies attrs[16..28] into stats[22..34]. The battle then reads stats[22] as the music
     * choice, stats[23] as the battle kind, stats[24] as the enemy-order flag, stats[25..32] as
     * four enemy id/level pairs, stats[33] as the spawn switch and stats[34] as an event flag
     * index.
     */
    public final void initStats() {
        this.stats = new short[35];
        this.stats[22] = this.attrs[16];
        this.stats[23] = this.attrs[17];
        this.stats[24] = this.attrs[18];
        this.stats[25] = this.attrs[19];
        this.stats[26] = this.attrs[20];
        this.stats[27] = this.attrs[21];
        this.stats[28] = this.attrs[22];
        this.stats[29] = this.attrs[23];
        this.stats[30] = this.attrs[24];
        this.stats[31] = this.attrs[25];
        this.stats[32] = this.attrs[26];
        this.stats[33] = this.attrs[27];
        this.stats[34] = this.attrs[28];
    }

    /**
     * These Actor overrides return fixed values or do nothing; the battle reads this actor's stats
     * instead of drawing or animating it.
     */
    public final byte[][] getTable() {
        return null;
    }

    public final void applyAnim() {
    }

    public final void applyLevel(int value, boolean flag) {
    }

    public final byte decideAction() {
        return 0;
    }

    public final void paintSelf(Graphics g, int x, int y) {
    }

    /**
     * Registers this object as the static instance that start, prepare, buildUnits and the
     * end-of-battle code read, so it has to run before start.
     */
    public final void resetScene() {
        setInstance(this);
    }

    /**
     * Reads up to four id/level pairs and returns the enemy actors prepared for battle, or null
     * when every id slot holds -1.
     */
    public final Vector buildEnemyList() {
        Vector ids = new Vector();
        Vector levels = new Vector();

        int slot;
        // Visits the id slots 25, 27, 29 and 31; the matching level sits in the next slot. For
        // example, stats 25..28 = 7, 3, -1, 0 lists only enemy 7 at level 3.
        for(slot = 25; slot <= 31; slot += 2) {
            if (this.stats[slot] != -1) {
                ids.addElement(String.valueOf(this.stats[slot]));
                levels.addElement(String.valueOf(this.stats[slot + 1]));
            }
        }

        int count;
        if ((count = ids.size()) == 0) {
            return null;
        } else {
            // random group: between one and all of the listed enemies, in random order
            if (this.stats[24] == 0) {
                count = Utils.random(count) + 1;
            }

            Vector enemies = new Vector();

            while(true) {
                if (count-- <= 0) {
                    return enemies;
                }

                // When stats[24] is not 0, pick stays 0, so every listed enemy is taken in listed
                // order; the random branch picks any remaining entry.
                int pick = 0;
                if (this.stats[24] == 0) {
                    pick = Utils.random(ids.size());
                }

                // Ids and levels are stored as strings in parallel vectors and removed together at
                // the same index, which keeps the pairs aligned.
                int id = Integer.parseInt((String)ids.elementAt(pick));
                int level = Integer.parseInt((String)levels.elementAt(pick));
                ids.removeElementAt(pick);
                levels.removeElementAt(pick);
                Actor enemy;
                // stats[33] == 1 creates a new actor from the enemy template; any other value
                // reuses the existing actor with that id, which is skipped when findActor gives
                // null, although it still uses up one of the count.
                if (this.stats[33] == 1) {
                    enemy = GameScreen.spawnActor(GameScreen.enemyTemplates[id], false);
                } else {
                    enemy = GameScreen.findActor(id);
                }

                if (enemy != null) {
                    enemies.addElement(enemy);
                    enemy.setDirection(0);
                    enemy.setAction((short)5);
                    enemy.applyLevel(level, false);
                    // Empties the gauge. Then, once refreshStats has run, stats[2] is copied into
                    // stats[1] and stats[4] into stats[3], so both start at their refreshed
                    // values.
                    enemy.stats[20] = 0;
                    enemy.refreshStats();
                    enemy.stats[1] = enemy.stats[2];
                    enemy.stats[3] = enemy.stats[4];
                    // Battle kind 3 gives every enemy state 2048, and applyAction rejects plain
                    // attacks and damage skills against units in that state; finishBattle does not
                    // remove it from enemies.
                    switch(instance.stats[23]) {
                        case 3:
                            enemy.addState(2048);
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * For each side and group size, reads the rectangles of frame 196608 + n and stores their
     * centres. n is 0..3 for players and 4..7 for enemies, and layout n serves groups of n + 1
     * units.
     */
    public static final short[][][] buildRegions() {
        short[][][] regions = new short[2][4][8];
        int frame = 0;

        int[][] rects;
        int layout;
        for(layout = 0; layout < regions[0].length; ++layout) {
            rects = GameUi.getFrameRects(196608 + frame);

            for(int r = 0; r < rects.length; ++r) {
                // Rect fields [1] and [3] give x and width, and [2] and [4] give y and height, so
                // a rect at x 10, y 40 with size 20 by 30 stores the point (20, 55).
                regions[0][layout][r * 2] = (short)(rects[r][1] + rects[r][3] / 2);
                regions[0][layout][r * 2 + 1] = (short)(rects[r][2] + rects[r][4] / 2);
            }

            ++frame;
        }

        for(layout = 0; layout < regions[1].length; ++layout) {
            rects = GameUi.getFrameRects(196608 + frame);

            for(int r = 0; r < rects.length; ++r) {
                regions[1][layout][r * 2] = (short)(rects[r][1] + rects[r][3] / 2);
                regions[1][layout][r * 2 + 1] = (short)(rects[r][2] + rects[r][4] / 2);
            }

            ++frame;
        }

        return regions;
    }

    /**
     * battleOver holds while either side has no unit free of both 512 and 256, and stops all
     * gauges meanwhile. The result only looks at state 256. 101 means no player is free of it, 102
     * means no enemy is, and 100 means the battle goes on. Only 101 and 102 return true.
     */
    private static boolean checkBattleEnd() {
        int activePlayers = 0;
        int activeEnemies = 0;
        int alivePlayers = 0;
        int aliveEnemies = 0;

        Actor unit;
        int i;
        for(i = 0; i < playerUnits.length; ++i) {
            unit = playerUnits[i];
            if (!unit.hasState(512) && !unit.hasState(256)) {
                ++activePlayers;
            }

            if (!unit.hasState(256)) {
                ++alivePlayers;
            }
        }

        for(i = 0; i < enemyUnits.length; ++i) {
            unit = enemyUnits[i];
            if (!unit.hasState(512) && !unit.hasState(256)) {
                ++activeEnemies;
            }

            if (!unit.hasState(256)) {
                ++aliveEnemies;
            }
        }

        battleOver = activePlayers == 0 || activeEnemies == 0;

        // Players are checked first, so if both sides are all carrying 256 at once the result is
        // 101.
        if (alivePlayers == 0) {
            battleResult = 101;
        } else if (aliveEnemies == 0) {
            battleResult = 102;
        } else {
            battleResult = 100;
        }

        if (battleResult != 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * kind 0 is a plain attack and kind 1 a skill. The method returns false only when the target
     * carries 2048 or dodges. Skill modes 0, 1 and 4 apply the effect table directly, modes 2
     * and 3 deal damage, and modes 5 and 6 revive the target first, as revive items do.
     */
    public static final boolean applyAction(Actor attacker, Actor target, int[] action) {
        int kind = action[0];
        int skillId = action[1];
        switch(kind) {
            case 0: {
                // The 2048 check comes before the dodge roll, so a unit in that state shows no
                // popup at all.
                if (target.hasState(2048)) {
                    return false;
                }

                // The target's stats[10] is the dodge chance; the attacker's stats[9] is the
                // critical chance.
                if (Utils.chance(target.stats[10])) {
                    target.showPopup(0, "闪避");
                    return false;
                }

                short critRate = attacker.stats[9];
                int power = attacker.stats[5];
                short defense = target.stats[6];
                boolean critical = false;
                // A critical doubles the power before computeDamage weighs it against defense; for
                // example, stats[5] = 30 becomes 60.
                if (Utils.chance(critRate)) {
                    power *= 2;
                    critical = true;
                }

                int damage;
                if ((damage = target.computeDamage(power, defense)) != 0) {
                    if (critical) {
                        target.showPopup(0, "暴击" + -damage);
                    } else {
                        target.showPopup(-damage, null);
                    }
                }

                // Action 12 is chosen when the target is dead after the hit and action 10
                // otherwise, so the animation matches the outcome.
                if (target.isDead()) {
                    target.setAction((short)12);
                } else {
                    target.setAction((short)10);
                }
                break;
            }
            case 1: {
                short[] effect = GameData.skillEffects[skillId];
                switch(action[2]) {
                    case 0:
                    case 1:
                    case 4:
                        target.applyParams(effect, true, true, true);
                        return true;
                    case 5:
                    case 6:
                        // revive runs before applyParams, so the skill's parameters land on a
                        // target that is already revived.
                        target.revive();
                        target.applyParams(effect, true, false, true);
                        target.showPopup(0, "复活");
                        target.setAction((short)10);
                        return true;
                    case 2:
                    case 3: {
                        if (target.hasState(2048)) {
                            return false;
                        }

                        boolean critical = false;
                        int damage;
                        // A negative effect[1] is a fixed HP change that ignores defense and
                        // criticals: effect[1] = -15 calls changeHp(-15) and reports 15 damage.
                        if (effect[1] < 0) {
                            short amount;
                            if ((amount = effect[1]) == 0) {
                                amount = -1;
                            }

                            target.changeHp(amount);
                            damage = -amount;
                        } else {
                            int power = 0;
                            short defense = 0;
                            // A positive effect[1] adds to stats[5] against stats[6]; otherwise a
                            // positive effect[3] adds to stats[7] against stats[8]. For example,
                            // stats[5] = 40 with effect[1] = 10 gives power 50, or 100 on a
                            // critical. If neither is set, the power stays 0.
                            if (effect[1] > 0) {
                                power = attacker.stats[5] + effect[1];
                                defense = target.stats[6];
                            } else if (effect[3] > 0) {
                                power = attacker.stats[7] + effect[3];
                                defense = target.stats[8];
                            }

                            if (Utils.chance(attacker.stats[9])) {
                                power *= 2;
                                critical = true;
                            }

                            damage = target.computeDamage(power, defense);
                        }

                        if (damage != 0) {
                            if (critical) {
                                target.showPopup(0, "暴击" + -damage);
                            } else {
                                target.showPopup(-damage, null);
                            }
                        }

                        if (target.isDead()) {
                            target.setAction((short)12);
                            return true;
                        }

                        target.setAction((short)10);
                        return true;
                    }
                    default:
                        return true;
                }
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Applies item action[1] to one target and returns what Hero.useItem returns. Enemy-side modes
     * 2 and 3 pass false as the flag. resolvePlayerAction passes last as 1 for a single target and
     * for the final unit of a group, and 0 otherwise.
     */
    public static final boolean applyItem(Actor target, int[] action, int last) {
        int itemId = action[1];
        boolean flag = true;
        if (action[2] == 2 || action[2] == 3) {
            flag = false;
        }

        boolean used = Hero.useItem(target, itemId, last, flag);
        if (target.isDead()) {
            target.setAction((short)12);
        } else {
            target.setAction((short)10);
        }

        return used;
    }

    /**
     * Resets the per-state frame counter, runs the cleanup for the state being left and the entry
     * work for the new state, and only then stores the new state. States 2 and 9 have no entry
     * work.
     */
    private static final void setState(byte next) {
        counters[0] = 0;
        lastState = state;
        switch(lastState) {
            case 6:
                resetSelection();
                break;
            default:
                break;
        }

        requestedState = next;
        switch(requestedState) {
            case 0:
                fadeIn();
                break;
            case 1:
                resetReady();
                break;
            case 3:
                prepareEnemyTurn();
                break;
            case 4:
                executeEnemyAction();
                break;
            case 5:
                openCommandMenu();
                break;
            case 6:
                executeTargetAction();
                break;
            case 7:
                prepareResults();
                break;
            case 8:
                startResultFade();
                break;
            default:
                break;
        }

        state = requestedState;
    }

    private static final void setInstance(BattleScene scene) {
        instance = scene;
    }

    /**
     * start resets resultFlag to -1, so a flag slot chosen before start is lost; finishBattle
     * writes the outcome into GameScreen.eventFlags at this index.
     */
    public static final void setResultFlag(int slot) {
        resultFlag = slot;
    }

    /**
     * Only party members found by id that carry state 8 join. saveState here is paired with
     * restoreState in finishBattle, and battle kind 2 gives each hero state 2048, which
     * finishBattle removes again.
     */
    private static int[] buildUnits() {
        Vector resourceIds = new Vector();
        int index = 0;
        Vector party = new Vector();

        Hero hero;
        for(int i = 0; i < GameScreen.partySize; ++i) {
            if ((hero = (Hero)GameScreen.findActor(GameScreen.partyIds[i])) != null && hero.hasState(8)) {
                party.addElement(hero);
                hero.saveState();
                hero.setDirection(0);
                hero.setAction((short)5);
                hero.stats[20] = 0;
                hero.attrs[6] = hero.stats[22];
                switch(instance.stats[23]) {
                    case 2:
                        hero.addState(2048);
                    default:
                        break;
                }
            }
        }

        playerUnits = new Actor[party.size()];
        int slot = 0;

        int i;
        Actor unit;
        for(i = 0; i < party.size(); ++i) {
            (unit = (Actor)party.elementAt(i)).setPosition(slotPositions[0][party.size() - 1][slot++], slotPositions[0][party.size() - 1][slot++]);
            playerUnits[index++] = unit;
        }

        for(i = 0; i < playerUnits.length; ++i) {
            // Collects the distinct resource ids as strings, taking attrs[17] from heroes and
            // attrs[6] from enemies, so that each id appears once in the returned array.
            String resourceId = String.valueOf(((Hero)playerUnits[i]).attrs[17]);
            if (!resourceIds.contains(resourceId)) {
                resourceIds.addElement(resourceId);
            }
        }

        index = 0;
        Vector enemies = instance.buildEnemyList();
        enemyUnits = new Actor[enemies.size()];
        slot = 0;

        for(i = 0; i < enemies.size(); ++i) {
            (unit = (Actor)enemies.elementAt(i)).setPosition(slotPositions[1][enemies.size() - 1][slot++], slotPositions[1][enemies.size() - 1][slot++]);
            enemyUnits[index++] = unit;
        }

        for(i = 0; i < enemyUnits.length; ++i) {
            String resourceId = String.valueOf(enemyUnits[i].attrs[6]);
            if (!resourceIds.contains(resourceId)) {
                resourceIds.addElement(resourceId);
            }
        }

        int pos = 0;
        // Players come before enemies, which is the order the combined loops draw and update them
        // in.
        allUnits = new Actor[playerUnits.length + enemyUnits.length];

        for(i = 0; i < playerUnits.length; ++i) {
            allUnits[pos++] = playerUnits[i];
        }

        for(i = 0; i < enemyUnits.length; ++i) {
            allUnits[pos++] = enemyUnits[i];
        }

        int[] result = new int[resourceIds.size()];

        for(i = 0; i < resourceIds.size(); ++i) {
            result[i] = Integer.parseInt((String)resourceIds.elementAt(i));
        }

        return result;
    }

    /**
     * Units without state 8 are neither animated nor asked to decide an action.
     */
    private static void updateUnits() {
        for(int i = 0; i < allUnits.length; ++i) {
            Actor unit;
            if ((unit = allUnits[i]).hasState(8)) {
                unit.updateAnimation();
                unit.decideAction();
            }
        }
    }

    /**
     * overlayOrder 1 draws the overlay under the units and 0 draws it over them; any other value
     * leaves the overlay out.
     */
    private static void paintBattle(Graphics g, int mode) {
        int offsetX = GameScreen.cameraOffset[0];
        int offsetY = GameScreen.cameraOffset[1];
        paintMap(g, offsetX, offsetY);
        if (GameScreen.overlayOrder == 1) {
            GameScreen.drawOverlay(g);
        }

        paintUnits(g, offsetX, offsetY);
        if (GameScreen.overlayOrder == 0) {
            GameScreen.drawOverlay(g);
        }

    }

    private static void paintMap(Graphics g, int offsetX, int offsetY) {
        GameScreen.drawMap(g, 0);
    }

    /**
     * State 16 decides whether a unit is drawn; its position is attrs[8] and attrs[9] plus the
     * given offset.
     */
    private static void paintUnits(Graphics g, int offsetX, int offsetY) {
        for(int i = 0; i < allUnits.length; ++i) {
            if (allUnits[i].hasState(16)) {
                allUnits[i].paintSelf(g, offsetX + allUnits[i].attrs[8], offsetY + allUnits[i].attrs[9]);
            }
        }

    }

    /**
     * Moves counters[3] one pixel per call toward the sign of counters[4] and turns back beyond
     * ±3. Starting at 0 and 0, it falls to -4, counters[4] becomes 1, and it climbs to 4 before
     * turning down again, so the frame oscillates between -4 and +4.
     */
    public static final void paintShake(Graphics g, int x, int y, boolean flag) {
        counters[3] += counters[4] > 0 ? 1 : -1;
        if (counters[3] > 3) {
            --counters[4];
        } else if (counters[3] < -3) {
            ++counters[4];
        }

        GameUi.drawFrame(g, 1, x, y + counters[3]);
    }

    /**
     * Does nothing unless resetScene has set instance. It clears every counter and the result
     * flag, then enters state 0, whose entry starts a fade.
     */
    public static final void start() {
        if (instance != null) {
            battleOver = false;
            resultFlag = -1;

            for(int i = 0; i < counters.length; ++i) {
                counters[i] = 0;
            }

            setState((byte)0);
        }
    }

    /**
     * stats[22] = -1 plays no music, -2 picks a random track, and any other value is used as the
     * track number in the music name.
     */
    public static final void prepare() {
        if (instance.stats[22] != -1) {
            int music;
            if ((music = instance.stats[22]) == -2) {
                music = Utils.random(3);
            }

            Utils.playMusic("BFBack_" + music);
        }

        buildUnits();
    }

    /**
     * Drops every unit and scene reference and the selection, so no unit stays reachable after the
     * battle.
     */
    public static final void clear() {
        allUnits = null;
        enemyUnits = null;
        playerUnits = null;
        instance = null;
        targetUnit = null;
        candidates.removeAllElements();
        candidateIndexes.removeAllElements();
        actionData = null;
    }

    /**
     * counters[0] is incremented before dispatch and setState zeroes it, so the first frame of
     * each state sees 1. beginIntro and the item branch of resolvePlayerAction use this to run
     * once.
     */
    public static final void update() {
        ++counters[0];
        switch(state) {
            case 0:
                beginIntro();
                break;
            case 1:
                waitReady();
                break;
            case 2:
                updatePlayerTurn();
                break;
            case 3:
                chooseEnemyAction();
                break;
            case 4:
                resolveEnemyAction();
                break;
            case 5:
                updateMenu();
                break;
            case 6:
                resolvePlayerAction();
                break;
            case 7:
                updateResults();
                break;
            case 8:
                finishBattle();
                break;
            case 9:
                updateBanner();
        }

    }

    /**
     * State 3 draws nothing, and state 9 draws the battle with the banner on top.
     */
    public static final void paint(Graphics g) {
        switch(state) {
            case 0:
                paintIntro(g);
                break;
            case 1:
                paintWait(g);
                break;
            case 2:
                paintPlayerTurn(g);
                break;
            case 3:
            default:
                break;
            case 4:
                paintEnemyTurn(g);
                break;
            case 5:
                paintMenu(g);
                break;
            case 6:
                paintPlayerPhase(g);
                break;
            case 7:
                paintResults(g);
                break;
            case 8:
                paintDone(g);
                break;
            case 9:
                paintBanner(g);
        }

        // The failed-flee dialog is drawn over the player-turn scene for as many paints as
        // counters[2] holds, one fewer each paint.
        if (state == 2 && counters[2] > 0) {
            --counters[2];
            g.setColor(16777215);
            GameUi.drawDialogDefault(g, "逃跑失败", null, null);
        }

    }

    private static void fadeIn() {
        GameScreen.startFade(-1, 15);
    }

    /**
     * Builds the battle on the first frame of state 0 and moves to state 1 within the same update.
     */
    private static void beginIntro() {
        if (counters[0] == 1) {
            prepare();
        }

        setState((byte)1);
    }

    private static void paintIntro(Graphics g) {
        paintMap(g, 0, 0);
        GameScreen.drawOverlay(g);
    }

    /**
     * Puts every unit into action 5 and empties readyUnits, so waitReady starts counting afresh.
     */
    private static void resetReady() {
        if (readyUnits == null) {
            readyUnits = new Vector();
        }

        readyUnits.removeAllElements();

        for(int i = 0; i < allUnits.length; ++i) {
            allUnits[i].setAction((short)5);
        }

    }

    private static void waitReady() {
        for(int i = 0; i < allUnits.length; ++i) {
            Actor unit;
            if ((unit = allUnits[i]).hasState(8)) {
                unit.updateAnimation();
                unit.decideAction();
                // The contains check keeps a unit from being counted twice, so the size reaches
                // allUnits.length only when every unit has been added once.
                if (unit.isAnimationDone() && !readyUnits.contains(unit)) {
                    readyUnits.addElement(unit);
                }
            }
        }

        if (readyUnits.size() == allUnits.length) {
            setState((byte)2);
        }

    }

    private static void paintWait(Graphics g) {
        paintBattle(g, 0);
    }

    /**
     * With the start values set by showMessage, phase 0 moves the title -20, 10, 40, 70, 75 and
     * the subtitle 196, 166, 136, 106, 100. Both are in place on the fourth frame, which is
     * followed by 10 held frames. Phase 2 then takes five frames to carry them to 196 and -20, and
     * phase 3 enters messageState.
     */
    private static void updateBanner() {
        switch(bannerPhase) {
            case 0:
                bannerX += 30;
                if (bannerX > 75) {
                    bannerX = 75;
                }

                bannerY -= 30;
                if (bannerY < 100) {
                    bannerY = 100;
                }

                if (bannerX == 75 && bannerY == 100) {
                    bannerTimer = 10;
                    bannerPhase = 1;
                }
                break;
            case 1:
                if (bannerTimer > 0) {
                    --bannerTimer;
                }

                if (bannerTimer == 0) {
                    bannerPhase = 2;
                }
                break;
            case 2:
                bannerX += 30;
                if (bannerX > 196) {
                    bannerX = 196;
                }

                bannerY -= 30;
                if (bannerY < -20) {
                    bannerY = -20;
                }

                if (bannerX == 196 && bannerY == -20) {
                    bannerPhase = 3;
                }
                break;
            case 3:
                setState(messageState);
        }

    }

    /**
     * The title's bottom edge sits 2px above the centre of rect 131077 and the subtitle's top edge
     * 2px below it, using the standard Graphics anchors 33 (HCENTER|BOTTOM) and 17 (HCENTER|TOP).
     * The previous font is restored afterwards.
     */
    private static void paintBanner(Graphics g) {
        paintBattle(g, 0);
        int[][] rects = GameUi.getFrameRects(131077);
        Font oldFont = g.getFont();
        g.setFont(Fonts.normalFont);
        TextUtil.drawText(g, titleText, bannerX, rects[0][2] + rects[0][4] / 2 - 2, 33, 16776960, 0);
        TextUtil.drawText(g, subText, bannerY, rects[0][2] + rects[0][4] / 2 + 2, 17, 16777215, 0);
        g.setFont(oldFont);
    }

    /**
     * Only sets up the banner. Callers then call setState(9) so that updateBanner runs it and
     * later enters nextState.
     */
    public static final void showMessage(String title, String text, byte nextState) {
        bannerX = -20;
        bannerY = 196;
        bannerPhase = 0;
        titleText = title;
        subText = text;
        messageState = nextState;
    }

    /**
     * Nothing moves while instance.isBusy(true) holds. After the 5-frame cooldown, each active
     * unit adds stats[0] to its gauge; a unit with stats[0] = 25 needs 20 frames to reach 500. The
     * gauge resets to 0 without carrying over the rest.
     */
    private static void updatePlayerTurn() {
        if (!instance.isBusy(true)) {
            if (counters[1] > 0) {
                --counters[1];
            }

            Actor unit;
            int i;
            // Players are scanned before enemies and the first unit that fills its gauge returns
            // at once, so players win ties on the same frame and later units wait until the next
            // frame.
            for(i = 0; i < playerUnits.length; ++i) {
                if ((unit = playerUnits[i]).hasState(8)) {
                    unit.updateAnimation();
                    unit.decideAction();
                    if (!unit.hasState(512) && !unit.hasState(256)) {
                        if (counters[1] == 0 && !battleOver) {
                            unit.stats[20] += unit.stats[0];
                            if (unit.stats[20] >= 500) {
                                unit.stats[20] = 0;
                                activeIndex = i;
                                unit.setAction((short)6);
                                setState((byte)5);
                                return;
                            }
                        }
                    }
                }
            }

            // The result is checked between the two scans and again after the enemy scan, so a
            // finished battle goes to state 7 before any enemy can act.
            if (checkBattleEnd()) {
                setState((byte)7);
            } else {
                for(i = 0; i < enemyUnits.length; ++i) {
                    if ((unit = enemyUnits[i]).hasState(8)) {
                        unit.updateAnimation();
                        unit.decideAction();
                        if (!unit.hasState(512) && !unit.hasState(256)) {
                            if (counters[1] == 0 && !battleOver) {
                                unit.stats[20] += unit.stats[0];
                                if (unit.stats[20] >= 500) {
                                    unit.stats[20] = 0;
                                    activeIndex = i;
                                    unit.setAction((short)6);
                                    setState((byte)3);
                                    return;
                                }
                            }
                        }
                    }
                }

                if (checkBattleEnd()) {
                    setState((byte)7);
                }

            }
        }
    }

    private static void paintPlayerTurn(Graphics g) {
        paintBattle(g, 0);
    }

    /**
     * Entry for state 3: clears the previous target mode and action before the AI chooses a new
     * one.
     */
    private static void prepareEnemyTurn() {
        targetMode = -1;
        actionData = null;
        enemyUnits[activeIndex].setAction((short)6);
    }

    private static void chooseEnemyAction() {
        Actor actor;
        // A null choice returns to state 2 with the gauge already emptied, so the enemy loses its
        // turn.
        actionData = ((Enemy)(actor = enemyUnits[activeIndex])).chooseAction();
        if (actionData != null) {
            switch(actionData[0]) {
                case 0:
                case 1:
                    targetMode = actionData[2];
                    candidates.removeAllElements();
                    candidateIndexes.removeAllElements();
                    int i;
                    Actor unit;
                    // Seen from the enemy, modes 0/1 pick its own active side, 2/3 pick the active
                    // players, 4 picks itself, and 5/6 pick its allies carrying 512 or 256,
                    // falling back to its active allies.
                    switch(targetMode) {
                        case 0:
                        case 1:
                            for(i = 0; i < enemyUnits.length; ++i) {
                                unit = enemyUnits[i];
                                if (!unit.hasState(512) && !unit.hasState(256) && unit.hasState(8)) {
                                    candidates.addElement(unit);
                                    candidateIndexes.addElement(String.valueOf(i));
                                }
                            }
                            break;
                        case 2:
                        case 3:
                            for(i = 0; i < playerUnits.length; ++i) {
                                unit = playerUnits[i];
                                if (!unit.hasState(512) && !unit.hasState(256) && unit.hasState(8)) {
                                    candidates.addElement(unit);
                                    candidateIndexes.addElement(String.valueOf(i));
                                }
                            }
                            break;
                        case 4:
                            candidates.addElement(actor);
                            candidateIndexes.addElement(String.valueOf(activeIndex));
                            break;
                        case 5:
                        case 6:
                            for(i = 0; i < enemyUnits.length; ++i) {
                                unit = enemyUnits[i];
                                if (unit.hasState(512) || unit.hasState(256)) {
                                    candidates.addElement(unit);
                                    candidateIndexes.addElement(String.valueOf(i));
                                }
                            }

                            if (candidates.size() == 0) {
                                for(i = 0; i < enemyUnits.length; ++i) {
                                    unit = enemyUnits[i];
                                    if (!unit.hasState(512) && !unit.hasState(256) && unit.hasState(8)) {
                                        candidates.addElement(unit);
                                        candidateIndexes.addElement(String.valueOf(i));
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    selectionIndex = 0;
                    targetIndex = -1;
                    targetUnit = null;
                    // Only single-target modes draw a random candidate; group modes keep
                    // targetUnit null and apply to every candidate.
                    switch(targetMode) {
                        case 0:
                        case 2:
                        case 4:
                        case 5:
                            selectionIndex = Utils.random(candidates.size());
                            targetIndex = Integer.parseInt((String)candidateIndexes.elementAt(selectionIndex));
                            targetUnit = (Actor)candidates.elementAt(selectionIndex);
                            break;
                        default:
                            break;
                    }

                    // A plain attack goes straight to state 4, a skill first shows its name in the
                    // banner, and defend (kind 3) shows a banner and returns to state 2 without
                    // acting.
                    switch(actionData[0]) {
                        case 0:
                            setState((byte)4);
                            break;
                        case 1:
                            String skillName = GameData.skillNames[actionData[1]][0];
                            showMessage(actor.getName(), skillName, (byte)4);
                            setState((byte)9);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    actor.setAction((short)11);
                    showMessage(actor.getName(), "防御", (byte)2);
                    setState((byte)9);
                    break;
                default:
                    break;
            }
        } else {
            setState((byte)2);
        }

    }

    private static void executeEnemyAction() {
        Actor actor = enemyUnits[activeIndex];
        switch(actionData[0]) {
            case 0:
                // Skills use motionType actionData[5] + 1 and plain attacks use actionData[5] as is.
                actor.motionType = (byte)actionData[5];
                // Action 9 starts the attack animation, whose hit frame and end resolveEnemyAction
                // waits for.
                actor.setAction((short)9);
                break;
            case 1:
                actor.motionType = (byte)(actionData[5] + 1);
                actor.setAction((short)9);
                break;
            default:
                break;
        }

    }

    /**
     * Runs each frame of state 4. On a hit frame it applies the action if checkHit(2) passes;
     * otherwise the targets only play action 10.
     */
    private static void resolveEnemyAction() {
        updateUnits();
        Actor actor;
        boolean hitFrame = (actor = enemyUnits[activeIndex]).isAttacking() && actor.isHitFrame();
        if (hitFrame) {
            int i;
            switch(targetMode) {
                case 0:
                case 2:
                case 4:
                case 5:
                    if (actor.checkHit(2)) {
                        applyAction(actor, targetUnit, actionData);
                    } else if (targetUnit instanceof Hero) {
                        targetUnit.setAction((short)10);
                    } else if (targetUnit instanceof Enemy) {
                        targetUnit.setAction((short)10);
                    }
                    break;
                case 1:
                case 3:
                case 6:
                    if (actor.checkHit(2)) {
                        for(i = 0; i < candidates.size(); ++i) {
                            applyAction(actor, (Actor)candidates.elementAt(i), actionData);
                        }
                    } else {
                        for(i = 0; i < candidates.size(); ++i) {
                            Actor unit;
                            if ((unit = (Actor)candidates.elementAt(i)) instanceof Hero) {
                                unit.setAction((short)10);
                            } else if (unit instanceof Enemy) {
                                unit.setAction((short)10);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Once the animation has finished, the cooldown is set and the skill cost is charged, even
        // if the action missed, and then the gauges resume.
        if (actor.isAnimationDone()) {
            counters[1] = 5;
            chargeSkillCost(actor, actionData);
            setState((byte)2);
        }

    }

    private static void paintEnemyTurn(Graphics g) {
        int offsetX = GameScreen.cameraOffset[0];
        int offsetY = GameScreen.cameraOffset[1];
        paintMap(g, offsetX, offsetY);
        if (GameScreen.overlayOrder == 1) {
            GameScreen.drawOverlay(g);
        }

        // A skill user is drawn 20px right of its slot. A plain attacker is left out of its slot
        // and drawn over the targeted hero in mode 2, or over every active hero in mode 3.
        int i;
        for(i = 0; i < enemyUnits.length; ++i) {
            Actor unit;
            if ((unit = enemyUnits[i]).hasState(16)) {
                if (activeIndex == i) {
                    if (actionData[0] != 0 && actionData[0] == 1) {
                        unit.paintSelf(g, unit.attrs[8] + 20, unit.attrs[9]);
                    }
                } else {
                    unit.paintSelf(g, unit.attrs[8], unit.attrs[9]);
                }
            }
        }

        for(i = 0; i < playerUnits.length; ++i) {
            Actor unit;
            if ((unit = playerUnits[i]).hasState(16)) {
                unit.paintSelf(g, unit.attrs[8], unit.attrs[9]);
                if (actionData[0] == 0) {
                    switch(targetMode) {
                        case 2:
                            if (targetIndex == i) {
                                // Drawn right after the target hero, so the attacker appears on
                                // top of it.
                                enemyUnits[activeIndex].paintSelf(g, unit.attrs[8], unit.attrs[9]);
                            }
                            break;
                        case 3:
                            if (!unit.hasState(512) && !unit.hasState(256) && unit.hasState(8)) {
                                enemyUnits[activeIndex].paintSelf(g, unit.attrs[8], unit.attrs[9]);
                            }
                    }
                }
            }
        }

        if (GameScreen.overlayOrder == 0) {
            GameScreen.drawOverlay(g);
        }

    }

    /**
     * Mode 0 clears the target highlights, highlights the acting hero and discards the pending
     * action. Mode 1 highlights the first candidate or, in group modes, all of them, which needs a
     * non-empty candidate list.
     */
    private static void setMenuMode(int mode) {
        switch(mode) {
            case 0:
                clearTarget();
                playerUnits[activeIndex].highlighted = true;
                targetIndex = -1;
                targetUnit = null;
                actionData = null;
                targetMode = -1;
                break;
            case 1:
                playerUnits[activeIndex].highlighted = false;
                selectionIndex = 0;
                switch(targetMode) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                        targetIndex = Integer.parseInt((String)candidateIndexes.elementAt(selectionIndex));
                        targetUnit = (Actor)candidates.elementAt(selectionIndex);
                        targetUnit.highlighted = true;
                        break;
                    case 1:
                    case 3:
                    case 6:
                        for(int i = 0; i < candidates.size(); ++i) {
                            Actor unit = (Actor)candidates.elementAt(i);
                            unit.highlighted = true;
                        }
                }
        }

        menuMode = mode;
    }

    /**
     * Unhighlights according to the current targetMode, so it must run before targetMode changes;
     * setMenuMode(0) calls it before resetting the mode to -1.
     */
    private static void clearTarget() {
        switch(targetMode) {
            case 0:
            case 2:
            case 4:
            case 5:
                if (targetUnit != null) {
                    targetUnit.highlighted = false;
                }
                break;
            case 1:
            case 3:
            case 6:
                for(int i = 0; i < candidates.size(); ++i) {
                    Actor unit;
                    (unit = (Actor)candidates.elementAt(i)).highlighted = false;
                }
        }

    }

    /**
     * Entry for state 5: tells GameUi which hero is acting and pushes the command screen 120.
     */
    private static void openCommandMenu() {
        setMenuMode(0);
        GameUi.setPlayer((Hero)playerUnits[activeIndex]);
        GameUi.pushScreen(120);
    }

    /**
     * Units keep animating under the menu. In mode 0 the GameUi screen runs until it leaves an
     * action in pendingAction; in mode 1 input moves the target.
     */
    private static void updateMenu() {
        updateUnits();
        switch(menuMode) {
            case 0:
                GameUi.updateCurrentScreen();
                if (GameUi.pendingAction != null) {
                    actionData = GameUi.pendingAction;
                    int i;
                    Actor unit;
                    switch(actionData[0]) {
                        case 0:
                        case 1:
                        case 2:
                            // Attacks, skills and items all choose targets before acting; defend
                            // and flee act at once through the banner.
                            targetMode = actionData[2];
                            candidates.removeAllElements();
                            candidateIndexes.removeAllElements();
                            // Player modes mirror the enemy ones. 0/1 pick from the party and 2/3
                            // from the enemies. Modes 5/6 fall back to the active party members,
                            // as the enemies' do, when no party member carries 512 or 256.
                            switch(targetMode) {
                                case 0:
                                case 1:
                                    for(i = 0; i < playerUnits.length; ++i) {
                                        if (!(unit = playerUnits[i]).hasState(512) && !unit.hasState(256) && unit.hasState(8)) {
                                            candidates.addElement(unit);
                                            candidateIndexes.addElement(String.valueOf(i));
                                        }
                                    }
                                    break;
                                case 2:
                                case 3:
                                    for(i = 0; i < enemyUnits.length; ++i) {
                                        if (!(unit = enemyUnits[i]).hasState(512) && !unit.hasState(256) && unit.hasState(8)) {
                                            candidates.addElement(unit);
                                            candidateIndexes.addElement(String.valueOf(i));
                                        }
                                    }
                                    break;
                                case 4:
                                    candidates.addElement(playerUnits[activeIndex]);
                                    candidateIndexes.addElement(String.valueOf(activeIndex));
                                    break;
                                case 5:
                                case 6:
                                    for(i = 0; i < playerUnits.length; ++i) {
                                        if ((unit = playerUnits[i]).hasState(512) || unit.hasState(256)) {
                                            candidates.addElement(unit);
                                            candidateIndexes.addElement(String.valueOf(i));
                                        }
                                    }
                                    if (candidates.size() == 0) {
                                        for(i = 0; i < playerUnits.length; ++i) {
                                            if (!(unit = playerUnits[i]).hasState(512) && !unit.hasState(256) && unit.hasState(8)) {
                                                candidates.addElement(unit);
                                                candidateIndexes.addElement(String.valueOf(i));
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            setMenuMode(1);
                            break;
                        case 3:
                            (unit = playerUnits[activeIndex]).highlighted = false;
                            showMessage(unit.getName(), "防御", (byte)2);
                            setState((byte)9);
                            break;
                        case 4:
                            // Flee is refused in battle kinds 1, 2 and 3; in other kinds it
                            // succeeds when Utils.chance(40) passes. Success sets result 103, and
                            // the banner then leads to the results in state 7.
                            if (instance.stats[23] != 2 && instance.stats[23] != 3 && instance.stats[23] != 1 && Utils.chance(40)) {
                                battleResult = 103;
                                showMessage(playerUnits[activeIndex].getName(), "逃跑成功", (byte)7);
                                setState((byte)9);
                            } else {
                                setState((byte)2);
                                showMessage(playerUnits[activeIndex].getName(), "逃跑失败", (byte)2);
                                setState((byte)9);
                            }

                            playerUnits[activeIndex].highlighted = false;
                            break;
                        default:
                            break;
                    }

                    return;
                }
                break;
            case 1:
                switch(targetMode) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                        // The flags 2 and 1 step to the next and previous candidate with
                        // wrap-around: with 3 candidates, index 2 goes on to 0 and index 0 goes
                        // back to 2.
                        if (FlagBits.isFlagSetOrZero(2)) {
                            ((Actor)candidates.elementAt(selectionIndex)).highlighted = false;
                            ++selectionIndex;
                            if (selectionIndex >= candidateIndexes.size()) {
                                selectionIndex = 0;
                            }

                            targetIndex = Integer.parseInt((String)candidateIndexes.elementAt(selectionIndex));
                            targetUnit = (Actor)candidates.elementAt(selectionIndex);
                            targetUnit.highlighted = true;
                        } else if (FlagBits.isFlagSetOrZero(1)) {
                            ((Actor)candidates.elementAt(selectionIndex)).highlighted = false;
                            --selectionIndex;
                            if (selectionIndex < 0) {
                                selectionIndex = candidateIndexes.size() - 1;
                            }

                            targetIndex = Integer.parseInt((String)candidateIndexes.elementAt(selectionIndex));
                            targetUnit = (Actor)candidates.elementAt(selectionIndex);
                            targetUnit.highlighted = true;
                        }
                        break;
                    case 1:
                    case 3:
                    case 6:
                        // Group modes re-highlight every candidate on each frame.
                        for(int i = 0; i < candidates.size(); ++i) {
                            Actor unit;
                            (unit = (Actor)candidates.elementAt(i)).highlighted = true;
                        }
                        break;
                    default:
                        break;
                }

                // The 262656 mask confirms. A plain attack starts at once, while a skill or item
                // first shows its name in the banner and then enters state 6. The skill name comes
                // from hero slot actionData[5] and the item name from looking up id actionData[1].
                if (FlagBits.isFlagSetOrZero(262656)) {
                    FlagBits.reset();
                    clearTarget();
                    switch(actionData[0]) {
                        case 0:
                            setState((byte)6);
                            break;
                        case 1: {
                            String name = ((Hero)playerUnits[activeIndex]).slots[actionData[5]].getName();
                            showMessage(playerUnits[activeIndex].getName(), name, (byte)6);
                            setState((byte)9);
                            break;
                        }
                        case 2: {
                            String name = Hero.findItem(String.valueOf(actionData[1])).getName();
                            showMessage(playerUnits[activeIndex].getName(), name, (byte)6);
                            setState((byte)9);
                            break;
                        }
                        default:
                            break;
                    }

                    return;
                }

                // The 655360 mask cancels the target choice and returns to the command screen.
                if (FlagBits.isFlagSetOrZero(655360)) {
                    FlagBits.reset();
                    setMenuMode(0);
                    GameUi.goBack();
                }
                break;
            default:
                break;
        }

    }

    /**
     * The command screen stack is drawn only in mode 0; during target selection only the
     * highlighted units show the choice.
     */
    private static void paintMenu(Graphics g) {
        paintBattle(g, 0);
        if (menuMode == 0) {
            GameUi.drawScreenStack(g);
        }

    }

    /**
     * Entry for state 6. Items (kind 2) start no animation, because resolvePlayerAction applies
     * them on the first frame.
     */
    private static void executeTargetAction() {
        Actor actor = playerUnits[activeIndex];
        switch(actionData[0]) {
            case 0:
                // For a mode 2 plain attack the hero's target point is put 10px right of the
                // target.
                if (targetMode == 2 && targetUnit != null) {
                    ((Hero)actor).targetX = targetUnit.attrs[8] + 10;
                    ((Hero)actor).targetY = targetUnit.attrs[9];
                }

                actor.motionType = (byte)actionData[5];
                actor.setAction((short)9);
                break;
            case 1:
                actor.motionType = (byte)(actionData[5] + 1);
                actor.setAction((short)9);
                break;
            default:
                break;
        }

    }

    /**
     * Runs when state 6 is left. candidateIndexes is left as it is, since every path that fills
     * candidates clears both vectors first.
     */
    private static void resetSelection() {
        actionData = null;
        selectionIndex = 0;
        targetUnit = null;
        candidates.removeAllElements();
    }

    private static void resolvePlayerAction() {
        updateUnits();
        Actor actor = playerUnits[activeIndex];
        int i;
        switch(actionData[0]) {
            case 0:
            case 1:
                if (actor.isAttacking() && actor.isHitFrame()) {
                    switch(targetMode) {
                        case 0:
                        case 2:
                        case 4:
                        case 5:
                            if (actor.checkHit(2)) {
                                applyAction(actor, targetUnit, actionData);
                            } else if (targetUnit instanceof Hero) {
                                targetUnit.setAction((short)10);
                            } else if (targetUnit instanceof Enemy) {
                                targetUnit.setAction((short)10);
                            }
                            break;
                        case 1:
                        case 3:
                        case 6:
                            if (actor.checkHit(2)) {
                                for(i = 0; i < candidates.size(); ++i) {
                                    applyAction(actor, (Actor)candidates.elementAt(i), actionData);
                                }
                            } else {
                                for(i = 0; i < candidates.size(); ++i) {
                                    Actor unit;
                                    if ((unit = (Actor)candidates.elementAt(i)) instanceof Hero) {
                                        unit.setAction((short)10);
                                    } else if (unit instanceof Enemy) {
                                        unit.setAction((short)10);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                // counters[0] is 1 only on the first frame of state 6, so each item is used once.
                if (counters[0] == 1) {
                    switch(targetMode) {
                        case 0:
                        case 2:
                        case 4:
                        case 5:
                            applyItem(targetUnit, actionData, 1);
                            break;
                        case 1:
                        case 3:
                        case 6:
                            for(i = 0; i < candidates.size(); ++i) {
                                Actor unit = (Actor)candidates.elementAt(i);
                                applyItem(unit, actionData, i == candidates.size() - 1 ? 1 : 0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // Attacks and skills end once actor.ready is set; an item ends on the same frame it is
        // applied.
        boolean finished = false;
        if (actionData[0] != 0 && actionData[0] != 1) {
            if (actionData[0] == 2) {
                finished = true;
            }
        } else if (actor.ready) {
            finished = true;
        }

        if (finished) {
            // ready is cleared so that the hero's next attack waits for it again.
            actor.ready = false;
            counters[1] = 5;
            chargeSkillCost(actor, actionData);
            setState((byte)2);
        }

    }

    private static void paintPlayerPhase(Graphics g) {
        int offsetX = GameScreen.cameraOffset[0];
        int offsetY = GameScreen.cameraOffset[1];
        paintMap(g, offsetX, offsetY);
        if (GameScreen.overlayOrder == 1) {
            GameScreen.drawOverlay(g);
        }

        // During a plain attack the acting hero is left out of its slot; in mode 2 it is drawn at
        // its own current position right after the target enemy, so it appears on top of that
        // enemy, and in mode 3 it is drawn at each active enemy's position.
        int i;
        for(i = 0; i < playerUnits.length; ++i) {
            Actor unit;
            if ((unit = playerUnits[i]).hasState(16)) {
                if (activeIndex == i) {
                    if (actionData[0] != 0) {
                        unit.paintSelf(g, unit.attrs[8], unit.attrs[9]);
                    }
                } else {
                    unit.paintSelf(g, unit.attrs[8], unit.attrs[9]);
                }
            }
        }

        for(i = 0; i < enemyUnits.length; ++i) {
            Actor unit;
            if ((unit = enemyUnits[i]).hasState(16)) {
                unit.paintSelf(g, unit.attrs[8], unit.attrs[9]);
                if (actionData[0] == 0) {
                    switch(targetMode) {
                        case 2:
                            if (targetIndex == i) {
                                playerUnits[activeIndex].paintSelf(g, playerUnits[activeIndex].attrs[8], playerUnits[activeIndex].attrs[9]);
                            }
                            break;
                        case 3:
                            if (!unit.hasState(512) && !unit.hasState(256) && unit.hasState(8)) {
                                playerUnits[activeIndex].paintSelf(g, unit.attrs[8], unit.attrs[9]);
                            }
                    }
                }
            }
        }

        if (GameScreen.overlayOrder == 0) {
            GameScreen.drawOverlay(g);
        }

    }

    /**
     * Writes eventFlags[8] as 1 after result 102 and as 2 after any other result. Rewards and
     * pages are built only for 102.
     */
    private static void prepareResults() {
        if (battleResult == 102) {
            GameScreen.eventFlags[8] = 1;
        } else {
            GameScreen.eventFlags[8] = 2;
        }

        if (battleResult == 102) {
            resultPages.removeAllElements();
            itemLines.removeAllElements();
            expLines.removeAllElements();
            skillLines.removeAllElements();
            Vector itemNames = new Vector();
            Vector itemCounts = new Vector();
            int exp = 0;
            int gold = 0;

            Item item;
            int i;
            for(i = 0; i < enemyUnits.length; ++i) {
                Actor enemy = enemyUnits[i];
                // Experience is summed from every enemy's stats[11], and each hero receives the
                // whole sum: enemies worth 12 and 8 give every hero 20.
                exp += enemy.stats[11];

                // Gold and drops come only when the enemy's drop roll passes, using column 7 of
                // its enemyStats row.
                if (Utils.chance(GameData.enemyStats[enemy.attrs[14]][7])) {
                    gold += enemy.getGold();
                    short dropId;
                    // Column 8 items are added through addItem and get one line per drop, so
                    // repeated drops repeat the line.
                    if ((dropId = GameData.enemyStats[enemy.attrs[14]][8]) != -1) {
                        Hero.addItem(item = Item.create(0, dropId));
                        itemNames.addElement(item.getName());
                        itemCounts.addElement(String.valueOf(1));
                    }

                    short stackId;
                    // Column 9 items go through storeItem and are merged by name: two enemies
                    // dropping the same item give one line ending in X2.
                    if ((stackId = GameData.enemyStats[enemy.attrs[14]][9]) != -1) {
                        Hero.storeItem(item = Item.create(1, stackId));
                        if (!itemNames.contains(item.getName())) {
                            itemNames.addElement(item.getName());
                            itemCounts.addElement(String.valueOf(1));
                        } else {
                            int index = itemNames.indexOf(item.getName());
                            int count = Integer.parseInt((String)itemCounts.elementAt(index)) + 1;
                            itemCounts.removeElementAt(index);
                            itemCounts.insertElementAt(String.valueOf(count), index);
                        }
                    }
                }
            }

            for(i = 0; i < itemNames.size(); ++i) {
                itemLines.addElement("" + itemNames.elementAt(i) + " X" + itemCounts.elementAt(i));
            }

            // The gold line is always added, so the item page always exists after a victory.
            GameScreen.player.addMoney(gold);
            itemLines.addElement("金钱 " + gold);

            for(i = 0; i < playerUnits.length; ++i) {
                Hero hero;
                (hero = (Hero)playerUnits[i]).stats[23] += exp;
                expLines.addElement("[" + hero.getTitle() + "]得经验" + exp);
                int newLevel;
                if ((newLevel = hero.checkLevelUp()) != -1) {
                    expLines.addElement("[" + hero.getTitle() + "]升至" + newLevel + "级");
                }

                for(int slot = 0; slot < hero.slots.length; ++slot) {
                    // A skill is learned when its required level is not -1, its count is 0 and the
                    // hero's stats[16] has reached that level.
                    if (hero.slots[slot] != null && hero.slots[slot].getRequiredLevel() != -1 && hero.slots[slot].getCount() == 0 && hero.slots[slot].getRequiredLevel() <= hero.stats[16]) {
                        skillLines.addElement("[" + hero.getTitle() + "]习得“" + hero.slots[slot].getName() + "”");
                        hero.raiseSkillLevel(slot);
                    }
                }
            }

            // Up to three pages are built, for items, experience and skills in that order; an
            // empty group adds no page.
            pageIndex = 0;
            if (itemLines.size() > 0) {
                String page = "";

                for(i = 0; i < itemLines.size(); ++i) {
                    page = page + itemLines.elementAt(i) + "&";
                }

                resultPages.addElement(page);
            }

            if (expLines.size() > 0) {
                String page = "";

                for(i = 0; i < expLines.size(); ++i) {
                    page = page + expLines.elementAt(i) + "&";
                }

                resultPages.addElement(page);
            }

            if (skillLines.size() > 0) {
                String page = "";

                for(i = 0; i < skillLines.size(); ++i) {
                    page = page + skillLines.elementAt(i) + "&";
                }

                resultPages.addElement(page);
            }
        }

        // Clears the input flags before the results are shown, so that a press from an earlier
        // state does not turn a page.
        FlagBits.reset();
    }

    private static void updateResults() {
        updateUnits();
        if (battleResult == 102 && resultPages.size() > 0) {
            // The 328192 mask turns the page. After the last page it enters state 8 and increments
            // eventFlags[stats[34]] unless that index is -1.
            if (FlagBits.isFlagSetOrZero(328192)) {
                FlagBits.reset();
                ++pageIndex;
                scrollOffset = 0;
                if (pageIndex >= resultPages.size()) {
                    setState((byte)8);
                    if (instance.stats[34] != -1) {
                        ++GameScreen.eventFlags[instance.stats[34]];
                    }
                }
            }
        } else if (counters[0]++ > 20) {
            setState((byte)8);
        }

    }

    /**
     * Dims the 176 by 220 screen over the map, draws the units, and then shows either a result
     * dialog or the current reward page.
     */
    private static void paintResults(Graphics g) {
        paintMap(g, 0, 0);
        Utils.fillAlphaRect(g, 0, 0, 176, 220, Integer.MIN_VALUE);
        paintUnits(g, 0, 0);
        switch(battleResult) {
            case 101:
                g.setColor(16777215);
                GameUi.drawDialogDefault(g, "战斗失败", null, null);
                break;
            case 102:
                if (resultPages.size() > 0 && pageIndex < resultPages.size()) {
                    String page = (String)resultPages.elementAt(pageIndex);
                    int[] rect = GameUi.getFrameRectsForState(131075)[0];
                    GameUi.fillRectFromArray(g, rect, 337757);
                    GameUi.drawPanel(g, rect);
                    GameUi.drawFrameFullScreen(g, 131075);
                    g.setColor(16777215);
                    g.drawString("确定", rect[1] + 2, rect[2] + rect[4] - 2, 36);
                    int textHeight = GameUi.drawTextInRect(g, page, scrollOffset, rect, 17);
                    // Text taller than the rect scrolls up 3px per paint; once it has moved past
                    // its own height it restarts from the rect's bottom. For example, a rect 60
                    // high with 90px of text resets to 60 after the offset passes -90.
                    if (textHeight > rect[4]) {
                        scrollOffset -= 3;
                    }

                    if (-scrollOffset > textHeight) {
                        scrollOffset = rect[4];
                    }
                }
                break;
            case 103:
                g.setColor(16777215);
                GameUi.drawDialogDefault(g, "逃跑成功", null, null);
        }

    }

    private static void startResultFade() {
        GameScreen.startFade(1, 15);
    }

    /**
     * Waits for the fade started on entry to state 8, then restores each hero's saved state and
     * resumes the map.
     */
    private static void finishBattle() {
        if (GameScreen.isFadeDone()) {
            int i;
            for(i = 0; i < playerUnits.length; ++i) {
                Hero hero = (Hero)playerUnits[i];
                hero.restoreState();
                switch(instance.stats[23]) {
                    case 2:
                        hero.removeState(2048);
                    default:
                        break;
                }
            }

            GameScreen.resumeMap();
            GameScreen.map.centerOn(GameScreen.playerX, GameScreen.playerY, true);
            // resultFlag = -1 means no event flag is written. Otherwise defeat writes 2 and
            // victory writes 1.
            if (resultFlag != -1) {
                switch(battleResult) {
                    case 101:
                        GameScreen.eventFlags[resultFlag] = 2;
                        break;
                    case 102:
                        GameScreen.eventFlags[resultFlag] = 1;
                }
            }

            // After a victory or a flee, heroes carrying 256 are revived; after a flee the enemies
            // also lose states 8 and 16, so they are neither updated nor drawn.
            switch(battleResult) {
                case 102:
                    for(i = 0; i < playerUnits.length; ++i) {
                        Actor unit;
                        if ((unit = playerUnits[i]).hasState(256)) {
                            unit.revive();
                        }
                    }
                    break;
                case 103:
                    for(i = 0; i < playerUnits.length; ++i) {
                        Actor unit;
                        if ((unit = playerUnits[i]).hasState(256)) {
                            unit.revive();
                        }
                    }

                    for(i = 0; i < enemyUnits.length; ++i) {
                        Actor unit;
                        (unit = enemyUnits[i]).removeState(8);
                        unit.removeState(16);
                    }
            }

            // Kind 0 returns to GameScreen state 4, or 5 after result 101. Kind 1 ends the event
            // and goes to 8, or to 5 after 101. Kinds 2 and 3 always end the event and go to 8,
            // and kind 3 revives every hero first.
            switch(instance.stats[23]) {
                case 0:
                    switch(battleResult) {
                        case 100:
                        case 102:
                        case 103:
                            GameScreen.setState((byte)4);
                            break;
                        case 101:
                            GameScreen.setState((byte)5);
                    }
                    break;
                case 1:
                    switch(battleResult) {
                        case 100:
                        case 102:
                        case 103:
                            GameScreen.endEvent();
                            GameScreen.setState((byte)8);
                            break;
                        case 101:
                            GameScreen.setState((byte)5);
                    }
                    break;
                case 2:
                    GameScreen.endEvent();
                    GameScreen.setState((byte)8);
                    break;
                case 3:
                    for(i = 0; i < playerUnits.length; ++i) {
                        playerUnits[i].revive();
                    }

                    GameScreen.endEvent();
                    GameScreen.setState((byte)8);
            }

        }
    }

    private static void paintDone(Graphics g) {
        paintMap(g, 0, 0);
        GameScreen.drawOverlay(g);
    }

    /**
     * Charges only skills. A positive cost[9] is a fixed amount taken from MP; zero or a negative
     * value is a percentage of stats[4], so a cost of -20 with stats[4] = 150 calls changeMp(-30).
     */
    private static void chargeSkillCost(Actor actor, int[] action) {
        if (action[0] == 1) {
            short[] cost = GameData.skillCosts[action[1]];
            if (cost[9] > 0) {
                actor.changeMp(-cost[9]);
            } else {
                actor.changeMp(cost[9] * actor.stats[4] / 100);
            }
        }

    }
}
