/*
 * Runs one of several per-tick behaviours for a map actor, chosen in update from
 * ActorTypes.classIds by type index once the base Actor update has passed. Each handler has a
 * setup tick that copies its settings from readParam keys starting at 16399 into params or fields
 * and clears the setup flag. The handler does its real work on later ticks. The behaviours cover a
 * camera-lock zone, coin and item pickups, a timed follower pinned to the player, and phase-driven
 * moves that end on event 4. The handlers share the static scratch boxes Actor.box and Actor.box2,
 * so each one refills them before testing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Actor whose per-tick behaviour is chosen by ActorTypes.classIds[typeIndex]. Each handler reads its
 * parameters once, on the tick where hasFlags(1074266112) is true, and then clears that flag
 * through clearFlags.
 */
public final class ActionSprite extends Actor
{
    /**
     * Set in syncState once the zone box overlaps the player's box, and kept only while the
     * player's box stays inside the zone; clearing it also resets the camera and stateBits.
     */
    private boolean triggered = false;

    /** 初始化时读入的阶段值 */
    private short startAction;
    /** 剩余帧数，减到 0 时结束 */
    private short countdown;

    /**
     * When bit 8 is set, the flag word is rebuilt to a fixed value before super.reset runs, so the
     * base reset sees the new flags; otherwise the flags pass through unchanged.
     */
    public final void reset()
    {
        if (testFlag(8))
        {
            resetFlags();
            flags |= 16777217;
        }
        super.reset();
    }


