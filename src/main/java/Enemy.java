/*
 * Drives one foe per instance: a plain enemy, a treasure chest, or one of four boss types (12, 38,
 * 13, and 49 or 50), chosen in enter() from flag bits and typeId. enter() loads stats from
 * level.bin and enemy.bin, boss records from boss.bin, and hit-box tables from ebox.bin or the
 * b0/b1/b2 files. Each frame onLaunch calls chooseAction. That routes to the chain or sweep
 * handlers, the melee or ranged AI, or a boss mode chooser and its runMode method, which step
 * through animation groups and call applyAttackPattern to test hits on the player. takeDamage
 * lowers hp and may start the death frames; handleDeath then pays gold and experience and counts
 * respawnTimer down to respawn at home. The frame indexes, mode, prevMode, stats and both hit
 * tables are static, so every instance shares them and the last writer wins.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 敌人角色类 - 管理敌人的战斗行为、状态和 AI。
 *
 * 继承 Character，实现敌人的巡逻、攻击、受伤、死亡与复活。
 */
public class Enemy extends Character {

    // === 游戏数值属性 ===

    /** 基础攻击力，暴怒结束后恢复为该值 */
    int baseAttack;

    /** 经验与金币基数 */
    int value;

    /** 防御力，减少受到的伤害 */
    int defense;

    /** 当前生命值 */
    int hp;

    /** 最大生命值 */
    int maxHp;

    // === 位置与运动 ===

    /** 记录点 X 坐标 (复活位置) */
    int homeX;

    /** 记录点 Y 坐标 */
    int homeY;

    int lastAction = -1;

    /** 死亡后的复活计时器 (帧数) */
    int respawnTimer = 300;

    /** 暴击标志 - 最近一次受到的攻击是否为暴击 */
    boolean critical;

    /** 缓存的数值属性 [经验, 攻击, 防御, 生命值, 命中, 闪避] */
    static short[] stats;

    /** 模式计时器 - 标记在当前模式中的帧数 */
    public int modeTimer = 0;

    /** 帧计数器，每 10 帧更新一次待机姿态 */
    private int tickCount;

    /** 敌人类别 - 控制 AI 行为 (8 为宝箱) */
    public int variant;

    public int target = -1;

    /** 附加攻击值 - 传给召唤物及玩家受击处理 */
    public int extraAttack;

    /** 死亡标志 - 为 true 时执行死亡与复活流程 */
    boolean dead;

    /** 为 true 时每帧朝目标方向移动 */
    boolean engaged = false;

    /** 联动标志 - 同组敌人是否一起响应 */
    boolean alerted;

    /** 锁链状态 */
    private boolean chained;

    /** 扫描状态 */
    private boolean sweeping;

    /** 锁链状态剩余帧数 */
    int cooldown = 0;

    /** 锁链状态持续帧数 */
    int cooldownMax = 20;

    /** 扫描状态计数 */
    int burstCount = 0;

    int maxBurst = 30;

    // === 特效引用 ===

    /** 锁链状态特效引用 */
    Unit chainEffect;

    /** 扫描状态特效引用 */
    Unit sweepEffect;

    /** 复活前的提示特效引用 */
    Unit alertEffect;

    /** 护盾标志 */
    public boolean shielded;

    // === Boss AI 动画帧控制 (由 setAttackFrames 按 Boss 类型设置) ===

    /** 待机动画起始帧 */
    static int idleFrame = 0;

    /**
     * First of three facing frames for boss mode 1. It is also the pose each runModeC attack
     * returns to when its animation finishes.
     */
    static int attackFrame = 0;

    /**
     * First frame of the boss charge animation. runModeA and runModeB case 2 work through
     * chargeFrame up to chargeFrameEnd + 2 in groups of three, one frame per facing.
     */
    static int chargeFrame = 0;

    /**
     * Base of the last charge group. For type 12 the charge runs 6 to 14; for types 38 and 13 it
     * is a single group because this equals chargeFrame.
     */
    static int chargeFrameEnd = 0;

    /**
     * Base of the mode 3 strike group. runModeC uses it as a single animation index.
     */
    static int strikeFrame = 0;

    /**
     * Mode 4 animation. applyAttackPattern also stuns the player when a type 38 or 12 boss hits
     * while on this anim.
     */
    static int recoverFrame = 0;

    /**
     * Enrage animation group for runModeB case 5. runModeC case 5 uses it as a single animation.
     */
    static int spinFrame = 0;

    /**
     * Only type 13 sets this; runModeC case 6 plays it to spread its four shards.
     */
    static int volleyFrame = 0;

    /**
     * Base of the unshielded hit reaction group that takeDamage plays for bosses. tryAction
     * returns the boss to its idle group when the reaction finishes.
     */
    static int shootFrame = 0;

    /**
     * Base of the shielded hit reaction group. When it finishes, tryAction puts every boss except
     * type 38 into the chained state.
     */
    static int shootFrameAlt = 0;

    /**
     * Pose held while a boss is chained after a shielded hit.
     */
    static int reloadFrame = 0;

    /**
     * Written in setAttackFrames for types 12 and 38 only.
     */
    static int rangedFrame = 0;

    /** 无模式状态常数 */
    static int noMode = -1;

    /** 前一模式 */
    static int prevMode = 0;

    /** 当前行为模式 */
    static int mode = noMode;

    /** 暴怒标志 - 暴怒期间攻击力加倍 */
    private boolean enraged;

    /** 联动后被置为 false */
    boolean canAct = true;

    int maxSteps = 6;

    Unit extraEffect = null;

    /** 移动速度参数 (为 -10 时不再重置) */
    int approachSpeed = 0;

    // === 多单位管理 ===

    /** 召唤物数组 */
    Unit[] minions;

    /** 当前召唤物的索引 */
    int minionIndex = 0;

    /** 暴怒剩余帧数 */
    int rageTimer = 100;

    // === 各模式的特效引用 ===

    Unit beamEffect = null;

    /**
     * Type 13 mode 3 effect. It is fetched once from sprite 76's neighbour id 75, then reused and
     * moved onto the player's position for each cast.
     */
    Unit bombEffect = null;

    /**
     * Four sprite-71 units for runModeC case 6. They are allocated on first use and repositioned
     * on every later cast.
     */
    Unit[] shards = null;

    /**
     * Type 13 mode 4 effect from sprite 72, placed on the boss itself.
     */
    Unit sparkEffect = null;

    /**
     * Type 13 mode 5 effect from sprite 67, placed on the player.
     */
    Unit shieldEffect = null;

    // === 攻击判定表 ===

    /**
     * 普通敌人的攻击判定表：[类别 * 3 + 方向][帧, x, y, 宽, 高, ...]。
     */
    static short[][] attackPatterns = null;

    /**
     * Boss 的攻击判定表，格式同上。
     */
    static short[][] animFrames = null;

    /**
     * 构造敌人角色。
     */
    public Enemy(GameScreen screen) {
        // Field setup happens in enter(), not here. copy() builds an Enemy with this constructor,
        // fills its fields and then calls enter().
        super(screen);
    }

    /**
     * 按类型转发到 Dialog。
     */
    public void handleAction(int itemId, int amount) {
        // itemId 0 shows a dialog for amount. itemId 1 picks dialog index 0 or 1 by size, and
        // itemId 2 always uses index 2. Any other itemId does nothing.
        switch (itemId) {
            case 0:
                Dialog.show(amount, true);
                break;
            case 1: {
                // With amount 5 this gives showItem(0, 5); with amount 6 it gives showItem(1, 6).
                int idx = amount <= 5 ? 0 : 1;
                Dialog.showItem(idx, amount);
                break;
            }
            case 2:
                Dialog.showItem(2, amount);
                break;
        }
    }

    /**
     * 给予金币。
     * 非直接发放时有 40% 概率掉落金币道具；直接发放时加给玩家并显示提示。
     * 数量 = 基础 + 玩家加成。
     *
     * @param hasContainer 为 true 时直接发放
     * @param goldBase 基础金币值
     */
    public void awardGold(boolean hasContainer, int goldBase) {
        // With hasContainer false, rolls from 40 to 100 return here with nothing, so only rolls
        // from 1 to 39 reach the coin drop below. With hasContainer true, the branch always runs
        // and pays gold straight to the player, but only when dead and goldBase is positive.
        if (hasContainer || MathUtils.randomBetween(1, 100) >= 40) {
            if (hasContainer && dead && goldBase > 0) {
                StringBuffer sb = Dialog.getBuffer();
                // The bonus is a percentage with integer division. For example, goldBase 50 with
                // goldBonus 20 gives 50 + 1000 / 100 = 60.
                int amount = goldBase + goldBase * Player.goldBonus / 100;
                player.addGold(amount);
                sb.append("\u83b7\u5f97\u91d1\u94b1");
                sb.append(amount);
                screen.showTopMessage(sb.toString());
            }
            return;
        }
        // A coin drops only for a dead enemy with a positive base. handleDeath passes value * 3 +
        // 19, so a value of 10 drops 49 before the bonus.
        if (!dead || goldBase <= 0) return;
        // If the screen returns no sprite for id 76, no coin drops.
        Coin coin = (Coin) screen.findSprite(76);
        if (coin == null) return;
        coin.setAmount(goldBase + goldBase * Player.goldBonus / 100);
        // The coin is reset to its first animation, dropped at the enemy's feet and put on the
        // enemy's layer so it draws alongside it.
        coin.onFrame(0, false);
        screen.placeSprite(coin, 0, posX, posY);
        coin.layer = layer;
    }

    /**
     * 待机行为 - 每 10 帧随机选择一个姿态和朝向。
     */
    public void idle() {
        // frame stays 0 on the nine ticks out of ten that do not reroll, and that 0 is what goes
        // to applyPose then.
        int frame = 0;
        // Stands still while the 6 to 8 attack group is still playing.
        if (anim >= 6 && anim <= 8 && !animDone) {
            setVelocity(0, 0);
        }
        tickCount++;
        // Rerolls on ticks 10, 20, 30 and so on. tickCount is never reset here, so the rhythm
        // carries over between calls from different AI paths.
        if (tickCount % 10 == 0) {
            frame = MathUtils.randomBetween(3, 6);
            // 6 按 5 处理并朝向左侧
            if (frame == 6) {
                frame = 5;
                setFlipped(true);
            } else {
                setFlipped(false);
            }
            onFrame(frame, false);
        }
        // applyPose ignores its argument: every call sets moveSpeed to 2 and calls moveByState(2,
        // 2).
        applyPose(frame);
    }

