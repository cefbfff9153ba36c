/*
 * Runs one map entity's behaviour each frame. `step` either drives the controlled entity from the
 * keys or, for any other entity, checks overlaps and then runs one handler chosen by flags, such
 * as a switch or a stage trigger. Movement helpers turn an angle and speed into velocity through
 * lookup tables, or orbit an origin point. `resolveTileCollision` pushes the bounds box out of
 * blocked tiles and slides it along certain tile values. Event details are written into shared
 * fields of the owning `GameScreen` before `fireEvent` or `postEvent` is called. The static
 * `player` set by `enter` must be set before `triggerEvent` or `updateFlight` read it.
 */
import java.io.IOException;

public class Character extends Entity {
    /**
     * While true, `setEnabled` stores false whatever its argument.
     */
    public boolean frozen;
    public int animTick;
    public static int chestCount;
    int savedX;
    int savedY;
    int savedZ;
    public int angle;
    public int speed;
    boolean hitBoxActive;
    boolean enabled;
    boolean pendingHit;
    boolean attacking;
    /**
     * Assigned only by the `GameScreen` constructor; every method that touches the tile map, the
     * entities, the sprite cache or events goes through it.
     */
    GameScreen screen;
    /**
     * Static, so one value is shared by every `Character`; each `enter` call refreshes it from the
     * screen's controlled entity, cast to `Hero`.
     */
    static Hero player;
    /**
     * Fixed box of left and top offsets plus width and height, used by `collidesWithSprite` for
     * this side instead of `bounds`; for `posX` 100 and `posY` 50 it spans x 92 to 108 and y 34 to
     * 50.
     */
    static short[] hitBox = new short[]{-8, -16, 16, 16};
    Unit[] parts;
    /**
     * Distances from `originX` and `originY` that `move` scales by cos and sin; each `move` call
     * increases both by `accel`.
     */
    public int accelX;
    public int accelY;

    public int originY;

    public int originX;

    /**
     * Added to `angle` after each `move`, so the entity circles its origin.
     */
    public int spinRate;

    public int accel;

    public static int timer=0;

    /**
     * Value that `updateFlight` restores `livesLeft` to once it reaches zero or below.
     */
    public static int maxLives=3;

    /**
     * Static, so every character shares it; `updateFlight` lowers it by one per completed hit.
     */
    public static int livesLeft =maxLives;//角色生命值

    public int tickCounter=0;

    public int retries;
    /**
     * Leaves `screen` unset; `cloneEnemy` builds its copy this way and then copies the fields in.
     */
    public Character() {
        this.frozen = false;
        this.animTick = 0;
        this.visible = false;
        this.retries = 0;
    }
    public Character(final GameScreen screen) {

        super(screen);
        this.frozen=false;
        this.animTick=0;
        this.visible=false;
        this.retries=0;
        this.screen = screen;
    }

    /**
     * `player` is read before the takeover, so with flag `0x20` this entity becomes the controlled
     * and focused one while `player` keeps the entity that was controlled before.
     */
    public void enter() {
        player = (Hero) this.screen.controlled;
        if ((this.flags & 0x20) != 0x0) {
            this.screen.controlled = this;
            this.screen.focus = this;
        }
        if ((this.flags & 0x800) != 0x0 || (this.flags & 0x1000) != 0x0 || (this.flags & 0x4000) != 0x0 || (this.flags & 0x8000) != 0x0) {
        }
    }

    /**
     * Replaces any earlier `parts` array and fills it from the last index down to zero; `n` of
     * zero gives an empty array and a negative `n` throws `NegativeArraySizeException`.
     */
    public void createParts(final int n) {
        this.parts = new Unit[n];
        int n2 = this.parts.length;
        while (--n2 > -1) {
            this.parts[n2] = new Unit(this.screen);
            this.parts[n2].layer = this.layer;
        }
    }

    /**
     * `updateFlight` runs before the controlled check, so a type-19 entity updates even while
     * controlled. The controlled entity then skips drift, collisions and the flag handlers. Of
     * flags `0x800`, `0x1000`, `0x2000`, `0x8000` and `0x20000`, only the first one set runs its
     * handler.
     */
    public void step() {
        if (this.typeId == 19) {
            this.updateFlight();
        }
        if (this == this.screen.controlled) {
            this.moveByKeys();
            return;
        }
        if (this.typeId == 20) {
            this.updateDrift();
        }
        this.checkCollisions();
        if ((this.flags & 0x800) != 0x0) {
            this.onLaunch();
        } else if ((this.flags & 0x1000) != 0x0) {
            this.onLand();
        } else if ((this.flags & 0x2000) != 0x0) {
            this.onAirborne();
        } else if ((this.flags & 0x8000) != 0x0) {
            this.updateSwitch();
        } else if ((this.flags & 0x20000) != 0x0) {
            this.triggerEvent();
        }
    }