    public final boolean update()
    {
        // Handlers run only when the base update returns true; a class id with no case still
        // returns true and does nothing extra.
        if (super.update())
        {
            switch (ActorTypes.classIds[this.typeIndex])
            {
                case 3:
                    syncState();
                    break;
                case 7:
                    useItem();
                    break;
                case 8:
                    collectCoins();
                    break;
                case 9:
                    waitForTrigger();
                    break;
                case 108:
                    runPhase();
                    break;
                case 109:
                    attachToPlayer();
                    break;
                case 201:
                    slideToTarget();
                    break;
                case 1000:
                {
                    // 动作结束时结束
                    finishOnActionEnd();
                    break;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Camera-lock zone. The setup tick loads thirteen settings from keys 16399 to 16411 in order.
     * A nonzero params[4] turns on the lock, and a nonzero params[10] keeps stateBits when
     * locking. params[11] and params[12] set follow and smoothing. params[5], together with the
     * actor ids in params[6..9], makes the lock release once the linked actors are gone.
     */
    public final void syncState(){
        if (hasFlags(1074266112)){
            params[0] = readParam(16399);
            params[1] = readParam(16400);
            params[2] = readParam(16401);
            params[3] = readParam(16402);
            params[4] = readParam(16403);
            params[5] = readParam(16404);
            params[6] = readParam(16405);
            params[7] = readParam(16406);
            params[8] = readParam(16407);
            params[9] = readParam(16408);
            params[10] = readParam(16409);
            params[11] = readParam(16410);
            params[12] = readParam(16411);
            clearFlags(1074266112);
            clearFlags(-2147483640);

        }
        // Both boxes are refilled every tick, even before triggered is set, because the overlap
        // test below is what arms the zone.
        GameCanvas.readActorBox(this.actorId, Actor.box);
        GameCanvas.player.getBox(1, Actor.box2);
        if (Rand.overlap(Actor.box, Actor.box2)){
            this.triggered = true;
        }
        // Overlap arms the zone, but on that same tick the containment check clears it again
        // unless the player's box lies wholly inside, so a partial overlap never locks the camera.
        if (this.triggered){
            if (!Rand.contains(Actor.box, Actor.box2)){
                //玩家离开范围
                this.triggered = false;
                Camera.follow = false;
                Camera.locked = false;
                stateBits = 0;
                params[0] = 0;
                params[1] = 0;
            }else{
                //玩家在范围内
                if (params[4] != 0 && !Camera.locked){
                    //相机锁定
                    System.arraycopy(Actor.box, 0, Camera.savedBox, 0, 4);
                    Camera.locked = true;
                    Camera.follow = params[11] != 0;
                    Camera.setSmooth(params[12] != 0);
                    if (params[10] == 0){
                        stateBits = 0;
                    }
                }
                if (params[5] != 0){
                    boolean flag = true;
                    // params[6..9] hold actor ids, and negative entries are skipped. Any found
                    // actor with vars[0] > 0, or with the flag still set, keeps this check
                    // from releasing.
                    for (int j = 0; j < 4; j++){
                        if (params[6 + j] >= 0){
                            Actor actor = this.findActor(params[6 + j], false);
                            if (actor != null && (actor.vars[0] > 0 || actor.hasFlags(1075838976))){
                                flag = false;
                                break;
                            }
                        }
                    }
                    //关联的角色都已失效
                    if (flag){
                        Camera.follow = false;
                        stateBits = 0;
                        params[0] = 0;
                        params[1] = 0;
                        params[5] = 0;
                        return;
                    }
                }
                // The current phase is ORed into the top byte of stateBits on every tick the
                // player stays inside; phase 2 adds 0x02000000.
                stateBits |= this.phase << 24;
            }
        }
    }

    /**
     * Coin pickup. The setup tick sets frame 0 and reads the amount into params[0]. Later ticks
     * drift along the move path and pay out when the player comes near.
     */
    public final void collectCoins()
    {
        if (hasFlags(1074266112))
        {
            clearFlags(1074266112);
            setFrame(0);
            params[0] = readParam(16399);
            return;
        }

        Player player = GameCanvas.player;
        this.advanceMove();
        // Once the move ends, velocities and move counters are zeroed so the coin rests where it
        // stopped.
        if (this.arrived)
        {
            this.moveTimer = 0;
            vy = 0;
            moveCount = 0;
            this.vx = 0;
        }
        if (this.isNear(player))
        {

            // The same params[0] amount is shown and added. The coin then finishes and sets a flag
            // that also keeps the expiry check below from firing.
            GameCanvas.player.showMessage(params[0], new StringBuffer().append("\u91d1\u94b1+").append(params[0]).toString(), (byte) 1);
            GameCanvas.player.addCoins(params[0]);
            this.finish(false);
            this.setFlags(-2147483520);
            return;
        }

        // Only actors with a negative actorId expire, after more than 130 idle ticks, unless
        // the flag is set.
        if (actorId < 0)
        {
            // The comparison uses idleTicks before the increment, so it first passes on the tick
            // where idleTicks held 131.
            if (this.idleTicks++ > 130 && !this.hasFlags(-2147483520))
            {
                this.finish(false);
                return;
            }
        }
    }

    /**
     * The setup flag is cleared if present, but nothing is read; every tick, the setup tick
     * included, passes this sprite to the player's attach.
     */
    private void attachToPlayer()
    {
        if (this.hasFlags(1074266112))
        {
            this.clearFlags(1074266112);
        }

        GameCanvas.player.attach(this);
    }

    /**
     * Item pickup. params[0] picks the action (0 adds an item, 1 consumes one), and params[1] goes
     * with it into Item.create; the setup tick only reads these two values.
     */
    private void useItem()
    {
        if (this.hasFlags(1074266112))
        {
            this.clearFlags(1074266112);
            this.params[0] = this.readParam(16399);
            this.params[1] = this.readParam(16400);
            return;
        }
        else
        {
            //玩家经过
            this.advanceMove();
            if (arrived)
            {
                vx = 0;
            }
            //玩家进入触发范围
            if (this.isNear(GameCanvas.player))
            {
                Item item = null;
                if (this.params[0] == 0)
                {
                    item = Item.create((short) this.params[0], (short) this.params[1]);
                    // The name is shown only when addItem or consumeItem reports success, but the
                    // sprite finishes on contact in every case, even when params[0] is neither 0
                    // nor 1 and no item is made.
                    if (GameCanvas.player.addItem(item))
                    {
                        GameCanvas.player.showMessage(0, item.getName(), (byte) 0);
                    }
                }
                else if (this.params[0] == 1)
                {
                    item = Item.create((short) this.params[0], (short) this.params[1]);
                    if (GameCanvas.player.consumeItem(item))
                    {
                        GameCanvas.player.showMessage(0, item.getName(), (byte) 0);
                    }
                }

                this.finish(false);
            }
        }

        // Same expiry rule as collectCoins but with a 230-tick limit; it is skipped on the setup
        // tick, which returns early.
        if (actorId < 0)
        {
            if (this.idleTicks++ > 230 && !this.hasFlags(-2147483520))
            {
                this.finish(false);
                return;
            }
        }
    }

    /**
     * The setup tick reads a starting action and a tick count and applies the action. Later ticks
     * count down and finish at zero or when the player's box leaves this actor's box, and they pin
     * the sprite to the player.
     */
    private void slideToTarget()
    {
        if (this.hasFlags(1074266112))
        {
            this.startAction = this.readParam(16399);
            this.countdown = this.readParam(16400);
            this.setAction(startAction);
            this.clearFlags(1074266112);
            return;
        }
        // 倒计时结束则停止
        countdown--;
        if (countdown <= 0)
        {
            this.finish(false);
        }
        GameCanvas.player.getBox(1, Actor.box);
        GameCanvas.readActorBox(actorId, Actor.box2);
        if(!Rand.contains(Actor.box2, Actor.box)){
            this.finish(false);
        }
        // 跟随玩家包围盒的上边中点
        this.x = ((Actor.box[0] + Actor.box[2]) / 2) << 8;
        this.y = (Actor.box[1] << 8) + 2560;
    }

    /**
     * Setup here tests its own flag value, not the one the other handlers use; it sets frame 4 and
     * action 2 and raises another flag before clearing the setup flag.
     */
    public final void waitForTrigger()
    {
        // 进入待机等待阶段
        if (this.hasFlags(1074790400))
        {
            this.setFrame(4);
            this.setAction(2);
            this.setFlags(-2147483392);
            this.clearFlags(1074790400);
            return;
        }

        // Event 4 (the action has ended) ends the wait only once the setup tick has moved the sprite to phase 2.
        if (this.phase == 2 && this.keys.pressed(4))
        {
            this.finish(false);
        }
    }

    private void runPhase()
    {
        if (hasFlags(1074266112))
        {
            params[0] = readParam(16399);
            params[1] = readParam(16400);
            this.clearFlags(1074266112);
            return;
        }

        // The phases are: 0 places at params[0], 1 waits for event 4, 2 moves and knocks back, and 3
        // waits for event 4 before finishing.
        switch (this.phase)
        {
            case 0:
                // tryPlace is retried every tick, so the sprite stays in phase 0 for as long as
                // placement fails.
                if (tryPlace(this.params[0], false))
                {
                    this.setAction(1);
                }
                return;
            case 1:
                if (this.keys.pressed(4))
                {
                    this.setAction(2);
                    // Bit 1 is set on the flag word at the same moment action 2 starts.
                    this.flags |= 1;
                }
                return;
            case 2:
                // 碰到玩家时按 params[1] 击退
                if (this.mode != 4 && this.isNear(GameCanvas.player) && GameCanvas.player.knockTimer <= 0)
                {
                    GameCanvas.player.knockback(-params[1]);
                    this.setAction(3);
                }
                // Arriving also switches to action 3; until then, velocity is added straight to
                // the position.
                this.advanceMove();
                if (this.arrived)
                {
                    this.setAction(3);
                }
                else
                {
                    this.x += this.vx;
                    this.y += this.vy;
                }
                return;
            case 3:
                if (this.keys.pressed(4))
                {
                    this.finish(false);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Drawing adds nothing over the base class.
     */
    public final void render(Graphics graphics)
    {
        super.render(graphics);
    }
    /**
     * Used for class id 1000: the sprite finishes on the first tick that event 4 is reported.
     */
    public final void finishOnActionEnd()
    {
        if (this.keys.pressed(4))
            this.finish(false);
    }
}