    /**
     * 受击动画结束后的处理。
     * 返回 enabled 标志。
     */
    public boolean tryAction() {
        // Boss (bit16)
        if ((flags & 0x10000) != 0) {
            // Shielded hit reaction has finished, and the boss is not type 38. The shield drops,
            // the reaction ends, the boss holds reloadFrame and becomes chained for cooldownMax
            // frames, during which chooseAction sends it to fireChain.
            if (typeId != 38 && anim >= shootFrameAlt && anim <= shootFrameAlt + 2 && animDone) {
                setShielded(false);
                setEnabled(false);
                onFrame(reloadFrame, false);
                setChained(true);
                cooldown = cooldownMax;
            }
            // Unshielded hit reaction has finished. anim % 3 keeps the facing: for type 12, anim
            // 28 gives 28 % 3 = 1, so frame 1 of the idle group. A boss that is still chained
            // holds reloadFrame instead.
            if (anim >= shootFrame && anim <= shootFrame + 2 && animDone) {
                if (!isChained()) {
                    setEnabled(false);
                    onFrame(anim % 3 + idleFrame, false);
                } else {
                    setEnabled(false);
                    onFrame(reloadFrame, false);
                }
            }
            // Callers end their AI for the frame while this is true. Each branch above clears
            // enabled once its reaction animation completes.
            return enabled;
        }
        // Plain enemies use fixed groups: 12 to 14 is the shielded reaction and 9 to 11 the
        // unshielded one, matching the frames takeDamage picks. For example, anim 13 finishing
        // goes to frame 13 % 3 = 1 and starts the chain.
        if (anim >= 12 && anim <= 14 && animDone) {
            setShielded(false);
            setEnabled(false);
            onFrame(anim % 3 + 0, false);
            setChained(true);
            cooldown = cooldownMax;
        }
        // When not chained, the enemy goes to group 3 to 5 with the same facing, so anim 10
        // becomes 4. When chained, it goes to group 0 to 2.
        if (anim >= 9 && anim <= 11 && animDone) {
            if (!isChained()) {
                setEnabled(false);
                onFrame(anim % 3 + 3, false);
            } else {
                setEnabled(false);
                onFrame(anim % 3 + 0, false);
            }
        }
        return enabled;
    }

    /**
     * 需要时停止移动。
     */
    public void checkReset() {
        // The boss choosers call this every frame and keep running afterwards; tryResetState is
        // the variant that stops the caller.
        if (shouldReset()) {
            stopMoving();
            setVelocity(0, 0);
        }
    }

    /**
     * 需要时停止移动并返回 true。
     */
    public boolean tryResetState() {
        // updateMelee and updateRanged use the true result to end the frame after the stop.
        if (shouldReset()) {
            stopMoving();
            setVelocity(0, 0);
            return true;
        }
        return false;
    }

    /**
     * 巡逻 - 超出巡逻范围时调整姿态；碰到玩家时让同组敌人一起响应。
     */
    public boolean patrol() {
        // skip only feeds the unused roll at the end. It is raised to 1000 once the player has
        // been touched.
        int skip = 1;

        // Patrol runs only outside tutorial mode and while params[1] is 1. Alerted allies have
        // params[1] set to 0, which stops their patrol.
        if (!screen.tutorialMode && params[1] == 1) {
            // syncSize stays -1 unless the enemy has moved beyond params[2] from home in the
            // direction its anim or facing shows.
            int syncSize = -1;

            // Once the enemy moves more than params[2] away from home in its current direction,
            // the current spot becomes the new home.
            if (anim == 3) {
                // Anim 3 checks distance upward. For example, with params[2] at 40, home y 200 and
                // current y 159, 41 > 40, so the current spot becomes the new home.
                if (homeY - posY > params[2]) {
                    syncSize = 4;
                    setHome(posX, posY);
                }
            } else if (anim == 4) {
                if (posY - homeY > params[2]) {
                    syncSize = 3;
                    setHome(posX, posY);
                }
            } else if (!facingLeft) {
                if (posX - homeX > params[2]) {
                    setHome(posX, posY);
                    syncSize = 3;
                }
            } else if (facingLeft && homeX - posX > params[2]) {
                setHome(posX, posY);
                syncSize = 5;
            }
            // Every branch ends in applyPose, which ignores its argument, so each call steps the
            // enemy by moveByState(2, 2) whichever edge was crossed.
            if (syncSize != -1) {
                applyPose(syncSize);
            } else if (facingLeft) {
                applyPose(2);
            } else {
                applyPose(anim);
            }
            // While collidesWithSolid finds no contact with the player, patrol returns true and
            // updateMelee or updateRanged ends the frame there.
            if (!collidesWithSolid(player, true)) {
                return true;
            }
            // 同组敌人一起响应
            int i = screen.entities.length;
            // Touching the player wakes every alerted enemy with the same params[0] group,
            // including this one. They leave patrol, move at speed 19 and have canAct cleared.
            while (--i > -1) {
                if ((screen.entities[i].flags & 0x800) != 0) {
                    Enemy ally = (Enemy) screen.entities[i];
                    short groupId = params[0];
                    if (ally.alerted && ally.params[0] == groupId) {
                        ally.showPart(1, 1, 0, ally.posX, ally.posY - ally.getHeight());
                        ally.params[1] = 0;
                        ally.setMoveSpeed(19);
                        ally.canAct = false;
                    }
                }
            }
            // Contact ends patrol for this enemy, because its own params[1] was cleared in the
            // loop when it is alerted and in the group.
            skip = 1000;
        }
        // 结果未使用
        if (roaming && MathUtils.randomBetween(0, 1000) < skip) {}
        // False lets the caller go on to attack or idle. This is also the result in tutorial mode,
        // after an alert, or whenever params[1] is not 1.
        return false;
    }

    @Override
    public void enter() {
        // The base class enters first. The setup below depends on flags, typeId and position
        // already being set on this instance.
        super.enter();

        // 敌人 (bit11)
        if ((flags & 0x800) != 0) {
            // Entering starts the enemy alive.
            dead = false;
            // Speed 2 matches the step applyPose uses, and the home point is the spawn spot that
            // respawn returns to.
            setMoveSpeed(2);
            setHome(posX, posY);
            // loadHeaderAt sets value to a random experience base for the current level.
            // loadStatTable then uses that value as the row of enemy.bin, unless stats is already
            // cached, in which case the row is ignored and the cache is restored.
            loadHeaderAt("/level.bin", GameEngine.currentLevel);
            loadStatTable("/enemy.bin", value);
            // maxHp comes from the table hp for plain enemies. Bosses overwrite it below from
            // boss.bin or by doubling.
            maxHp = hp;
            if ((flags & 0x10000) != 0) {
                // setAttackFrames writes static fields, so the boss entered most recently sets the
                // frame indexes used by every Enemy.
                setAttackFrames();
                if (typeId == 12) {
                    variant = 0;
                    // loadStats replaces value, attack, defense and maxHp with the boss.bin record
                    // for the current level. hp is then filled to maxHp and the screen's progress
                    // display is set to it.
                    loadStats("/boss.bin");
                    hp = maxHp;
                    screen.setProgress(hp);
                    // Type 12's hit table has 13 rows because applyAttackPattern uses anim - 6 as
                    // the row. Its charge, strike and recover frames 6 to 18 map to rows 0 to 12.
                    loadAnimFrames("/b0.bin", 13);
                    // Five parts: part 0 is the hit spark, and parts 2 to 4 are drawn over this
                    // boss by renderSprites.
                    createParts(5);
                    parts[0].loadFrame(2, 0);
                    parts[2].loadFrame(66, 0);
                    parts[3].loadFrame(29, 0);
                    parts[4].loadFrame(28, 0);
                } else if (typeId == 38) {
                    variant = 0;
                    loadStats("/boss.bin");
                    hp = maxHp;
                    screen.setProgress(hp);
                    loadAnimFrames("/b2.bin", 2);
                    createParts(1);
                    parts[0].loadFrame(2, 0);
                } else if (typeId == 13) {
                    variant = 0;
                    loadStats("/boss.bin");
                    hp = maxHp;
                    screen.setProgress(hp);
                    loadAnimFrames("/b1.bin", 1);
                    createParts(1);
                    parts[0].loadFrame(2, 0);
                } else if (typeId == 50 || typeId == 49) {
                    variant = 0;
                    // With variant 0, this loads rows 0 to 2 of attackPatterns. For these bosses
                    // applyAttackPattern picks those rows by anim % 3 when updateMelee runs their
                    // attacks.
                    loadSkillTable("/ebox.bin");
                    loadHeaderAt("/level.bin", GameEngine.currentLevel);
                    loadStatTable("/enemy.bin", value);
                    // Types 49 and 50 re-read the level header and stat table, then double the
                    // result. For example, a table hp of 300 gives maxHp and hp 600.
                    maxHp *= 2;
                    hp = maxHp;
                    screen.setProgress(hp);
                    createParts(1);
                    parts[0].loadFrame(2, 0);
                }
                // The shared progress unit is only updated for bosses whose maxHp is at most
                // 10000.
                if (maxHp < 10001) {
                    GameScreen.progressUnit = maxHp;
                }
            } else {
                // 普通敌人
                bounds[0] = -7;
                // With bounds[0] of -7, the body box runs from -7 to 7 across and from -35 to 0
                // upward from the position.
                bounds[1] = -35;
                bounds[2] = 7;
                bounds[3] = 0;
                // Types not listed here keep variant 0. For plain enemies, variant 0 matches no AI
                // branch in chooseAction.
                if (typeId == 3 || typeId == 40 || typeId == 41 || typeId == 11 ||
                    typeId == 18 || typeId == 39) {
                    variant = 1;
                } else if (typeId == 42 || typeId == 43 || typeId == 44) {
                    variant = 2;
                } else if (typeId == 45 || typeId == 46 || typeId == 47) {
                    variant = 3;
                } else if (typeId == 51 || typeId == 53 || typeId == 52) {
                    variant = 4;
                }
                // Only melee variants 1 to 3 need attackPatterns. Variant 4 fires projectiles and
                // never calls applyAttackPattern.
                if (variant < 4 && variant >= 1) {
                    loadSkillTable("/ebox.bin");
                }
                if (variant < 5) {
                    // Two parts, of which part 0 is the hit spark that renderSprites draws and
                    // respawn hides.
                    createParts(2);
                    parts[0].loadFrame(2, 0);
                    // This sets alerted, not invincibility. Only enemies that pass through here
                    // take part in the group response in patrol.
                    setAlerted(true);
                }
            }
        }
        // 宝箱 (bit12)：已记录在存档中的直接移除
        if ((flags & 0x1000) != 0) {
            // Each chest takes the next index from the static chestCount counter, and its bit in
            // the level's save flags marks it as opened. An opened chest is marked dead and
            // removed at once.
            anim = (MainMenu.saveFlags[GameEngine.currentLevel] &
                 (1 << Character.chestCount)) != 0 ? 1 : 0;
            // An opened chest is removed, but the code below still runs. It still takes a
            // chestCount index, so later chests keep their bit positions. For example, the third
            // chest entered uses bit 2, mask 4.
            if (anim == 1) {
                setDead(true);
                remove();
            }
            // Chests get a small box from -8 to 8 across and -11 to -4 upward. animTick records
            // which save bit belongs to this chest.
            bounds = new short[]{-8, -11, 8, -4};
            variant = 8;
            animTick = Character.chestCount;
            Character.chestCount++;
        }
    }