    /**
     * Each overlap writes this entity's type, index and anim into the screen's event fields before
     * `fireEvent`, so handlers read them from the screen; two overlaps in one frame fire two
     * events.
     */
    public void checkCollisions() {
        // Event 4 uses the fixed `hitBox` on this side, and event 5 uses both full bounds; a null
        // controlled entity makes both checks return false.
        if (this.collidesWithSprite(this.screen.controlled, true)) {
            this.screen.eventSpriteId = this.typeId;
            this.screen.eventIndex = this.index;
            this.screen.eventState = this.anim;
            this.screen.fireEvent(4);
        }
        if (this.collidesWithSolid(this.screen.controlled, true)) {
            this.screen.eventSpriteId = this.typeId;
            this.screen.eventIndex = this.index;
            this.screen.eventState = this.anim;
            this.screen.fireEvent(5);
        }
        if ((this.flags & 0x100) != 0x0) {
            // Only non-null, active entities with flag `0x100` are tested, and this entity skips
            // itself; the other entity's details go into the `other*` fields. Every such entity
            // scans the others during its own check, so a pair can fire from both sides.
            for (int i = 0; i < this.screen.entityCount; ++i) {
                if (this.screen.entities[i] != null && this.screen.entities[i].active) {
                    if ((this.screen.entities[i].flags & 0x100) != 0x0) {
                        if (this.screen.entities[i] != this) {
                            if (this.collidesWithSprite(this.screen.entities[i], true)) {
                                this.screen.eventSpriteId = this.typeId;
                                this.screen.eventIndex = this.index;
                                this.screen.eventState = this.anim;
                                this.screen.otherSpriteId = this.screen.entities[i].typeId;
                                this.screen.otherIndex = this.screen.entities[i].index;
                                this.screen.otherState = this.screen.entities[i].anim;
                                this.screen.fireEvent(6);
                            }
                            if (this.collidesWithSolid(this.screen.entities[i], true)) {
                                this.screen.eventSpriteId = this.typeId;
                                this.screen.eventIndex = this.index;
                                this.screen.eventState = this.anim;
                                this.screen.otherSpriteId = this.screen.entities[i].typeId;
                                this.screen.otherIndex = this.screen.entities[i].index;
                                this.screen.otherState = this.screen.entities[i].anim;
                                this.screen.fireEvent(7);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty handlers that `step` picks with flags `0x800`, `0x1000` and `0x2000`.
     */
    public void onLaunch() {
    }

    public void onLand() {
    }

    public void onAirborne() {
    }
    /**
     * Does nothing while `player.wasAttacking` is set. On overlap with the controlled entity,
     * `params[0]` to `params[3]` are the stage arguments and a nonzero `params[4]` becomes true;
     * `params` needs at least five entries.
     */
    public void triggerEvent() {
        if (player.wasAttacking) {
            return;
        }
        if (this.collidesWithSprite(this.screen.controlled, true)) {
            // The HUD is hidden before the length test, so it stays hidden even when `params` has
            // a length other than 5 or 8 and no stage change follows.
            GameScreen.showHud = false;
            final short n = this.params[0];
            final short n2 = this.params[1];
            final short n3 = this.params[2];
            final short n4 = this.params[3];
            final boolean b = this.params[4] != 0;
            if (this.params.length == 5) {
                GameEngine.setStage(n, n2, n3, n4, b);
            }
            else if (this.params.length == 8) {
                final short n5 = this.params[5];
                final short n6 = this.params[6];
                if (MathUtils.inRange(MainMenu.getStat(0), n5, n6)) {
                    GameEngine.setStage(n, n2, n3, n4, b);
                }
                else if (this.params.length == 8) {
                    final String s = this.screen.texts[this.params[7]];
                    // The controlled entity is halted before the dialog opens, so it does not keep
                    // moving behind the message.
                    this.screen.controlled.velX = 0;
                    this.screen.controlled.velY = 0;
                    this.screen.controlled.stopMoving();
                    Dialog.show(this.screen, s, 5, 5, true);
                }
            }
        }
    }
    /**
     * Two-state switch keyed on `anim`; each toggle also stops the linked object at `params[8]`
     * and gives it the same anim. In state 0 with `params[0]` zero, one FIRE press while
     * overlapping toggles it. Otherwise each press adds `params[4]` to the charge in `params[2]`,
     * and reaching `params[6]` toggles it. For example, with 10 and 25, three presses on
     * consecutive frames go 10→9, 19→18, then 28, which toggles.
     */
    public void updateSwitch() {
        if (this.anim == 0)
        {
            if (this.collidesWithSprite(this.screen.controlled, false) && Display.isPressed(Display.FIRE)) {
                if (this.params[0] == 0) {
                    this.update(1, true);
                    this.screen.linkedObjects[this.params[8]].moving = false;
                    this.screen.linkedObjects[this.params[8]].update(1, true);
                }
                else {
                    this.params[2] += this.params[4];
                    if (this.params[2] >= this.params[6]) {
                        this.params[2] = 0;
                        // Counted down before the test in state 1, so a manual toggle back is
                        // first possible on the sixth frame in that state.
                        this.cooldown = 5;
                        this.update(1, true);
                        this.screen.linkedObjects[this.params[8]].moving = false;
                        this.screen.linkedObjects[this.params[8]].update(1, true);
                    }
                }
            }
            // The leak runs every state-0 frame even without a press, and the charge is clamped at
            // zero.
            --this.params[2];
            if (this.params[2] < 0) {
                this.params[2] = 0;
            }
        }
        else if (this.anim == 1)
        {
            --this.cooldown;
            // With `params[1]` equal to 1 the switch times out: `params[5]` is subtracted from
            // `params[3]` each frame. At zero or below it returns to state 0; for example, 60 and
            // 2 return after 30 frames. Otherwise a FIRE press on overlap is needed once the
            // cooldown is below zero.
            if (this.params[1] == 1) {
                this.params[3] -= this.params[5];
                if (this.params[3] <= 0) {
                    this.params[3] = this.params[7];
                    this.update(0, true);
                    this.screen.linkedObjects[this.params[8]].moving = false;
                    this.screen.linkedObjects[this.params[8]].update(0, true);
                }
            }
            else if (this.collidesWithSprite(this.screen.controlled, false) && Display.isPressed(Display.FIRE) && this.cooldown < 0) {
                // Reloads the timer from `params[7]` so a later timed run starts full.
                this.params[3] = this.params[7];
                this.update(0, true);
                this.screen.linkedObjects[this.params[8]].moving = false;
                this.screen.linkedObjects[this.params[8]].update(0, true);
            }
        }
    }
    public void moveByKeys() {

        // Velocity is cleared every frame, so a released key stops movement. Only the first
        // matching key, in the order up, down, left, right, is applied.
        velX=0;
        velY=0;



        // Either `isPressed` or `isHeld` counts, so a key acts on its first frame and for as long
        // as it stays down.
        if (Display.isPressed(Display.UP)|| Display.isHeld(Display.UP)) {
            velX=0;
            velY=-moveSpeed;
            moving=true;
        } else if (Display.isPressed(Display.DOWN)|| Display.isHeld(Display.DOWN)) {
            velX=0;
            velY=moveSpeed;
            moving=true;
        } else if (Display.isPressed(Display.LEFT)|| Display.isHeld(Display.LEFT)) {
            velX = -moveSpeed;
            velY = 0;
            moving=true;

        } else if (Display.isPressed(Display.RIGHT)|| Display.isHeld(Display.RIGHT)) {
            velX=moveSpeed;
            velY=0;
            moving=true;
        }
    }
    /**
     * The copy is made with the no-argument constructor, so screen, index and prev positions are
     * not carried over. The three arrays are copied into new arrays, while sprite stays a shared
     * reference.
     */
    public Object cloneEnemy(final Entity entity) {
        // Only `Entity` fields are copied; fields declared here, such as `angle`, `speed`,
        // `origin` and `accel`, keep their default values.
        final Entity entity2 = new Character();
        entity2.tag = entity.tag;
        entity2.typeId = entity.typeId;
        entity2.sprite = entity.sprite;
        entity2.anim = entity.anim;
        entity2.frame = entity.frame;
        entity2.frameTimer = entity.frameTimer;
        entity2.frameDelay = entity.frameDelay;
        entity2.loopMode = entity.loopMode;
        entity2.moving = entity.moving;
        entity2.animDone = entity.animDone;
        entity2.layer = entity.layer;
        entity2.plane = entity.plane;
        entity2.flags = entity.flags;
        entity2.facingLeft = entity.facingLeft;
        entity2.mirrored = entity.mirrored;
        entity2.depth = entity.depth;
        entity2.active = entity.active;
        entity2.team = entity.team;
        entity2.hitPoints = entity.hitPoints;
        entity2.damage = entity.damage;
        entity2.posX = entity.posX;
        entity2.posY = entity.posY;
        entity2.velX = entity.velX;
        entity2.velY = entity.velY;
        entity2.moveSpeed = entity.moveSpeed;
        // A null `bounds`, `attackBox` or `params` on the source throws `NullPointerException`
        // here.
        System.arraycopy(entity.bounds, 0, entity2.bounds = new short[entity.bounds.length], 0, entity.bounds.length);
        System.arraycopy(entity.attackBox, 0, entity2.attackBox = new short[entity.attackBox.length], 0, entity.attackBox.length);
        System.arraycopy(entity.params, 0, entity2.params = new short[entity.params.length], 0, entity.params.length);
        return entity2;
    }
    /**
     * The three notify methods differ only in the code posted with type, index and anim: 10, 11
     * and 9.
     */
    protected void notifyHit() {
        this.screen.postEvent(this.typeId, this.index, this.anim, 10);
    }

    protected void notifyDestroyed() {
        this.screen.postEvent(this.typeId, this.index, this.anim, 11);
    }

    protected void notifyAlert() {
        this.screen.postEvent(this.typeId, this.index, this.anim, 9);
    }

    /**
     * `n3` is not used; the current anim is re-applied with the given visibility after the move.
     */
    final void placeAt(final int n, final int n2, final int n3, final boolean visible) {
        this.setPosition(n, n2);
        this.update(this.anim, visible);
    }

    /**
     * Stores the result in `angle`, which `updateVelocity`, `moveByAngle` and `orientAttack` then
     * read.
     */
    public int angleTo(final Character character) {
        this.angle = MathUtils.angleBetween(this.posX, this.posY, character.posX, character.posY);
        return this.angle;
    }

    public int angleTo(final int n, final int n2) {
        this.angle = MathUtils.angleBetween(this.posX, this.posY, n, n2);
        return this.angle;
    }

    /**
     * `angle` must lie in -360 to 719, since it is wrapped by only one turn. Each quadrant reads
     * the tables with an offset from its start; for example, -30 becomes 330 and takes the last
     * branch with index 60. The products are shifted right by 10, so table entries act as
     * fractions of 1024. Arithmetic shift rounds negatives downward, so a product of -5 gives -1,
     * not 0.
     */
    public void updateVelocity() {
        int n = this.angle;
        if (n < 0) {
            n += 360;
        }
        else if (n > 359) {
            n -= 360;
        }
        int velocityX = 0;
        int n2 = 0;
        if (n >= 0 && n < 90) {
            velocityX = this.speed * MathUtils.sinTable[n];
            n2 = -this.speed * MathUtils.cosTable[n];
        }
        else if (n >= 90 && n < 180) {
            velocityX = this.speed * MathUtils.cosTable[n - 90];
            n2 = this.speed * MathUtils.sinTable[n - 90];
        }
        else if (n >= 180 && n < 270) {
            velocityX = -this.speed * MathUtils.sinTable[n - 180];
            n2 = this.speed * MathUtils.cosTable[n - 180];
        }
        else {
            velocityX = -this.speed * MathUtils.cosTable[n - 270];
            n2 = -this.speed * MathUtils.sinTable[n - 270];
        }
        this.velX = velocityX >> 10;
        this.velY = n2 >> 10;
    }

    public void move() {
        // The position is rebuilt from the origin each call rather than accumulated. The origin is
        // shifted left by 12 and the whole sum shifted back, so `MathUtil` cos and sin act as
        // fractions of 4096. `accel` then widens the distances and `spinRate` turns the angle, so
        // the next call lands further out and further round.
        this.posX = (this.originX << 12) + this.accelX * MathUtil.cos(this.angle) >> 12;
        this.posY = (this.originY << 12) + this.accelY * MathUtil.sin(this.angle) >> 12;
        this.accelX += this.accel;
        this.accelY += this.accel;
        this.angle += this.spinRate;
    }

    /**
     * Cells equal to 0 block. The box is pushed out horizontally first, then vertically, and `n`
     * records the pushes: 8 when moving right, 4 when moving left, 2 when moving down, 1 when
     * moving up. Afterwards, a corner cell of -1, or 8 on plane 0, or 9 on plane 2, slides the box
     * along the blocked side. Returns true only when such a slide happened, not for a plain push.
     */
    public boolean resolveTileCollision() {
        int n = 0;
        int n2 = this.posX + this.bounds[0];
        int n3 = this.posX + this.bounds[2];
        int n4 = this.posY + this.bounds[1];
        int n5 = this.posY + this.bounds[3];
        // When one frame's step is larger than a tile, the trailing edge comes from the previous
        // position so the tiles crossed are scanned too; for example, with tile width 16 and
        // `velX` 20, the left edge is `prevX + bounds[0]`.
        if (this.velX > this.screen.tileMap.tileWidth) {
            n2 = this.prevX + this.bounds[0];
        }
        else if (this.velX < -this.screen.tileMap.tileWidth) {
            n3 = this.prevX + this.bounds[2];
        }
        if (this.velY > this.screen.tileMap.tileHeight) {
            n4 = this.prevY + this.bounds[1];
        }
        else if (this.velY < -this.screen.tileMap.tileHeight) {
            n5 = this.prevY + this.bounds[3];
        }
        final int j = n2 / this.screen.tileMap.tileWidth;
        final int k = n4 / this.screen.tileMap.tileHeight;
        final int l = n3 / this.screen.tileMap.tileWidth;
        final int n6 = n5 / this.screen.tileMap.tileHeight;
        // Indices are clamped to the map, so a box partly off the map tests edge tiles instead of
        // reading outside the cells. Integer division truncates toward zero, so x from -15 to 15
        // all fall in column 0 at width 16.
        final int n7 = MathUtil.clamp(j, 0, this.screen.tileMap.columns - 1);
        final int n8 = MathUtil.clamp(l, 0, this.screen.tileMap.columns - 1);
        final int n9 = MathUtil.clamp(k, 0, this.screen.tileMap.rows - 1);
        final int n10 = MathUtil.clamp(n6, 0, this.screen.tileMap.rows - 1);
        // The horizontal scans cover the rows the box spanned before this frame's vertical move.
        final int n20 = MathUtil.clamp((this.posY - this.velY + this.bounds[1]) / this.screen.tileMap.tileHeight, 0, this.screen.tileMap.rows - 1);
        final int n21 = MathUtil.clamp((this.posY - this.velY + this.bounds[3]) / this.screen.tileMap.tileHeight, 0, this.screen.tileMap.rows - 1);
        boolean b2 = false;
        if (this.velX > 0) {
            // Scanning from the left finds the nearest blocking column; with width 16, column 5
            // and `bounds[2]` 8, `posX` becomes 80-8-1=71, leaving the right edge at 79.
            for (int i = n7; i <= n8; ++i) {
                for (int n11 = n20; n11 <= n21; ++n11) {
                    if (this.screen.tileMap.collisionLayer.cells[n11 * this.screen.tileMap.columns + i] == 0) {
                        this.posX = i * this.screen.tileMap.tileWidth - this.bounds[2] - 1;
                        n = 0x8;
                        b2 = true;
                        break;
                    }
                }
                if (b2) {
                    break;
                }
            }
        }
        else if (this.velX < 0) {
            // Moving left scans from the right end; with width 16, column 3 and `bounds[0]` -8,
            // `posX` becomes 64+8=72, leaving the left edge at 64.
            for (int n12 = n8; n12 >= n7; --n12) {
                for (int n13 = n20; n13 <= n21; ++n13) {
                    if (this.screen.tileMap.collisionLayer.cells[n13 * this.screen.tileMap.columns + n12] == 0) {
                        this.posX = (n12 + 1) * this.screen.tileMap.tileWidth - this.bounds[0];
                        n = 0x4;
                        b2 = true;
                        break;
                    }
                }
                if (b2) {
                    break;
                }
            }
        }
        // The vertical scans start afresh, over the columns the box spans after a horizontal push.
        final int n18 = b2 ? MathUtil.clamp((this.posX + this.bounds[0]) / this.screen.tileMap.tileWidth, 0, this.screen.tileMap.columns - 1) : n7;
        final int n19 = b2 ? MathUtil.clamp((this.posX + this.bounds[2]) / this.screen.tileMap.tileWidth, 0, this.screen.tileMap.columns - 1) : n8;
        // The found flag is reused for the vertical pass, while `n` keeps the horizontal bit and
        // ORs the vertical one in.
        b2 = false;
        if (this.velY > 0) {
            for (int n14 = n18; n14 <= n19; ++n14) {
                for (int n15 = n9; n15 <= n10; ++n15) {
                    if (this.screen.tileMap.collisionLayer.cells[n15 * this.screen.tileMap.columns + n14] == 0) {
                        // With tile height 16, blocking row 10 and `bounds[3]` 0, `posY` becomes
                        // 159, one pixel above the tile.
                        this.posY = n15 * this.screen.tileMap.tileHeight - this.bounds[3] - 1;
                        n |= 0x2;
                        b2 = true;
                        break;
                    }
                }
                if (b2) {
                    break;
                }
            }
        }
        else if (this.velY < 0) {
            for (int n16 = n18; n16 <= n19; ++n16) {
                for (int n17 = n10; n17 >= n9; --n17) {
                    if (this.screen.tileMap.collisionLayer.cells[n17 * this.screen.tileMap.columns + n16] == 0) {
                        this.posY = (n17 + 1) * this.screen.tileMap.tileHeight - this.bounds[1];
                        n |= 0x1;
                        b2 = true;
                        break;
                    }
                }
                if (b2) {
                    break;
                }
            }
        }
        boolean b3 = false;
        // The slide checks use the tile ranges from before any push. After a left push, the
        // top-left and bottom-left tiles are checked. A slide tile moves `posY` by `moveSpeed`
        // minus the distance actually moved in x, then clamps it to a limit from that row; for
        // example, a speed of 4 with 1 moved gives 3.
        if ((n & 0x4) != 0x0) {
            final byte b4 = this.screen.tileMap.collisionLayer.cells[n9 * this.screen.tileMap.columns + n7];
            if (b4 == -1 || (this.plane == 0 && b4 == 8) || (this.plane == 2 && b4 == 9)) {
                this.posY -= this.moveSpeed - Math.abs(this.posX - this.prevX);
                this.posY = Math.max((n9 + 1) * this.screen.tileMap.tileHeight - this.bounds[3] - 1, this.posY);
                b3 = true;
            }
            final byte b5 = this.screen.tileMap.collisionLayer.cells[n10 * this.screen.tileMap.columns + n7];
            if (b5 == -1 || (this.plane == 0 && b5 == 8) || (this.plane == 2 && b5 == 9)) {
                this.posY += this.moveSpeed - Math.abs(this.posX - this.prevX);
                this.posY = Math.min(n10 * this.screen.tileMap.tileHeight - this.bounds[1] + 1, this.posY);
                b3 = true;
            }
        }
        // A right push runs the same checks on the right column `n8`.
        if ((n & 0x8) != 0x0) {
            final byte b6 = this.screen.tileMap.collisionLayer.cells[n9 * this.screen.tileMap.columns + n8];
            if (b6 == -1 || (this.plane == 0 && b6 == 8) || (this.plane == 2 && b6 == 9)) {
                this.posY -= this.moveSpeed - Math.abs(this.posX - this.prevX);
                this.posY = Math.max((n9 + 1) * this.screen.tileMap.tileHeight - this.bounds[3] - 1, this.posY);
                b3 = true;
            }
            final byte b7 = this.screen.tileMap.collisionLayer.cells[n10 * this.screen.tileMap.columns + n8];
            if (b7 == -1 || (this.plane == 0 && b7 == 8) || (this.plane == 2 && b7 == 9)) {
                this.posY += this.moveSpeed - Math.abs(this.posX - this.prevX);
                this.posY = Math.min(n10 * this.screen.tileMap.tileHeight - this.bounds[1] + 1, this.posY);
                b3 = true;
            }
        }
        // Vertical pushes slide along x instead, using the distance moved in y. If both corner
        // tiles qualify, both nudges apply in turn.
        if ((n & 0x1) != 0x0) {
            final byte b8 = this.screen.tileMap.collisionLayer.cells[n9 * this.screen.tileMap.columns + n7];
            if (b8 == -1 || (this.plane == 0 && b8 == 8) || (this.plane == 2 && b8 == 9)) {
                this.posX -= this.moveSpeed - Math.abs(this.posY - this.prevY);
                this.posX = Math.max(this.posX, (n7 + 1) * this.screen.tileMap.tileWidth - this.bounds[2] - 1);
                b3 = true;
            }
            final byte b9 = this.screen.tileMap.collisionLayer.cells[n9 * this.screen.tileMap.columns + n8];
            if (b9 == -1 || (this.plane == 0 && b9 == 8) || (this.plane == 2 && b9 == 9)) {
                this.posX += this.moveSpeed - Math.abs(this.posY - this.prevY);
                this.posX = Math.min(this.posX, n8 * this.screen.tileMap.tileWidth - this.bounds[0] + 1);
                b3 = true;
            }
        }
        if ((n & 0x2) != 0x0) {
            final byte b10 = this.screen.tileMap.collisionLayer.cells[n10 * this.screen.tileMap.columns + n7];
            if (b10 == -1 || (this.plane == 0 && b10 == 8) || (this.plane == 2 && b10 == 9)) {
                this.posX -= this.moveSpeed - Math.abs(this.posY - this.prevY);
                this.posX = Math.max(this.posX, (n7 + 1) * this.screen.tileMap.tileWidth - this.bounds[2] - 1);
                b3 = true;
            }
            final byte b11 = this.screen.tileMap.collisionLayer.cells[n10 * this.screen.tileMap.columns + n8];
            if (b11 == -1 || (this.plane == 0 && b11 == 8) || (this.plane == 2 && b11 == 9)) {
                this.posX += this.moveSpeed - Math.abs(this.posY - this.prevY);
                this.posX = Math.min(this.posX, n8 * this.screen.tileMap.tileWidth - this.bounds[0] + 1);
                b3 = true;
            }
        }
        return b3;
    }

    /**
     * Draws through `Entity`'s `renderAndTick` and then advances the frame; this class's own
     * `renderAndTick` only delegates and does not advance.
     */
    public void render(final Graphics2 graphics2, final int n, final int n2) {
        super.renderAndTick(graphics2, n, n2);
        super.nextFrame();
    }

    public void renderAndTick(final Graphics2 graphics2, final int n, final int n2) {
        super.renderAndTick(graphics2, n, n2);
    }

    /**
     * Sprites are cached by type index `n`, so entities of one type share one sprite. If
     * `loadSprite` throws `IOException`, the trace is printed, null is cached and a later call
     * tries again. `typeId` is set in every case.
     */
    final void loadFrame(final int n, final int filePathId) {
        if (this.screen.spriteCache[n] != null) {
            this.sprite = null;
            this.sprite = this.screen.spriteCache[n];
        }
        else {
            try {
                this.sprite = null;
                this.sprite = this.screen.loadSprite(n, filePathId);
                this.sprite.prepare();
            }
            catch (IOException ex) {//显示异常栈
                ex.printStackTrace();
            }
            this.screen.spriteCache[n] = this.sprite;
        }
        this.typeId = (short)n;
    }

    /**
     * Other entities of the same `typeId` hold this same cached sprite, so the dispose reaches
     * them too; an empty slot throws `NullPointerException`.
     */
    public void release() {
        this.screen.spriteCache[this.typeId].dispose();
        this.screen.spriteCache[this.typeId] = null;
    }

    /**
     * `bounds` entries are left, top, right and bottom offsets from position. With `anyPlane`
     * false, equal planes are also required.
     */
    public boolean collidesWithSprite(final Character character, final boolean anyPlane) {
        if (character == null) {
            return false;
        }
        final int n = this.posX + Character.hitBox[0];
        final int n2 = this.posY + Character.hitBox[1];
        final boolean a = MathUtil.rectsOverlap(n, n2, Character.hitBox[2] + n, Character.hitBox[3] + n2, character.posX + character.bounds[0], character.posY + character.bounds[1], character.posX + character.bounds[2], character.posY + character.bounds[3]);
        if (anyPlane) {
            return a;
        }
        return this.plane == character.plane && a;
    }

    /**
     * Same test as `collidesWithSprite`, but with this entity's own `bounds` in place of `hitBox`.
     */
    public boolean collidesWithSolid(final Character character, final boolean anyPlane) {
        if (character == null) {
            return false;
        }
        final boolean a = MathUtil.rectsOverlap(this.posX + this.bounds[0], this.posY + this.bounds[1], this.posX + this.bounds[2], this.posY + this.bounds[3], character.posX + character.bounds[0], character.posY + character.bounds[1], character.posX + character.bounds[2], character.posY + character.bounds[3]);
        if (anyPlane) {
            return a;
        }
        return this.plane == character.plane && a;
    }

    public void setPosition(final int x, final int y) {
        this.posX = x;
        this.posY = y;
    }

    public void setVelocity(final int x, final int y) {
        this.velX = x;
        this.velY = y;
    }

    /**
     * Direction comes from `anim` modulo 3: 0 gives negative y, 1 positive y and 2 horizontal by
     * facing; anim 5 gives 2. A negative anim leaves a negative remainder, and velocity is left
     * unchanged.
     */
    public void moveByState(final int n, final int n2) {
        if (this.anim % 3 == 0) {
            this.setVelocity(0, -n2);
        }
        else if (this.anim % 3 == 1) {
            this.setVelocity(0, n2);
        }
        else if (this.anim % 3 == 2 && this.facingLeft) {
            this.setVelocity(-n, 0);
        }
        else if (this.anim % 3 == 2 && !this.facingLeft) {
            this.setVelocity(n, 0);
        }
    }

    /**
     * `angle` is not wrapped: 45 to 135 gives +y, 135 to 225 +x and 225 to 315 -y, each excluding
     * its lower bound. Anything else, including negatives and 400, gives -x.
     */
    public void moveByAngle(final int n, final int n2) {
        if (this.angle > 45 && this.angle <= 135) {
            this.setVelocity(0, n2);
        }
        else if (this.angle > 135 && this.angle <= 225) {
            this.setVelocity(n, 0);
        }
        else if (this.angle > 225 && this.angle <= 315) {
            this.setVelocity(0, -n2);
        }
        else {
            this.setVelocity(-n, 0);
        }
    }

    public void setSpeed(final int speed) {
        this.speed = speed;
    }

    public void setAngle(final int angle) {
        this.angle = angle;
    }

    public void setEnabled(final boolean b) {
        if (this.frozen) {
            this.enabled = false;
        }
        else {
            this.enabled = b;
        }
    }

    public void setHitBoxActive(final boolean hitBoxActive) {
        this.hitBoxActive = hitBoxActive;
    }

    public void setAttacking(final boolean attacking) {
        this.attacking = attacking;
    }

    public void setFrozen(final boolean frozen) {
        this.frozen = frozen;
    }

    public void setAngleAndSpeed(final int angle, final int speed) {
        this.setAngle(angle);
        this.setSpeed(speed);
    }

    /**
     * Only the position changes; visibility, anim and active state stay as they are.
     */
    public void park() {
        this.setPosition(-10000, -10000);
    }

    /**
     * Shows part index of the array built by createParts, which must have run with more than
     * index entries.
     */
    public void showPart(final int index, final int kind, final int anim, final int x, final int y) {
        this.parts[index].setPosition(x, y);
        this.parts[index].setActive(true);
        this.parts[index].setKind(kind);
        this.parts[index].update(anim, false);
    }

    /**
     * Uses the same ranges as `moveByAngle`: `n` for 45 to 135, `n2` for 225 to 315, `n3` for the
     * rest. Mirroring is used only in 135 to 225.
     */
    public void orientAttack(final int n, final int n2, final int n3) {
        if (this.angle > 45 && this.angle <= 135) {
            this.setFlipped(false);
            this.update(n, true);
        }
        else if (this.angle > 135 && this.angle <= 225) {
            this.setFlipped(true);
            this.update(n3, true);
        }
        else if (this.angle > 225 && this.angle <= 315) {
            this.setFlipped(false);
            this.update(n2, true);
        }
        else {
            this.setFlipped(false);
            this.update(n3, true);
        }
    }

    public void update(final int n, final boolean b) {//更新图片
        super.update(n, b);
    }

    /**
     * Once lives reach zero, it shows a dialog, refills `livesLeft`, resets `Hero.jumpSpeed` and
     * restarts the stage with the engine's current settings. The rest of the frame still runs.
     */
    private void updateFlight() {
       if (livesLeft<=0){
           Dialog.show(screen,"飞行失败，请重新开始此关卡",5,30,false);
           livesLeft=maxLives;
           Hero.jumpSpeed=12;
           GameScreen.showHud=false;
           GameEngine.setStage(screen.mapId,GameEngine.getStageId(),GameEngine.getMode(),GameEngine.getDifficulty(),GameEngine.isAutoPlay());//开始新一场比赛
       }
        // Follows the player only while both map ids match, taking its layer and velocity and
        // sitting 90 above it.
        if (MathUtil.matches(this.screen.mapId, this.screen.activeMapId)) {
            this.layer=player.layer;
            this.setVelocity(player.velX,player.velY);
            // the player may not have moved yet this frame, so add its pending step
            if (player.index > index) {
                this.setPosition(player.posX,player.posY -90);
            }else {
                this.setPosition(player.posX+player.velX,player.posY -90+player.velY);
            }
            // In anim 0, each overlapping type-20 entity on the same plane whose animation has
            // finished restarts its anim, switches this entity to anim 1 and costs one life. For
            // any other entity, a finished animation here re-applies anim 0.
            if (this.anim == 0) {
                int n = this.screen.entityCount;
                while (--n > -1) {
                    if (this.screen.entities[n].typeId == 20 && this.collidesWithSprite(this.screen.entities[n], false)) {
                        if (this.screen.entities[n].animDone) {
                            this.screen.entities[n].update(this.screen.entities[n].anim, false);
                            update(1, false);
                            livesLeft--;
                        }
                        continue;
                    }
                    if (this.animDone) {
                        update(0, false);
                    }
                }
            }
            else if (this.animDone) {
                update(0, false);
            }
        }

    }
    /**
     * In anim 1, velocity alternates every 10 ticks: remainders 10 to 19 give -3 and 0 to 9 give
     * +3, so the entity sways horizontally.
     */
    private void updateDrift() {
        if (this.anim == 1) {
            final int n = (GameEngine.getTickCount() % 20 > 9) ? -3 : 3;
            this.setVelocity(n, 0);
        }
    }
}