    /**
     * 设置联动标志。
     */
    public void setAlerted(boolean flag) {
        alerted = flag;
    }

    /**
     * 渲染敌人及相关精灵。
     */
    public void render(Graphics2 g, int camX, int camY) {
        // The base sprite draws first so the parts and the hit spark draw on top.
        super.render(g, camX, camY);
        renderSprites(g, camX, camY);
    }

    /**
     * 渲染敌人相关的精灵。
     * 类型 12 的 Boss 还需渲染附加部件。
     */
    public void renderSprites(Graphics2 g, int camX, int camY) {
        // 宝箱不绘制
        if (variant == 8) return;
        // The loop runs n from parts.length - 1 down to 1 but draws only n > 1. With five parts it
        // draws 4, 3 and 2 and skips part 1. This only happens while anim is below 19.
        if ((flags & 0x10000) != 0 && parts != null &&
            typeId == 12) {
            int n = parts.length;
            while (--n > 0) {
                if (n > 1 && anim < 19) {
                    showPart(n, 1, anim, posX, posY);
                    parts[n].facingLeft = facingLeft;
                    parts[n].renderAndTick(g, camX, camY);
                }
            }
        }
        // 受击效果，暴击时带震动
        if (enabled || hitting) {
            // critical is the flag takeDamage set on the last hit. A critical adds the screen
            // sparkle, a shake and spark frame 0 instead of frame 3.
            if (critical) {
                screen.sparkleOn = true;
                Display.shake(1, 3);
                showPart(0, 1, 0, posX, posY - getHeight() / 2);
            } else {
                showPart(0, 1, 3, posX, posY - getHeight() / 2);
            }
        }
        // Part 0 is ticked every frame after showPart has placed it, which lets the spark
        // animation finish after the hit frame.
        if (parts != null) {
            parts[0].renderAndTick(g, camX, camY);
        }
        // Cleared so the spark only restarts on a frame where hitting is set again.
        hitting = false;
    }

    public void resetBase() {
        super.resetBase();
    }

    /**
     * 选择敌人行动 - 根据状态与类型调用相应的 AI。
     */
    public void chooseAction() {
        // Boss (bit16)
        if ((flags & 0x10000) != 0) {
            // The chain and sweep states take over from the type AI for bosses and plain enemies.
            // Both handlers can run in the same frame.
            if (isChained() || isSweeping()) {
                if (isChained()) fireChain();
                if (isSweeping()) fireVolley();
            } else if (typeId == 12) {
                chooseBossMode();
            } else if (typeId == 38) {
                chooseArcherMode();
            } else if (typeId == 13) {
                chooseGuardMode();
            } else if (typeId == 50 || typeId == 49) {
                updateMelee();
            }
            // Every boss frame pushes the current hp into MainMenu stat slot 2.
            MainMenu.setStat(2, hp);
        } else if ((flags & 0x800) != 0) {
            // 普通敌人 (bit11)
            if (isChained() || isSweeping()) {
                if (isChained()) fireChain();
                if (isSweeping()) fireVolley();
            } else {
                // Variant 0 plain enemies reach none of these branches. Variant 8 is a chest,
                // whose only per-frame work is removing itself once dead and its animation has
                // finished.
                if (variant < 4 && variant >= 1) {
                    updateMelee();
                } else if (variant == 4) {
                    updateRanged();
                } else if (variant == 8) {
                    finishAttack();
                }
                // Animation groups 0 to 2 are standing frames, so velocity is zeroed while one
                // plays.
                if (anim <= 2) {
                    setVelocity(0, 0);
                }
            }
        }
        // engaged is set on the type 38 summons. Each frame they re-aim at player.bulletSprite,
        // choose a 9 to 11 frame by angle and move at speed 10.
        if (engaged) {
            angleTo(player.bulletSprite);
            orientAttack(9, 10, 11);
            setMoveSpeed(10);
            updateVelocity();
        }
    }

    /**
     * Character.step runs this for every enemy (flag 0x800): the AI.
     */
    public void onLaunch() {
        chooseAction();
    }

    /**
     * 扫描状态的每帧处理。
     */
    private void fireVolley() {
        // Fetched lazily because setSweeping may not have run on this instance. Both paths use
        // sprite 64.
        if (sweepEffect == null) {
            sweepEffect = (Unit) screen.findSprite(64);
        }
        sweepEffect.setPosition(posX, posY + 1);
        // The state lasts as many frames as burstCount held on entry. It ends, and its effect is
        // removed, only when the count reaches exactly 0.
        burstCount--;
        setVelocity(0, 0);
        // A running hit reaction is finished through tryAction. Otherwise each completed animation
        // replays the standing group with the same facing.
        if (enabled) {
            tryAction();
        } else if (animDone) {
            onFrame(anim % 3, false);
        }
        if (burstCount == 0) {
            sweepEffect.remove();
            setSweeping(false);
        }
    }

    /**
     * 锁链状态的每帧处理，计时结束后解除。
     */
    public void fireChain() {
        // The chain effect is fetched once, then kept one pixel above the enemy's head each frame.
        if (chainEffect == null) {
            chainEffect = (Unit) screen.findSprite(60);
        }
        chainEffect.setPosition(posX, posY - getHeight() - 1);
        // tryAction sets cooldown to cooldownMax, 20, so the chained state lasts 20 frames.
        cooldown--;
        setVelocity(0, 0);
        if (enabled) {
            tryAction();
        } else if (animDone) {
            onFrame(anim % 3, false);
        }
        if (cooldown == 0) {
            chainEffect.remove();
            setChained(false);
        }
    }

    /**
     * 死亡且动画结束时移除。
     */
    public void finishAttack() {
        // chooseAction calls this for chests only, so a chest is removed once it is dead and its
        // current animation is done.
        if (dead && animDone) {
            remove();
        }
    }

    public void setMoveSpeed(int n) {
        super.setSpeed(n);
    }

    /**
     * 处理敌人死亡 - 掉落金币、奖励经验，计时结束后复活。
     *
     * @return 处于死亡流程中返回 true
     */
    public boolean handleDeath() {
        if (!dead) return false;
        // The chain effect is removed so it does not stay in place above a dead enemy.
        if (chainEffect != null) {
            chainEffect.remove();
        }
        // A plain enemy's corpse is removed once its death animation ends. The gold drop is
        // skipped for chest-flagged entities.
        if (animDone && (flags & 0x10000) == 0) {
            if ((flags & 0x1000) == 0) {
                // value * 3 + 19: a value of 10 gives a base of 49, which awardGold may drop as a
                // coin.
                awardGold(false, value * 3 + 19);
            }
            remove();
        }
        // A boss is only hidden, not removed, so it stays in the entity list while respawnTimer
        // runs.
        if (animDone && (flags & 0x10000) != 0) {
            setVisible(false);
        }
        setEnabled(false);
        hitting = false;
        // 奖励经验
        if (respawnTimer == 300) {
            // respawnTimer is 300 only on the first death frame, or again after respawn resets it,
            // so experience is paid once per death.
            player.gainExp(value);
        }
        // Counting down from 300 takes exactly 300 calls to reach 0: the first call pays
        // experience and leaves 299.
        respawnTimer--;
        // alertEffect is created and placed at home on count 3. respawn removes it on count
        // 0, so this step must come first.
        if (respawnTimer == 3) {
            if (alertEffect == null) {
                alertEffect = (Unit) screen.findSprite(8);
            }
            alertEffect.setVelocity(0, 0);
            alertEffect.setPosition(homeX, homeY);
        }
        // Reset so the next death again pays experience and waits 300 frames.
        if (respawnTimer == 0) {
            respawn();
            respawnTimer = 300;
        }
        // True for the whole dead period, so every AI caller skips its remaining logic.
        return true;
    }

    /**
     * 近战 AI - 每帧调用。
     */
    final void updateMelee() {
        // Order matters: the reset stop, then death handling, then any running hit reaction, each
        // ending the frame before patrol or attacks can run.
        if (tryResetState()) return;
        if (handleDeath()) return;
        if (tryAction()) return;
        // Patrol runs only when the enemy is neither engaged nor shielded. A true result means the
        // player was not touched, and the frame ends.
        if (!engaged && !isShielded() && patrol()) return;

        // While an attack plays, its hit box is tested each frame against attackPatterns row
        // variant * 3 + anim % 3. attacking clears when the animation completes.
        if (attacking && !isShielded()) {
            applyAttackPattern(attackPatterns);
            if (animDone) setAttacking(false);
            return;
        }
        // A new strike needs the player within 30 pixels on both axes and a roll above 8, and the
        // enemy must not already be attacking, engaged or shielded.
        if (isNear(player, this, 30, 30) &&
            MathUtils.randomUpTo(10) > 8 && !attacking && !engaged && !isShielded()) {
            meleeStrike();
        } else if (!engaged && !isShielded()) {
            idle();
        }
    }

    /**
     * 远程 AI - 每帧调用。
     */
    final void updateRanged() {
        // Unlike updateMelee, death comes first and patrol runs before the reset check, so a dead
        // ranged enemy never patrols.
        if (handleDeath()) return;
        if (patrol()) return;
        if (tryResetState()) return;
        if (tryAction()) return;
        // Frames 6 to 8 are the shooting group. Once it completes, the attack ends.
        if (anim >= 6 && anim <= 8 && animDone) {
            setAttacking(false);
        }
        // 按朝向发射投射物
        if (attacking) {
            // When the shot animation ends, the enemy re-aims at the player and restarts the shot
            // frame for the new angle.
            if (animDone) {
                setAngle(angleTo(player));
                orientAttack(6, 7, 8);
            }
            // The spawn point depends on the facing frame: 25 pixels up for anim 6, 5 up for anim
            // 7, and 16 to the side toward the facing and 20 up for anim 8.
            if (anim == 6) {
                spawnProjectile(73, 0, -25);
            } else if (anim == 7) {
                spawnProjectile(73, 0, -5);
            } else if (facingLeft && anim == 8) {
                spawnProjectile(73, -16, -20);
            } else if (!facingLeft && anim == 8) {
                spawnProjectile(73, 16, -20);
            }
        } else if (MathUtils.distance(this, player) <= 60 &&
                   MathUtils.randomUpTo(10) < 6 && !attacking && animDone) {
            setAttacking(true);
            idle();
        } else {
            idle();
        }
    }

    /**
     * 按角度选择动画帧。
     */
    public void orientAttack(int frameN_1, int frameN, int frameN1) {
        // Plain enemies and boss type 38 use this version. The other bosses use the Character
        // version.
        if ((flags & 0x10000) == 0 || typeId == 38) {
            // During frames 6 or 7, the sprite is first flipped toward the player by comparing x
            // positions.
            if (anim == 6 || anim == 7) {
                if (player.posX > posX) {
                    setFlipped(false);
                } else {
                    setFlipped(true);
                }
                if (typeId == 38 && anim >= attackFrame && anim <= attackFrame + 2) {
                    if (player.posX > posX) {
                        setFlipped(false);
                    } else {
                        setFlipped(true);
                    }
                }
            }
            // Angle bands choose the frame. Above 45 up to 135 gives frameN_1. Above 135 up to 225
            // gives frameN1. Above 225 up to 315 gives frameN, unflipped. Any other angle, for
            // example 10 or 330, gives frameN1 unflipped.
            if (angle > 45 && angle <= 135) {
                onFrame(frameN_1, true);
            } else if (angle > 135 && angle <= 225) {
                onFrame(frameN1, true);
            } else if (angle > 225 && angle <= 315) {
                setFlipped(false);
                onFrame(frameN, true);
            } else {
                setFlipped(false);
                onFrame(frameN1, true);
            }
        } else {
            super.orientAttack(frameN_1, frameN, frameN1);
        }
    }

    /**
     * 设置移动步长。
     */
    public void applyPose(int n) {
        // The argument is not read. Each call forces moveSpeed to 2 and steps by moveByState(2,
        // 2).
        moveSpeed = 2;
        moveByState(moveSpeed, moveSpeed);
    }

    /**
     * 发动近战打击 - 在攻击范围内则停下，否则向玩家移动。
     */
    public void meleeStrike() {
        // The enemy turns to the player and picks a 6 to 8 facing frame, then either stops to
        // attack, if inAttackRange says it can reach, or keeps closing in.
        angleTo(player);
        orientAttack(6, 7, 8);
        if (inAttackRange(player, false)) {
            setAttacking(true);
            stopMoving();
            setVelocity(0, 0);
        } else {
            // Approach speed grows with difficulty in steps of 10: difficulty 25 gives 4 + 2 = 6.
            setMoveSpeed(4 + screen.difficulty / 10);
            updateVelocity();
        }
    }

    /**
     * 生成单个投射物。
     *
     * @param spriteId 投射物精灵 ID
     * @param offsetX 投射物生成偏移 X
     * @param offsetY 投射物生成偏移 Y
     */
    public void spawnProjectile(int spriteId, int offsetX, int offsetY) {
        if (animDone) {
            angleTo(player);
            orientAttack(6, 7, 8);
        }
        // A projectile only spawns during the 6 to 8 shooting group. If the screen has no sprite
        // for the id, the method returns before zeroing velocity.
        if (anim >= 6 && anim <= 8) {
            Unit arrow = (Unit) screen.findSprite(spriteId);
            if (arrow == null) return;
            arrow.setPosition(posX + offsetX, posY + offsetY);
            // The arrow lives 20 frames, flies at speed 10 along the enemy's angle, and is put on
            // team 2 with pierce 1.
            arrow.setLifetime(20);
            arrow.launch(angle, 10);
            arrow.setTeam(2);
            arrow.setPierce(1);
            arrow.onFrame(0, false);
            arrow.layer = layer;
            arrow.applyPose(attack);
            // Clearing attacking after one spawn means each attack cycle from updateRanged fires a
            // single projectile.
            setAttacking(false);
        }
        setVelocity(0, 0);
    }

    /**
     * 复活 - 回到记录点并恢复属性。
     */
    public void respawn() {
        // alertEffect was fetched and placed at home when respawnTimer reached 3, so it is not
        // null by the time this runs from handleDeath.
        alertEffect.remove();
        setPosition(homeX, homeY);
        // anim % 3 returns to the standing group with the last facing. Frames 0 to 2 are outside
        // 15 to 17, so onFrame does not mark the enemy dead again.
        onFrame(anim % 3, false);
        setDead(false);
        // Stats come back from the shared cache, so hp returns to the table value in stats[3], not
        // to maxHp.
        restoreStats();
        // Part 0, the hit spark, is hidden so it does not reappear with the revived enemy.
        parts[0].setVisible(false);
    }

    /**
     * 检查两个角色间是否接近 - 在指定距离内。
     *
     * @param a 角色 A
     * @param b 角色 B
     * @param distX X 方向距离阈值
     * @param distY Y 方向距离阈值
     * @return 若在距离范围内返回 true
     */
    public boolean isNear(Character a, Character b, int distX, int distY) {
        // A null first character gives false. Both gaps are inclusive: a gap of 30 passes a limit
        // of 30, and 31 fails.
        if (a == null) return false;
        return Math.abs(b.posX - a.posX) <= distX && Math.abs(b.posY - a.posY) <= distY;
    }

    /**
     * 设置 Boss 的动画帧索引 - 根据 Boss 类型。
     */
    public void setAttackFrames() {
        // Fields a type does not set keep the value from the last boss that set them. Type 38
        // never sets shootFrameAlt, reloadFrame or volleyFrame, so those stay at 0 or at an
        // earlier boss's values.
        if (typeId == 12) {
            idleFrame = 0; attackFrame = 3; chargeFrame = 6;
            chargeFrameEnd = 12; strikeFrame = 15; recoverFrame = 18;
            shootFrame = 27; shootFrameAlt = 30; rangedFrame = 26;
            reloadFrame = 24;
        } else if (typeId == 38) {
            idleFrame = 0; attackFrame = 0; chargeFrame = 3;
            chargeFrameEnd = 3; strikeFrame = 6; recoverFrame = 9;
            spinFrame = 12; shootFrame = 15; rangedFrame = 20;
        } else if (typeId == 13) {
            idleFrame = 0; attackFrame = 3; chargeFrame = 6;
            chargeFrameEnd = 6; strikeFrame = 7; recoverFrame = 8;
            spinFrame = 9; volleyFrame = 17; shootFrame = 10;
            shootFrameAlt = 13; reloadFrame = 16;
        } else if (typeId == 50 || typeId == 49) {
            idleFrame = 0; attackFrame = 3; chargeFrame = 6;
            chargeFrameEnd = 6; shootFrame = 9; shootFrameAlt = 12;
            reloadFrame = 16;
        }
    }

    /**
     * 重置模式计时器并设置新模式。
     */
    private void setMode(int i) {
        // modeTimer is kept when leaving mode 0. For example, leaving mode 0 at timer 25 into mode
        // 1 fails its under-20 check on the next run, which resets the timer and ends mode 1 at
        // once.
        if (mode != 0) {
            modeTimer = 0;
        }
        prevMode = mode;
        mode = i;
    }

    /**
     * Boss 模式选择逻辑（类型 12）- 根据 HP 阶段随机选择模式。
     * 3 个阶段：HP > 60% / 30-60% / < 30%
     */
    final void chooseBossMode() {
        // Each frame the current mode runs first through runModeA. A new mode is drawn only when
        // it returns false.
        checkReset();
        if (handleDeath()) return;
        if (tryAction()) return;

        int roll = 0;
        // Phase limits use integer division. With maxHp 1000, hp of 601 and up is the first phase,
        // 301 to 599 the second, and 299 and below the third. hp of exactly 600 or 300 matches no
        // branch, so no mode runs that frame.
        if (hp > maxHp * 6 / 10) {
            roll = MathUtils.randomUpTo(2);
            if (!runModeA()) {
                if (roll == 1) {
                    // The branches handle rolls 0, 1 and 2. Mode 0 is not picked when prevMode is
                    // already 0, and the same check guards modes 1 to 3 here.
                    if (prevMode != 0) setMode(0);
                } else if (roll == 2) {
                    if (prevMode != 1) setMode(1);
                } else if (roll == 0) {
                    // On roll 0, a second roll above 6 picks mode 2 and anything else picks mode
                    // 3.
                    if (MathUtils.randomUpTo(10) > 6) {
                        if (prevMode != 2) setMode(2);
                    } else {
                        if (prevMode != 3) setMode(3);
                    }
                }
            }
        } else if (hp > maxHp * 3 / 10 && hp < maxHp * 6 / 10) {
            // Second phase: roll 0 gives mode 0, 1 to 4 gives mode 1, and higher rolls give mode 4
            // on a roll of 4 out of 5, otherwise mode 3 or 2 by a coin flip.
            roll = MathUtils.randomUpTo(10);
            if (!runModeA()) {
                if (roll < 1) {
                    if (prevMode != 0) setMode(0);
                } else if (roll >= 1 && roll <= 4) {
                    setMode(1);
                } else if (roll > 4) {
                    if (MathUtils.randomUpTo(5) == 4) {
                        setMode(4);
                    } else if (MathUtils.randomUpTo(2) == 1) {
                        setMode(3);
                    } else {
                        setMode(2);
                    }
                }
            }
        } else if (hp < maxHp * 3 / 10) {
            // Third phase: rolls up to 1 give mode 0, 2 and 3 give mode 1, 4 and 5 give mode 2,
            // and 6 and up split between modes 3 and 4.
            roll = MathUtils.randomUpTo(10);
            if (!runModeA()) {
                if (roll <= 1) {
                    if (prevMode != 0) setMode(0);
                } else if (roll > 1 && roll <= 3) {
                    setMode(1);
                } else if (roll > 3 && roll < 6) {
                    setMode(2);
                } else if (roll >= 6) {
                    if (MathUtils.randomUpTo(1) == 0) {
                        setMode(3);
                    } else {
                        setMode(4);
                    }
                }
            }
        }
    }

    /**
     * Boss 模式执行（类型 12）- 执行当前模式，模式未结束时返回 true。
     */
    boolean runModeA() {
        // canNav is the return value. True means the mode is still running this frame; false lets
        // the chooser pick a new mode.
        boolean canNav = false;
        switch (mode) {
            case 0: // 待机
                setVelocity(0, 0);
                // Idle lasts 40 frames: modeTimer counts up to 40 and is then reset. mode stays 0
                // until the chooser picks again.
                if (modeTimer++ < 40) {
                    canNav = true;
                    if (animDone) {
                        onFrame(idleFrame + anim % 3, false);
                    }
                } else {
                    canNav = false;
                    modeTimer = 0;
                }
                break;

            case 1:
                // The approach runs for up to 20 frames and only steps when an animation
                // completes. Coming within 50 pixels switches straight to mode 2 or 3 and reports
                // busy.
                if (modeTimer++ < 20) {
                    canNav = true;
                    if (animDone) {
                        setAngle(angleTo(player));
                        orientAttack(attackFrame, attackFrame + 1, attackFrame + 2);
                        moveByState(6, 6);
                        if (MathUtils.distance(this, player) <= 50) {
                            if (MathUtils.randomUpTo(3) <= 2) {
                                setMode(2);
                            } else {
                                setMode(3);
                            }
                            return true;
                        }
                    }
                } else {
                    modeTimer = 0;
                    canNav = false;
                }
                break;

            case 2:
                // The charge only runs while the player is within 50 pixels. Otherwise the boss
                // goes back to mode 1.
                if (MathUtils.distance(this, player) <= 50) {
                    canNav = true;
                    setVelocity(0, 0);
                    // For type 12 the charge covers frames 6 to 14. Entering it keeps the facing
                    // through anim % 3.
                    if ((anim < chargeFrame || anim > chargeFrameEnd + 2) && animDone) {
                        onFrame(anim % 3 + chargeFrame, false);
                    }
                    if (anim >= chargeFrame && anim <= chargeFrameEnd + 2) {
                        applyAttackPattern(animFrames);
                        if (animDone) {
                            // Each finished group moves up one group: 7 becomes 10, 10 becomes 13,
                            // and once anim is at chargeFrameEnd or above, 13 finishing goes to
                            // idle frame 1 and ends the mode.
                            if (anim >= chargeFrameEnd) {
                                onFrame(anim % 3 + idleFrame, false);
                                canNav = false;
                            } else {
                                onFrame(anim + 3, false);
                            }
                        }
                        // In the last charge group, sub-frames 3 and 4 lunge the boss by
                        // moveByState(4, 4).
                        if (anim >= chargeFrameEnd && anim <= chargeFrameEnd + 2) {
                            if (frame == 3 || frame == 4) {
                                moveByState(4, 4);
                            }
                        }
                    }
                } else {
                    canNav = true;
                    setMode(1);
                }
                break;

            case 3:
                canNav = true;
                setVelocity(0, 0);
                // The strike faces the player on entry. For type 12 it uses frames 15 to 17, with
                // a long lunge of 14 on sub-frames 8 and 9.
                if ((anim < strikeFrame || anim > strikeFrame + 2) && animDone) {
                    setAngle(angleTo(player));
                    orientAttack(strikeFrame, strikeFrame + 1, strikeFrame + 2);
                }
                if (anim >= strikeFrame && anim <= strikeFrame + 2) {
                    if (frame == 8 || frame == 9) {
                        moveByState(14, 14);
                    }
                    applyAttackPattern(animFrames);
                    if (animDone) {
                        onFrame(anim % 3 + idleFrame, false);
                        canNav = false;
                    }
                }
                break;

            case 4:
                canNav = true;
                // Mode 4 is a single anim, recoverFrame. Its hit box is tested every frame until
                // it completes.
                if (anim != recoverFrame) {
                    if (animDone) {
                        onFrame(recoverFrame, false);
                    }
                } else {
                    applyAttackPattern(animFrames);
                    if (animDone) {
                        onFrame(anim % 3 + idleFrame, false);
                        canNav = false;
                    }
                }
                break;
        }
        return canNav;
    }

    /**
     * Boss 模式选择逻辑（类型 38）- 根据 HP 阶段随机选择模式。
     * 3 个阶段：HP > 60% / 30-60% / < 30%
     */
    final void chooseArcherMode() {
        // updateRage runs first so attack already holds the enraged or base value for any hit this
        // frame.
        updateRage();
        checkReset();
        if (handleDeath()) return;
        if (tryAction()) return;

        int roll = 0;
        if (hp > maxHp * 6 / 10) {
            roll = MathUtils.randomUpTo(2);
            if (!runModeB()) {
                if (roll == 0) {
                    setMode(1);
                } else if (roll == 1) {
                    // Roll 1 picks a new minion slot before summoning. Roll 2 summons with
                    // whatever minionIndex already holds.
                    minionIndex = MathUtils.randomUpTo(2);
                    setMode(2);
                } else if (roll == 2) {
                    setMode(2);
                }
            }
        } else if (hp > maxHp * 3 / 10 && hp < maxHp * 6 / 10) {
            // Middle phase weights: rolls up to 2 enrage, 3 and 4 strike, 5 guard-dash, 6 summon,
            // 7 and 8 approach, and higher rolls idle unless prevMode was 0.
            roll = MathUtils.randomUpTo(10);
            if (!runModeB()) {
                if (roll <= 2) {
                    setMode(5);
                } else if (roll > 2 && roll <= 4) {
                    setMode(3);
                } else if (roll > 4 && roll <= 5) {
                    setMode(4);
                } else if (roll > 5 && roll <= 6) {
                    setMode(2);
                } else if (roll > 6 && roll <= 8) {
                    setMode(1);
                } else if (roll > 8 && prevMode != 0) {
                    setMode(0);
                }
            }
        } else if (hp < maxHp * 3 / 10) {
            // Low phase draws up to 11 and shifts weight toward enrage, strike and guard-dash.
            // Idle is left only for rolls above 10.
            roll = MathUtils.randomUpTo(11);
            if (!runModeB()) {
                if (roll <= 3) {
                    setMode(5);
                } else if (roll > 3 && roll <= 5) {
                    setMode(3);
                } else if (roll > 5 && roll <= 7) {
                    setMode(4);
                } else if (roll > 7 && roll <= 9) {
                    setMode(2);
                } else if (roll > 9 && roll <= 10) {
                    setMode(1);
                } else if (roll > 10 && prevMode != 0) {
                    setMode(0);
                }
            }
        }
    }

    /**
     * Boss 模式执行（类型 38）- 执行当前模式，模式未结束时返回 true。
     */
    boolean runModeB() {
        // Mirrors runModeA for type 38, adding summons, a guarded dash and an enrage mode.
        boolean canNav = false;
        switch (mode) {
            case 0: // 待机
                setVelocity(0, 0);
                if (modeTimer++ < 40) {
                    canNav = true;
                    if (animDone) {
                        onFrame(idleFrame + anim % 3, false);
                    }
                } else {
                    canNav = false;
                    modeTimer = 0;
                }
                break;

            case 1:
                if (modeTimer++ < 20) {
                    canNav = true;
                    if (animDone) {
                        // The boss faces the player, then aims at a point 60 pixels to the
                        // player's left or right, chosen by a coin flip.
                        orientAttack(attackFrame, attackFrame + 1, attackFrame + 2);
                        if (player.posX > posX) {
                            setFlipped(false);
                        } else {
                            setFlipped(true);
                        }
                        if (MathUtils.randomUpTo(1) == 0) {
                            setAngle(angleTo(player.posX - 60, player.posY));
                        } else {
                            setAngle(angleTo(player.posX + 60, player.posY));
                        }
                        // Once case 2 has set approachSpeed to -10, it is never set back here, so
                        // later approaches use -10 as the move speed.
                        if (approachSpeed != -10) {
                            approachSpeed = 6;
                        }
                        setMoveSpeed(approachSpeed);
                        updateVelocity();
                        // Within 60 pixels the boss stops. Two rolls in three switch to the
                        // strike, and the rest finish the approach time.
                        if (MathUtils.distance(this, player) <= 60) {
                            setMoveSpeed(0);
                            if (MathUtils.randomUpTo(3) <= 2) {
                                setMode(3);
                                return true;
                            }
                        }
                    }
                } else {
                    modeTimer = 0;
                    canNav = false;
                }
                break;

            case 2: // 召唤
                // The summon only runs while the player is at least 60 pixels away. Closer, the
                // boss switches to the approach and sets approachSpeed to -10.
                if (MathUtils.distance(this, player) >= 60) {
                    canNav = true;
                    setVelocity(0, 0);
                    if ((anim < chargeFrame || anim > chargeFrameEnd + 2) && animDone) {
                        onFrame(anim % 3 + chargeFrame, false);
                    }
                    if (anim >= chargeFrame && anim <= chargeFrameEnd + 2 && animDone) {
                        // Three sprite-68 minions are fetched once and reused for every later
                        // summon.
                        if (minions == null) {
                            minions = new Unit[3];
                            for (int i = 0; i < 3; i++) {
                                if (minions[i] == null) {
                                    minions[i] = (Unit) screen.findSprite(68);
                                }
                            }
                        }
                        // A minion appears 30 pixels ahead of the boss and 35 up, aimed at the
                        // player at speed 10. It is engaged so chooseAction homes it each frame,
                        // and it carries extraAttack as its damage.
                        if (facingLeft) {
                            minions[minionIndex].setPosition(posX - 30, posY - 35);
                        } else {
                            minions[minionIndex].setPosition(posX + 30, posY - 35);
                        }
                        minions[minionIndex].onFrame(0, true);
                        minions[minionIndex].setAngle(angleTo(player));
                        minions[minionIndex].setMoveSpeed(10);
                        minions[minionIndex].engaged = true;
                        minions[minionIndex].attack = extraAttack;
                        minionIndex--;
                        // For type 38, chargeFrame and chargeFrameEnd are both 3, so every charge
                        // anim is at or above chargeFrameEnd. For example, anim 4 finishing
                        // launches one minion, resets minionIndex to 0 and returns to idle, so
                        // each cast sends one minion.
                        if (anim >= chargeFrameEnd && minionIndex >= -1) {
                            minionIndex = 0;
                            onFrame(anim % 3 + idleFrame, false);
                            canNav = false;
                        } else {
                            onFrame(anim + 3, false);
                        }
                    }
                } else {
                    canNav = true;
                    setMode(1);
                    // From now on mode 1 keeps -10 as its move speed, since it only writes 6 when
                    // approachSpeed is not -10.
                    approachSpeed = -10;
                }
                break;

            case 3:
                canNav = true;
                setVelocity(0, 0);
                if ((anim < strikeFrame || anim > strikeFrame + 2) && animDone) {
                    setAngle(angleTo(player));
                    orientAttack(strikeFrame, strikeFrame + 1, strikeFrame + 2);
                }
                if (anim >= strikeFrame && anim <= strikeFrame + 2) {
                    applyAttackPattern(animFrames);
                    if (animDone) {
                        onFrame(anim % 3 + idleFrame, false);
                        canNav = false;
                    }
                }
                break;

            case 4:
                canNav = true;
                // The guarded dash runs anim 22, then anim 21, which dashes at speed 5 while
                // modeTimer is under 40 and the player is at least 20 away, then recoverFrame,
                // whose hit test ends the mode and drops the guard.
                setGuarding(true);
                if (anim == recoverFrame) {
                    applyAttackPattern(animFrames);
                    setMoveSpeed(0);
                    updateVelocity();
                    if (animDone) {
                        onFrame(anim % 3 + idleFrame, false);
                        setGuarding(false);
                        canNav = false;
                    }
                }
                // The lastAnim check keeps anim 22 from restarting right after it has just played.
                if (lastAnim != 22 && anim != 22 && anim != recoverFrame && animDone) {
                    onFrame(22, false);
                }
                if (anim == 22 && animDone) {
                    onFrame(21, false);
                }
                // The dash counts frames on the shared modeTimer, so time already spent in an
                // earlier mode shortens it when setMode kept the timer.
                if (anim == 21) {
                    if (modeTimer++ < 40 &&
                        MathUtils.distance(this, player) >= 20) {
                        setAngle(angleTo(player));
                        setMoveSpeed(5);
                        updateVelocity();
                    } else {
                        onFrame(recoverFrame, true);
                    }
                }
                break;

            case 5: // 进入暴怒
                canNav = true;
                // The spin group plays once with the same facing; when it completes, the boss
                // returns to idle.
                if ((anim < spinFrame || anim > spinFrame + 2) && animDone) {
                    onFrame(anim % 3 + spinFrame, false);
                }
                if (anim >= spinFrame && anim <= spinFrame + 2 && animDone) {
                    onFrame(anim % 3 + idleFrame, false);
                    // Enrage lasts rageTimer frames, 100, during which updateRage sets attack to
                    // twice baseAttack.
                    enraged = true;
                    rageTimer = 100;
                    canNav = false;
                }
                break;
        }
        return canNav;
    }

    /**
     * Boss 模式选择逻辑（类型 13）- 根据 HP 阶段随机选择模式。
     * 3 个阶段：HP > 60% / 30-60% / < 30%
     */
    final void chooseGuardMode() {
        // Unlike the type 12 and 38 choosers, these checks compare against the current mode, not
        // prevMode, so only the mode that just ended is skipped.
        updateRage();
        checkReset();
        if (handleDeath()) return;
        if (tryAction()) return;

        int roll = 0;
        if (hp > maxHp * 6 / 10) {
            roll = MathUtils.randomUpTo(10);
            if (!runModeC()) {
                if (roll == 0) {
                    if (mode != 5) setMode(5);
                } else if (roll == 1) {
                    if (mode != 3) setMode(3);
                } else if (roll >= 2 && roll < 5) {
                    if (mode != 2) setMode(2);
                } else if (roll >= 5 && roll < 8) {
                    if (mode != 1) setMode(1);
                } else if (roll >= 8) {
                    if (mode != 0) setMode(0);
                }
            }
        } else if (hp > maxHp * 3 / 10 && hp < maxHp * 6 / 10) {
            roll = MathUtils.randomUpTo(10);
            if (!runModeC()) {
                if (roll >= 0 && roll < 1) {
                    if (mode != 5) setMode(5);
                } else if (roll >= 1 && roll < 3) {
                    if (mode != 4) setMode(4);
                } else if (roll >= 3 && roll < 5) {
                    if (mode != 3) setMode(3);
                } else if (roll >= 5 && roll < 8) {
                    if (mode != 2) setMode(2);
                } else if (roll >= 8 && roll < 10) {
                    if (mode != 1) setMode(1);
                } else if (roll == 10) {
                    if (mode != 0) setMode(0);
                }
            }
        } else if (hp < maxHp * 3 / 10) {
            // Only the lowest phase draws up to 13. Its 11 to 13 branch is tested before the lower
            // ones and unlocks mode 6, the four-way shard volley.
            roll = MathUtils.randomUpTo(13);
            if (!runModeC()) {
                if (roll >= 0 && roll < 1) {
                    if (mode != 5) setMode(5);
                } else if (roll >= 11 && roll <= 13) {
                    if (mode != 6) setMode(6);
                } else if (roll >= 1 && roll < 3) {
                    if (mode != 4) setMode(4);
                } else if (roll >= 3 && roll < 5) {
                    if (mode != 3) setMode(3);
                } else if (roll >= 5 && roll < 8) {
                    if (mode != 2) setMode(2);
                } else if (roll >= 8 && roll < 10) {
                    if (mode != 1) setMode(1);
                } else if (roll == 10) {
                    if (mode != 0) setMode(0);
                }
            }
        }
    }

    /**
     * Boss 模式执行（类型 13）- 执行当前模式，模式未结束时返回 true。
     */
    boolean runModeC() {
        // Each attack mode plays one animation and places its effect on sub-frame 3. It reports
        // busy until the animation completes, then faces the player and returns false.
        boolean canNav = false;
        switch (mode) {
            case 0: // 待机
                setVelocity(0, 0);
                if (modeTimer++ < 40) {
                    canNav = true;
                    if (animDone) {
                        onFrame(idleFrame + anim % 3, false);
                    }
                } else {
                    canNav = false;
                    modeTimer = 0;
                }
                break;

            case 1:
                // As in runModeB, approachSpeed only goes back to 6 while it is not -10. Here the
                // speed always comes from that field.
                if (modeTimer++ < 20) {
                    canNav = true;
                    if (animDone) {
                        setAngle(angleTo(player));
                        orientAttack(attackFrame, attackFrame + 1, attackFrame + 2);
                        if (approachSpeed != -10) {
                            approachSpeed = 6;
                        }
                        setMoveSpeed(approachSpeed);
                        updateVelocity();
                        // Within 50 pixels only a roll below 1 switches to the beam, so the
                        // approach usually runs its full 20 frames.
                        if (MathUtils.distance(this, player) <= 50 &&
                            MathUtils.randomUpTo(6) < 1) {
                            setMode(2);
                        }
                    }
                } else {
                    modeTimer = 0;
                    canNav = false;
                }
                break;

            case 2:
                setVelocity(0, 0);
                canNav = true;
                // chargeFrame for type 13 is 6, played as a single anim rather than a group.
                if (anim != chargeFrame && animDone) {
                    onFrame(chargeFrame, false);
                }
                if (anim == chargeFrame) {
                    // Each effect is placed on frame 3 of its single animation and carries this
                    // boss's attack or extraAttack.
                    if (frame == 3) {
                        // The beam starts at the boss, faces the player through its own 0 to 2
                        // frames and flies at speed 10 with extraAttack as damage.
                        if (beamEffect == null) {
                            beamEffect = (Unit) screen.findSprite(70);
                        }
                        beamEffect.setAngle(angleTo(player));
                        beamEffect.orientAttack(0, 1, 2);
                        beamEffect.setVisible(true);
                        beamEffect.setPosition(posX, posY);
                        beamEffect.setMoveSpeed(10);
                        beamEffect.updateVelocity();
                        beamEffect.attack = extraAttack;
                    }
                    // Facing the player in the attackFrame group also moves anim off chargeFrame,
                    // so the next run of this mode starts the animation again.
                    if (animDone) {
                        setAngle(angleTo(player));
                        orientAttack(attackFrame, attackFrame + 1, attackFrame + 2);
                        canNav = false;
                    }
                }
                break;

            case 3:
                setVelocity(0, 0);
                canNav = true;
                if (anim != strikeFrame && animDone) {
                    onFrame(strikeFrame, false);
                }
                if (anim == strikeFrame) {
                    if (frame == 3) {
                        if (bombEffect == null) {
                            bombEffect = (Unit) screen.findSprite(75);
                        }
                        bombEffect.setVisible(true);
                        bombEffect.setVelocity(0, 0);
                        // The bomb is dropped on the player's position at cast time, not on the
                        // boss.
                        bombEffect.setPosition(player.posX, player.posY);
                        bombEffect.attack = attack;
                    }
                    if (animDone) {
                        setAngle(angleTo(player));
                        orientAttack(attackFrame, attackFrame + 1, attackFrame + 2);
                        canNav = false;
                    }
                }
                break;

            case 4:
                setVelocity(0, 0);
                canNav = true;
                if (anim != recoverFrame && animDone) {
                    onFrame(recoverFrame, false);
                }
                if (anim == recoverFrame) {
                    if (frame == 3) {
                        if (sparkEffect == null) {
                            sparkEffect = (Unit) screen.findSprite(72);
                        }
                        sparkEffect.setVisible(true);
                        sparkEffect.setVelocity(0, 0);
                        // The spark stays on the boss's own position with zero velocity.
                        sparkEffect.setPosition(posX, posY);
                        sparkEffect.attack = attack;
                    }
                    if (animDone) {
                        setAngle(angleTo(player));
                        orientAttack(attackFrame, attackFrame + 1, attackFrame + 2);
                        canNav = false;
                    }
                }
                break;

            case 5:
                setVelocity(0, 0);
                canNav = true;
                if (anim != spinFrame && animDone) {
                    onFrame(spinFrame, false);
                }
                if (anim == spinFrame) {
                    if (frame == 3) {
                        if (shieldEffect == null) {
                            shieldEffect = (Unit) screen.findSprite(67);
                        }
                        shieldEffect.setVisible(true);
                        shieldEffect.setVelocity(0, 0);
                        // Like the bomb, this effect lands where the player stands on sub-frame 3.
                        shieldEffect.setPosition(player.posX, player.posY);
                        shieldEffect.attack = attack;
                    }
                    if (animDone) {
                        setAngle(angleTo(player));
                        orientAttack(attackFrame, attackFrame + 1, attackFrame + 2);
                        canNav = false;
                    }
                }
                break;

            case 6: // 四方向各一个
                setVelocity(0, 0);
                canNav = true;
                if (anim != volleyFrame && animDone) {
                    onFrame(volleyFrame, false);
                }
                if (anim == volleyFrame) {
                    if (frame == 3) {
                        // The four units are created once. Later casts only move them and show
                        // them again.
                        if (shards == null) {
                            shards = new Unit[4];
                            for (int i = 0; i < shards.length; i++) {
                                if (shards[i] == null) {
                                    shards[i] = (Unit) screen.findSprite(71);
                                }
                            }
                        }
                        // Offsets are 60 pixels along each axis. A boss at (100, 80) places shards
                        // at (160, 80), (40, 80), (100, 140) and (100, 20).
                        shards[0].setPosition(posX + 60, posY);
                        shards[0].setVisible(true);
                        shards[1].setPosition(posX - 60, posY);
                        shards[1].setVisible(true);
                        shards[2].setPosition(posX, posY + 60);
                        shards[2].setVisible(true);
                        shards[3].setPosition(posX, posY - 60);
                        shards[3].setVisible(true);
                        for (int i = 0; i < shards.length; i++) {
                            shards[i].attack = attack;
                        }
                    }
                    if (animDone) {
                        setAngle(angleTo(player));
                        orientAttack(attackFrame, attackFrame + 1, attackFrame + 2);
                        canNav = false;
                    }
                }
                break;
        }
        return canNav;
    }

    /**
     * 从数据文件读取经验基数。
     *
     * @param filename 数据文件路径
     * @param offset 数据偏移地址
     */
    public void loadHeaderAt(String filename, int offset) {
        // The stream is read in order: a leading short is skipped, then offset bytes, then one
        // signed byte for this level.
        DataInputStream dis = MathUtil.openStream(filename);
        try {
            dis.readShort();
            dis.skipBytes(offset);
            byte expBase = dis.readByte();
            // value is drawn between the byte and two above it. For example, a byte of 7 gives a
            // value from 7 to 9 by randomBetween.
            value = MathUtils.randomBetween(expBase, expBase + 2);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载 Boss 数值属性，按当前关卡选择数据段。
     *
     * @param filename 数据文件路径 (boss.bin)
     */
    public void loadStats(String filename) {
        DataInputStream dis = MathUtil.openStream(filename);
        // Only levels 2, 42 and 47 read a record. Every level closes the stream after the switch.
        switch (GameEngine.currentLevel) {
        case 2: {
            try {
                dis.readShort();
                // Record layout: value, attack, defense, maxHp, hitRate, evasion, extraAttack,
                // each a 4-byte int.
                value = dis.readInt();
                attack = dis.readInt();
                defense = dis.readInt();
                maxHp = dis.readInt();
                hitRate = dis.readInt();
                evasion = dis.readInt();
                // baseAttack holds the unraged attack. updateRage rebuilds attack from it every
                // frame.
                baseAttack = attack;
                extraAttack = dis.readInt();
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        case 42: {
            try {
                dis.readShort();
                // Boss records are 7 ints, or 28 bytes, each: level 2 reads the first, level 42
                // the second and level 47 the third. Any other level reads nothing, so the
                // stat-table values stay and baseAttack stays 0.
                dis.skipBytes(28);
                value = dis.readInt();
                attack = dis.readInt();
                defense = dis.readInt();
                maxHp = dis.readInt();
                hitRate = dis.readInt();
                evasion = dis.readInt();
                baseAttack = attack;
                extraAttack = dis.readInt();
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        case 47: {
            try {
                dis.readShort();
                dis.skipBytes(56);
                value = dis.readInt();
                attack = dis.readInt();
                defense = dis.readInt();
                maxHp = dis.readInt();
                hitRate = dis.readInt();
                evasion = dis.readInt();
                baseAttack = attack;
                extraAttack = dis.readInt();
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        }
        // Closed again whatever case ran: no case reads the other levels, and a failed read
        // skips the case's own close.
        try {
            dis.close();
        } catch (IOException e) {
        }
    }

    /**
     * 加载数值属性表；已缓存时直接恢复。
     *
     * @param filename 数据文件路径 (enemy.bin)
     * @param typeId 表项序号 (从 1 开始)
     */
    public void loadStatTable(String filename, int typeId) {
        // The cache is static and filled only once, so every later call restores the first row
        // loaded, whatever filename and typeId it is given.
        if (stats != null) {
            restoreStats();
            return;
        }
        // stats is assigned before the reads, so if a read fails, the partly filled array stays
        // cached and later calls restore from it.
        stats = new short[6];
        // The parameter shadows the typeId field; enter() passes value here. Rows are 12 bytes, so
        // a value of 3 skips 24 bytes after the leading short.
        int tableOffset = (typeId - 1) * 12; // 每项 6 个 short
        DataInputStream dis = MathUtil.openStream(filename);
        try {
            dis.readShort();
            dis.skipBytes(tableOffset);
            stats[0] = dis.readShort();
            stats[1] = dis.readShort();
            stats[2] = dis.readShort();
            stats[3] = dis.readShort();
            stats[4] = dis.readShort();
            stats[5] = dis.readShort();
            value = stats[0];
            attack = stats[1];
            defense = stats[2];
            hp = stats[3];
            hitRate = stats[4];
            evasion = stats[5];
            dis.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 加载当前类别的攻击判定表 (每类别 3 个方向)。
     *
     * @param filename 数据文件路径 (ebox.bin)
     */
    public void loadSkillTable(String filename) {
        // 27 rows hold 9 variants of 3 facings each. Only the first row of a variant is checked,
        // so a variant loads once for all instances.
        if (attackPatterns == null) {
            attackPatterns = new short[27][];
        }
        if (attackPatterns[variant * 3] == null) {
            try {
                DataInputStream dis = MathUtil.openStream(filename);
                short fileCount = dis.readShort();
                int idx = variant * 3;
                // Each row is fileCount shorts, or fileCount * 2 bytes. For variant 2 with
                // fileCount 20, this skips 6 rows, or 240 bytes, before reading rows 6 to 8.
                while (--idx > -1) {
                    dis.skipBytes(fileCount * 2);
                }
                for (int j = 0; j < 3; j++) {
                    // Every row takes the length from the file's leading short, so all rows in the
                    // file have the same size.
                    attackPatterns[variant * 3 + j] = new short[fileCount];
                    for (int k = 0; k < attackPatterns[variant * 3 + j].length; k++) {
                        attackPatterns[variant * 3 + j][k] = dis.readShort();
                    }
                }
                dis.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * 加载 Boss 的攻击判定表。
     *
     * @param filename 数据文件路径 (b0/b1/b2.bin)
     * @param count 表的数量
     */
    public void loadAnimFrames(String filename, int count) {
        // The array is sized by count on the first call and grows to a later call's larger
        // count. Every call refills every row of the array, so each file holds as many rows as
        // the largest count.
        if (animFrames == null || animFrames.length < count) {
            animFrames = new short[count][];
        }
        DataInputStream dis = MathUtil.openStream(filename);
        try {
            // The leading short gives the length of every row, so the rows are read back to back.
            short fileCount = dis.readShort();
            for (int j = 0; j < animFrames.length; j++) {
                animFrames[j] = new short[fileCount];
                for (int k = 0; k < fileCount; k++) {
                    animFrames[j][k] = dis.readShort();
                }
            }
            dis.close();
        } catch (IOException ioe) {
            // On a failed read the stream is closed here, and the rows already filled stay in
            // place.
            ioe.printStackTrace();
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 恢复缓存的敌人属性数值 - 从缓存数组回写属性。
     */
    public void restoreStats() {
        // stats must already be filled by loadStatTable. hp goes back to stats[3] even for bosses
        // whose maxHp came from boss.bin.
        value = stats[0];
        attack = stats[1];
        defense = stats[2];
        hp = stats[3];
        hitRate = stats[4];
        evasion = stats[5];
    }

    /**
     * 复制 - 以给定实体的数据创建新的敌人实例。
     *
     * @return 新的敌人 Entity 对象
     */
    public Object copy(Entity e) {
        // The clone is built on this enemy's screen, not the source's. Fields not listed, such as
        // hp and variant, are set again when enter() runs.
        Entity clone = new Enemy(screen);
        clone.invincible = e.invincible;
        clone.typeId = e.typeId;
        clone.sprite = e.sprite;
        clone.anim = e.anim;
        clone.lastAnim = e.lastAnim;
        clone.frame = e.frame;
        clone.stunned = e.stunned;
        clone.mirror = e.mirror;
        clone.loop = e.loop;
        clone.animDone = e.animDone;
        clone.layer = e.layer;
        clone.priority = e.priority;
        clone.flags = e.flags;
        clone.facingLeft = e.facingLeft;
        clone.collidable = e.collidable;
        clone.solid = e.solid;
        clone.moving = e.moving;
        clone.roaming = e.roaming;
        clone.zOrder = e.zOrder;
        clone.owner = e.owner;
        clone.posX = e.posX;
        clone.posY = e.posY;
        clone.velX = e.velX;
        clone.velY = e.velY;
        clone.moveSpeed = e.moveSpeed;
        // bounds, data and params are deep-copied so that the clone's changes do not touch the
        // source. Other references are shared.
        clone.bounds = new short[e.bounds.length];
        System.arraycopy(e.bounds, 0, clone.bounds, 0, e.bounds.length);
        clone.data = new short[e.data.length];
        System.arraycopy(e.data, 0, clone.data, 0, e.data.length);
        clone.params = new short[e.params.length];
        System.arraycopy(e.params, 0, clone.params, 0, e.params.length);
        // enter() sets up the clone from its copied flags and typeId. Copying a chest therefore
        // takes another chestCount index.
        clone.enter();
        return clone;
    }

    /**
     * 切换动画 - 普通敌人切到 15-17 帧 (死亡) 时置死亡标志。
     */
    public void onFrame(int n, boolean b) {
        super.onFrame(n, b);
        // Only plain enemies are affected. Switching to any of frames 15 to 17 marks the enemy
        // dead and stops it, which is how takeDamage's death frame starts handleDeath.
        if ((flags & 0x800) != 0 && (flags & 0x10000) == 0) {
            if (n <= 17 && n >= 15) {
                setDead(true);
                setVelocity(0, 0);
            }
        } else if ((flags & 0x800) != 0 && (flags & 0x10000) != 0) {
            // no-op for bit16
        }
    }

    /**
     * 处理受到的攻击 - 计算伤害、显示数字、更新血条，生命值归零时返回 true。
     */
    public boolean takeDamage(boolean isPlayer, Character attacker,
                                int attackPower, int critRate) {
        // An invincible target takes no damage and reports that it did not die.
        if (super.invincible) {
            return false;
        }
        // Player stats are refreshed before Player.critBonus and player.speedScalePct are read
        // below.
        player.updateStats();

        // 受击动画
        if ((flags & 0x10000) != 0) {
            // The boss faces the attacker and plays its shielded or unshielded hit reaction.
            // tryAction then handles the reaction when it finishes.
            angleTo(attacker);
            if (isShielded()) {
                orientAttack(shootFrameAlt, shootFrameAlt + 1, shootFrameAlt + 2);
            } else {
                orientAttack(shootFrame, shootFrame + 1, shootFrame + 2);
            }
        } else if ((flags & 0x800) != 0 && (flags & 0x10000) == 0) {
            angleTo(attacker);
            if (isShielded()) {
                orientAttack(12, 13, 14);
            } else {
                orientAttack(9, 10, 11);
            }
        }

        // Base damage is the attack above defense, scaled by critRate percent. For example, 50
        // attack, 20 defense and critRate 120 give 30 * 120 / 100 = 36, and a critical doubles
        // that to 72.
        int finalDamage = (attackPower - defense) * critRate / 100;
        int critChance = MathUtil.random(1, 100);
        // A critical happens when a roll from 1 to 100 is at or below critBonus; critBonus 15
        // makes rolls 1 to 15 critical.
        critical = critChance <= Player.critBonus;
        if (critical) {
            finalDamage *= 2;
        }
        // 显示类型：2 暴击，3 闪避 (不扣血)
        int hitRoll = MathUtils.randomBetween(1, 100);
        int type;
        // The display type is chosen in this order: a critical is 2; an enemy standing right of
        // the attacker is 1; otherwise a hitRoll below evasion is 3, a dodge with no hp lost;
        // anything else is 0. An enemy right of its attacker therefore never dodges.
        if (critical) {
            type = 2;
        } else if (posX > attacker.posX) {
            type = 1;
        } else if (hitRoll < evasion) {
            type = 3;
        } else {
            type = 0;
        }
        // A 10 percent spread either way, then the player's speed percent. For example, 72 gives
        // 64 to 79, unchanged at 100 percent.
        int range = MathUtils.randomBetween(finalDamage * 9 / 10, finalDamage * 11 / 10);
        int final_damage = range * player.speedScalePct / 100;
        // A player-flagged hit shows 9999 as a critical. Plain enemies drop to 0 hp at once;
        // bosses lose 9999 through the subtraction below.
        if (isPlayer) {
            type = 2;
            final_damage = 9999;
            if ((flags & 0x10000) == 0) {
                hp = 0;
            }
        } else if (final_damage <= 0) {
            // Damage is clamped to 1 to 9999, so a defense above the attack still costs 1 hp.
            final_damage = 1;
        } else if (final_damage >= 9999) {
            final_damage = 9999;
        }
        // A dodge still shows its number particle but leaves hp unchanged.
        if (type != 3) {
            hp -= final_damage;
        }
        // 伤害数字
        screen.addParticle(final_damage, (short)(posX - screen.cameraX),
            (short)(posY - screen.cameraY - (getHeight() >> 1)), type);
        // Bosses update the screen's progress display; plain enemies update a ratio bar against
        // maxHp.
        if ((flags & 0x10000) != 0)
            screen.setProgress(hp);
        if ((flags & 0x10000) == 0)
            screen.setBarRatio(hp, maxHp);
        // Any hp at or below zero counts as a kill from here on.
        if (hp > 0) return false;
        if ((flags & 0x10000) != 0) {
            // Field 3 of every particle row is zeroed when a boss dies.
            int i = screen.particles.length;
            while (--i > -1) {
                screen.particles[i][3] = 0;
            }
            setDead(true);
            setEnabled(false);
            hitting = false;
            // Types 49 and 50 vanish on the killing blow; other bosses are hidden by handleDeath
            // once their animation completes.
            if (typeId == 49 || typeId == 50) {
                setVisible(false);
            }
        } else {
            // 死亡动画
            onFrame(anim % 3 + 15, false);
        }
        // A plain enemy's death frame is anim % 3 + 15, so anim 10 gives 16, and onFrame then sets
        // dead.
        return true;
    }

    /**
     * 设置死亡标志。
     */
    public void setDead(boolean flag) {
        dead = flag;
    }

    /**
     * 设置记录点位置。
     */
    public void setHome(int x, int y) {
        homeX = x;
        homeY = y;
    }

    /**
     * 应用攻击判定 - 查找当前帧对应的判定框并检测是否击中玩家。
     */
    public void applyAttackPattern(short[][] frames) {
        int idx;
        // Row choice: type 12 uses anim - 6, so charge 6 to 14 maps to rows 0 to 8, strike to 9 to
        // 11 and recover to 12. Type 38 uses row 1 for anims 9 to 11, its recoverFrame group, and
        // row 0 otherwise. Other bosses use anim % 3.
        if ((flags & 0x10000) != 0) {
            if (typeId == 12) {
                idx = anim - 6;
            } else if (typeId == 38) {
                if (anim >= 9 && anim <= 11) {
                    idx = 1;
                } else {
                    idx = 0;
                }
            } else {
                idx = anim % 3;
            }
        } else if ((flags & 0x800) != 0) {
            // Plain enemies index by variant and facing: variant 2 on anim 7 uses row 2 * 3 + 1 =
            // 7.
            idx = variant * 3 + anim % 3;
        } else {
            idx = 0;
        }
        int attackSize = 5; // 每项：帧, x, y, 宽, 高
        // The hit box is turned off before the search, so a frame with no entry leaves nothing
        // active.
        setHitBoxActive(false);
        // Each entry is 5 shorts: frame, x, y, width, height. Only the first entry matching the
        // current frame is used, and if none matches, hitBoxActive stays false and nothing can hit.
        for (int i = 0; i < frames[idx].length; i += attackSize) {
            if (typeId == 38) {
                if (frame == frames[idx][i]) {
                    setHitBoxActive(true);
                    if (facingLeft) {
                        // Facing left mirrors the box: x becomes minus (x + width), so x 10 with
                        // width 20 gives -30. The byte cast wraps any result outside -128 to 127.
                        Character.hitBox[0] = (short)(byte)-(
                            frames[idx][i + 1] + frames[idx][i + 3]);
                    } else {
                        Character.hitBox[0] = frames[idx][i + 1];
                    }
                    Character.hitBox[1] = frames[idx][i + 2];
                    Character.hitBox[2] = frames[idx][i + 3];
                    Character.hitBox[3] = frames[idx][i + 4];
                    break;
                }
            } else {
                if (frame == frames[idx][i]) {
                    setHitBoxActive(true);
                    if (facingLeft) {
                        Character.hitBox[0] = (short)(byte)-(
                            frames[idx][i + 1] + frames[idx][i + 3]);
                    } else {
                        Character.hitBox[0] = frames[idx][i + 1];
                    }
                    Character.hitBox[1] = frames[idx][i + 2];
                    Character.hitBox[2] = frames[idx][i + 3];
                    Character.hitBox[3] = frames[idx][i + 4];
                    break;
                }
            }
        }
        // The player's enabled flag follows contact: it is set on a hit and cleared on every call
        // without one.
        if (hitBoxActive && collidesWithSprite(player, true)) {
            player.setEnabled(true);
            // mode is static, so this branch depends on the shared mode. Inside it the player is
            // damaged through takeHit with extraAttack. Every other hit only knocks back, and types
            // 38 and 12 on recoverFrame also stun.
            if ((flags & 0x10000) != 0 && mode == 2) {
                player.takeHit(this, extraAttack);
            } else {
                if ((typeId == 38 || typeId == 12) && anim == recoverFrame) {
                    player.stunned = true;
                }
                player.knockBack(this);
            }
        } else {
            // A miss also clears the player's enabled flag, so contact has to be detected again
            // every frame.
            player.setEnabled(false);
        }
    }

    /**
     * 检查护盾标志。
     */
    public boolean isShielded() {
        return shielded;
    }

    /**
     * 设置护盾标志。
     */
    public void setShielded(boolean flag) {
        shielded = flag;
    }

    /**
     * 检查是否处于锁链状态。
     */
    public boolean isChained() {
        return chained;
    }

    /**
     * 设置锁链状态。
     */
    public void setChained(boolean flag) {
        chained = flag;
    }

    /**
     * 检查是否处于扫描状态。
     */
    public boolean isSweeping() {
        return sweeping;
    }

    /**
     * 设置扫描状态，进入时重置其特效。
     */
    public void setSweeping(boolean flag) {
        sweeping = flag;
        // Entering the sweep fetches sprite 64 if needed and rewinds it to frame 0. burstCount is
        // not set here.
        if (sweeping) {
            if (sweepEffect == null) {
                sweepEffect = (Unit) screen.findSprite(64);
            }
            sweepEffect.setFrameIndex(0);
        }
    }

    /**
     * 更新暴怒状态 - 暴怒期间攻击力加倍，计时结束后恢复。
     */
    private void updateRage() {
        if (enraged) {
            // While enraged, attack is rebuilt from baseAttack each frame: 40 becomes 80 for the
            // 100 frames set in runModeB, until rageTimer reaches 0.
            rageTimer--;
            attack = baseAttack * 2;
            if (rageTimer <= 0) {
                enraged = false;
            }
        } else {
            // Outside enrage, attack is reset to baseAttack every frame, overwriting any attack
            // value loaded from the stat table.
            attack = baseAttack;
        }
    }
}
