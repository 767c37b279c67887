/*
 * Runs the per-frame behaviour of computer-controlled actors. update() first lets Actor.update
 * run, stops when the static paused flag is set, then picks one routine by
 * ActorTypes.classIds[typeIndex]: walker, boss, enemy, shooter, diver, frog or projectile. Most
 * routines follow one pattern: when a setup flag mask is present they load tuning values with
 * readParam into fields or params, clear the mask and return; on later frames they react to a hit
 * mask, step a state machine keyed on action or phase, and often wait on keys.pressed(4) to
 * advance. Actor.box and Actor.box2 are static scratch arrays shared by every actor, so each
 * routine fills and reads them within one step.
 */
package unnamed;

public final class AiActor extends Actor {

    /**
     * Set once the enemy death state sees keys.pressed(4); on the next frame in that state
     * dispatchState calls finish(false) instead of running the death animation logic again.
     */
    public boolean dying;
    /**
     * Static, so one assignment halts the behaviour of every AiActor at once, after Actor.update
     * has already run for the frame.
     */
    public static boolean paused;
    private short strikeChanceC;
    /**
     * Percentage thresholds that pickAction tests in order A to E against one shared roll. Each is
     * reached only when the earlier tests failed, so each one acts as a cumulative upper bound:
     * with idleChanceA 20 and idleChanceB 50, a roll of 0 to 20 gives state 1 and 21 to 50 gives
     * state 2. A threshold no larger than the one before it never wins.
     */
    private short idleChanceA;
    private short idleChanceB;
    private short idleChanceC;
    private short idleChanceD;
    private short idleChanceE;
    /**
     * In updateFlee, the chance of entering state 8 once the flee animation chain reaches its last
     * phase.
     */
    private short hurtChance;
    /**
     * Starts at 40 in the constructor until updateEnemy or updateWalker overwrite it from their
     * params. Compared with a roll to decide whether the actor turns around instead of picking
     * again.
     */
    private short retreatChance;
    /**
     * Together with fleeHealthLimit, gates state 11 in updateFlee and the turn-and-run reaction in
     * updateWalker: both need vars[0] at or below the limit and a roll under the chance.
     */
    private short fleeHealthChance;
    private short fleeHealthLimit;
    /**
     * Chance used by tryRollOnce for the enemy and, in the frog, the roll must exceed it for a
     * teleport to start.
     */
    private short rollChance;
    /**
     * Durations in update steps: walkTime ends state 1 (updateRun), waitTime ends state 9, runTime
     * ends state 2 and the walker's run, and carryTime ends state 0 and the frog's waiting phase.
     */
    private short walkTime;
    private short waitTime;
    private short runTime;
    private short carryTime;
    private short timerLimit;
    /**
     * Chosen by pickAction with the strike that succeeded; setState reads it back in state 3 so
     * startAttackKind can pick the matching animation from ACTION_TABLE row 3.
     */
    private short attackKind;
    /**
     * Distances passed to inRange for the three strikes. The frog reuses rangeA and rangeB as the
     * pixel offsets for its teleport targets in moveByKind.
     */
    private short rangeA;
    private short rangeB;
    private short rangeC;
    /**
     * sightRange gates turning toward the player and staying in the chase states; alertRange,
     * checked before it, sends states 1 and 2 into state 9.
     */
    private short sightRange;
    private short alertRange;
    /**
     * Indexed by state number; setState uses the first entry of a row as that state's animation.
     * Row 3 holds one animation per attackKind, row 5 lists the phases of the flee chain that
     * updateFlee checks and that updateBoss indexes with offsets[0], and row 6 is empty, so
     * nothing may read its first element.
     */
    public static final int[][] ACTION_TABLE = {
        {4, 5},
        {6},
        {7},
        {8, 9, 10},
        {21, 23},
        {0, 1, 2, 18, 20},
        new int[0],
        {14},
        {19},
        {6},
        {-1},};
    /**
     * Lets tryRollOnce roll only once per flee sequence; it is cleared on the first roll and set
     * again when a flee animation ends or when the walker's action 5 ends.
     */
    private boolean rollPending;
    /**
     * Static index into params shared by every actor. updateProjectile takes its player-hitting
     * branch when params[slotIndex] is zero, and the boss and diver set that slot to zero on the
     * projectiles they spawn.
     */
    public static short slotIndex;
    /**
     * Shooter-only: marks that the lunge velocity for phase 5 has already been set, so the lunge
     * direction is computed once per attack.
     */
    public boolean searching;
    /**
     * Walker-only distance: the walker's action 3 starts only while the player is outside auxValue
     * but inside sightRange.
     */
    private short auxValue;
    /**
     * Either 0 or 1 from Rand.range(0, 1). chooseSide turns it into a horizontal offset, and diver
     * phase 1 uses it to pick action 2 or action 3.
     */
    private int side;
    /**
     * Frog teleport mode: 1 beside the player, 2 offset from the player's centre, 3 a random point
     * in view. It is set before action 6, consumed by moveByKind, and read again in phase 7 to
     * choose the follow-up action.
     */
    private short teleportKind;
    /**
     * Strike thresholds for pickAction. The frog compares them with rolls to choose teleport kinds
     * 1 and 2.
     */
    private short strikeChanceA;
    private short strikeChanceB;

    /**
     * Starts with rollPending true so the first flee sequence can roll, and sets retreatChance to
     * 40 for any kind whose setup does not load it.
     */
    public AiActor() {
        dying = false;
        rollPending = true;
        searching = false;
        retreatChance = 40;
    }

    /**
     * When testFlag(8) holds, physics and velocity are reset and two flag bits are set before the
     * vars array is zeroed. All of this runs before Actor.reset, which therefore sees vars already
     * cleared.
     */
    public final void reset() {
        if (testFlag(8)) {
            resetPhysics();
            clearVelocity();
            flags |= 0x1000001;
        }
        for (int i = 0; i < vars.length; i++) {
            vars[i] = 0;
        }

        super.reset();
    }

    /**
     * Forwards to Actor.onEvent and returns false whatever that call did, so callers of this
     * override always see false.
     */
    public final boolean onEvent(final int event) {
        super.onEvent(event);
        return false;
    }

    /**
     * Returns false without running any behaviour when Actor.update returns false or when paused
     * is set. A class id with no case here still gets dirty cleared and returns true.
     */
    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        if (paused) {
            return false;
        }
        switch (ActorTypes.classIds[typeIndex]) {

            case 73:
                updateWalker();
                break;

            case 81:
                updateBoss();
                break;

            case 100:
                updateEnemy();
                break;

            case 102:
                updateShooter();
                break;

            case 112:
                updateDiver();
                break;

            case 115:
                updateFrog();
                break;
            case 500:
                updateProjectile();
                break;

        }
        this.dirty = false;
        return true;
    }


    /**
     * One roll feeds every test. The three strikes come first and need the player inside their
     * range, then the idle thresholds follow. For example, with strikeChanceA 30 and the player
     * inside rangeA, a roll of 25 sets attackKind 0 and returns state 3; out of range, the same
     * roll falls through to the idle tests. It returns -1 when no test passes, and chooseNextState
     * has no case for -1, so the current state stays.
     */
    private int pickAction() {
        int roll = Rand.range(0, 100);

        if (inRange(rangeA, true) && isAtMost(roll, strikeChanceA)) {
            attackKind = 0;
            return 3;
        }
        if (inRange(rangeB, true) && isAtMost(roll, strikeChanceB)) {
            attackKind = 1;
            return 3;
        }
        if (inRange(rangeC, true) && isAtMost(roll, strikeChanceC)) {
            attackKind = 2;
            return 3;
        }
        if (isAtMost(roll, idleChanceA)) {
            return 1;
        }
        if (isAtMost(roll, idleChanceB)) {
            return 2;
        }
        if (isAtMost(roll, idleChanceC)) {
            return 9;

        }
        if (isAtMost(roll, idleChanceD)) {
            return 0;
        }
        if (isAtMost(roll, idleChanceE)) {
            return 6;
        }
        return -1;
    }

    /**
     * start selects whether the action animation is started. Passing false only forwards the
     * event, which leaves the action unchanged.
     */
    public final boolean setState(final int state, final boolean start) {
        super.onEvent(state);

        // The switch reads the action field after the event call, not the state argument, so the
        // animation follows whatever action holds at that point. States 5, 6 and 11 start no
        // animation here.
        if (start) {
            switch (action) {
                case 0:
                    setAction(ACTION_TABLE[0][0]);
                    break;

                case 1:
                    setAction(ACTION_TABLE[1][0]);
                    break;

                case 2:
                    setAction(ACTION_TABLE[2][0]);
                    break;

                case 3:
                    startAttackKind(attackKind);
                    break;

                case 4:
                    setAction(ACTION_TABLE[4][0]);
                    break;

                case 7:
                    setAction(ACTION_TABLE[7][0]);
                    break;

                case 8:
                    setAction(ACTION_TABLE[8][0]);
                    break;

                case 9:
                    setAction(ACTION_TABLE[9][0]);
                    // Entering state 9 also reverses the horizontal velocity.
                    vx = -vx;
                    break;

                case 10:
                    setAction(ACTION_TABLE[10][0]);
                    break;

            }
        }

        return true;
    }

    /**
     * Turns toward the player first when the player is within sightRange but not faced. When
     * neither alert nor sight range holds and the retreat roll fails, it calls itself, which draws
     * a fresh roll in pickAction and may land in a different state.
     */
    private void chooseNextState() {
        switch (pickAction()) {
            case 0:
                if (!faces(GameCanvas.player)) {
                    if (inRange(sightRange, false)) {
                        turnAround();
                    }
                }
                setState(0, true);
                return;

            case 1:
                if (!faces(GameCanvas.player)) {
                    if (inRange(sightRange, false)) {
                        turnAround();
                    }

                }
                // Being within alertRange overrides the picked state and enters state 9 instead of
                // state 1.
                if (inRange(alertRange, false)) {
                    setState(9, true);
                } else {
                    setState(1, true);
                }
                return;

            case 2:
                if (!faces(GameCanvas.player)) {
                    if (inRange(sightRange, false)) {
                        turnAround();
                    }

                }
                // Falls back in order: alert range gives state 9, sight range keeps state 2, a
                // successful retreat roll turns around and enters state 1, and otherwise it picks
                // again.
                if (inRange(alertRange, false)) {
                    setState(9, true);
                } else if (inRange(sightRange, false)) {
                    setState(2, true);
                } else if (rollUnder(retreatChance)) {
                    turnAround();
                    setState(1, true);
                } else {
                    chooseNextState();
                }
                return;

            case 3:
                setState(3, true);
                return;

            case 6:
                setState(6, true);
                break;

            case 9:
                // State 9 is kept only while the player is within sightRange; otherwise it
                // retreats or picks again as in state 2.
                if (inRange(sightRange, false)) {
                    setState(9, true);
                } else if (rollUnder(retreatChance)) {
                    turnAround();
                    setState(1, true);
                } else {
                    chooseNextState();
                }
                return;

        }
    }

    public final void updateEnemy() {
        short fid;

        // Setup frame: all tuning comes from consecutive param ids, vars[0] receives the value
        // that checkHurt and updateFlee later compare against zero and fleeHealthLimit, and the
        // static Actor.tuning is overwritten, so the last enemy set up decides its value for all
        // actors. The routine returns after entering state 0.
        if (hasFlags(1074266112)) {
            clearFlags(1074266112);
            resetStats();
            fid = readParam(16410);
            vars[37] = readParam(16411);
            setFrame(fid);
            strikeChanceA = readParam(16412);
            strikeChanceB = readParam(16413);
            strikeChanceC = readParam(16414);
            idleChanceA = readParam(16415);
            idleChanceB = readParam(16416);
            idleChanceC = readParam(16417);
            idleChanceD = readParam(16418);
            idleChanceE = readParam(16419);
            rollChance = readParam(16421);
            hurtChance = readParam(16422);

            fleeHealthChance = readParam(16423);
            retreatChance = readParam(16424);

            fleeHealthLimit = readParam(16425);
            walkTime = readParam(16426);
            waitTime = readParam(16427);
            runTime = readParam(16428);
            carryTime = readParam(16429);
            sightRange = readParam(16430);
            rangeA = readParam(16431);
            rangeB = readParam(16432);
            rangeC = readParam(16433);
            alertRange = readParam(16434);
            vars[0] = readParam(16436);
            Actor.tuning = readParam(16435);
            setState(0, true);
            return;
        } else
        {
            // Hits are handled before dispatchState so a new hurt or death state runs its logic in
            // this same frame. Physics and camera following are skipped while the flag mask tested
            // below is set.
            checkHurt();
            alignTo(0);
            dispatchState();
            if (!hasFlags(-2147483520)) {
                applyPhysics();
            }
            if (Camera.follow && !hasFlags(-2147483520)) {
                follow(Camera.focus);
            }
        }
    }
    /**
     * Routes to one handler per state; states 6 and 10 do nothing here.
     */
    private void dispatchState() {
        switch (action) {
            case 0:
                updateWalk();
                return;

            case 1:
                updateRun();
                return;

            case 2:
                updateChase();
                return;

            case 3:
                updateAttack();
                return;

            case 4:
                if (dying) {
                    finish(false);
                    return;
                } else {
                    if (atFrameEnd()) {
                        // When the current frame ends, the offset is set from speedScale times
                        // facing with the sign flipped, so it points away from the facing
                        // direction, and the actor is snapped to the floor.
                        offsets[2] = -speedScale() * facing();
                        snapToFloor();
                    }
                    if (keys.pressed(4)) {
                        setFlags(1075838976);
                        dying = true;
                    }
                }
                break;

            case 5:
                updateFlee();
                return;

            case 7:
                updateIdle();
                return;

            case 8:
                updateTimer();
                return;

            case 9:
                updateWait();
                return;

            case 11:
                updateLoad();
                return;
        }
    }

    private void updateWalk() {
        timer += timeStep();
        if (!faces(GameCanvas.player)) {
            if (inRange(sightRange, false)) {
                turnAround();
            }
        }
        // The state ends after carryTime steps. Both timer and limit are scaled by timeStep,
        // so the count of frames is independent of the step size. With carryTime=30 the state ends
        // after 30 updates.
        if (timer >= carryTime * timeStep()) {
            chooseNextState();
        }
    }

    /**
     * Like updateWalk but bounded by walkTime, and it turns when shouldTurn reports a stuck actor
     * or missing ground.
     */
    private void updateRun() {
        timer += timeStep();
        if (shouldTurn()) {
            turnAround();
        }
        if (timer >= walkTime * timeStep()) {
            chooseNextState();
        }
    }

    /**
     * Same as updateRun but bounded by runTime.
     */
    private void updateChase() {
        timer += timeStep();
        if (shouldTurn()) {
            turnAround();
        }
        if (timer >= runTime * timeStep()) {
            chooseNextState();
        }
    }

    /**
     * Skipped entirely while GameCanvas.checkSeedMatch0() holds. Otherwise it ends after waitTime
     * scaled steps, or earlier as soon as isNotBlocked returns true.
     */
    private void updateWait() {
        Object o = null;

        if (GameCanvas.checkSeedMatch0()) {
            return;
        }
        timer += timeStep();
        if (timer >= waitTime * timeStep() || isNotBlocked()) {
            chooseNextState();
        }
    }

    private void updateAttack() {
        // Picking the next state on keys.pressed(4) happens before the spawn check, so both can
        // occur in the same frame.
        if (keys.pressed(4)) {
            chooseNextState();
        }
        // A param 16438 of zero or more names the kind to spawn. Without it the actor moves by
        // stepMove instead of spawning.
        if (readParam(16438) >= 0) {
            if (atFrameEnd()) {
                getBox(2, Actor.box);
                Actor o;
                // The spawn point is the first corner of box 2. Box values are shifted left by 8
                // because x and y are held in fixed point with 8 fraction bits. The child receives
                // a copy of vars with vars[0] and vars[6] zeroed, so it does not carry the
                // parent's value in vars[0].
                if ((o = spawn(readParam(16438), Actor.box[0] << 8,
                        Actor.box[1] << 8, facing() == -1)) != null) {
                    System.arraycopy(vars, 0, o.vars, 0, vars.length);
                    o.vars[6] = o.vars[0] = 0;
                }

                return;
            }
        } else {
            stepMove();
        }
    }

    private void updateFlee() {
        // The roll fires once per flee sequence. rollPending is set back to true only when the
        // animation ends, below.
        if (phase == ACTION_TABLE[5][0] || phase == ACTION_TABLE[5][1]) {
            if (tryRollOnce()) {
                setState(3, true);
                return;
            }
        }
        // Walks the flee chain in row 5: phases 0 and 1 return to state 0, phase 2 goes to phase
        // 20, phase 20 to phase 18, and phase 18 ends the chain by choosing state 11, 8 or 0.
        if (keys.pressed(4)) {
            rollPending = true;
            if (phase == ACTION_TABLE[5][0] || phase == ACTION_TABLE[5][1]) {
                setState(0, true);
                keys.clear(8);
                return;
            }
            if (phase == ACTION_TABLE[5][2]) {
                setAction(ACTION_TABLE[5][4]);
                return;
            }
            if (phase == ACTION_TABLE[5][4]) {
                setAction(ACTION_TABLE[5][3]);
                return;
            }
            if (phase == ACTION_TABLE[5][3]) {
                // rollUnder runs before the health test, so a roll is drawn even when vars[0] is
                // above the limit.
                if (rollUnder(fleeHealthChance) && vars[0] <= fleeHealthLimit) {
                    setState(11, true);
                    return;
                }
                if (rollUnder(hurtChance)) {
                    setState(8, true);
                    return;
                }
                setState(0, true);
                return;
            }
        }
    }

    private void updateIdle() {
        // State 7 only waits for keys.pressed(4), then picks the next state.
        if (keys.pressed(4)) {
            chooseNextState();
        }
    }

    private void updateTimer() {
        // Unlike the other timers this one counts raw frames, without timeStep scaling.
        timer++;
        if (timer >= timerLimit) {
            chooseNextState();
        }
     }
    /**
     * Skipped while GameCanvas.checkSeedMatch0() holds; otherwise the actor is finished as soon as
     * the box for spawnKind no longer overlaps the camera view.
     */
    private void updateLoad() {
        Object o = null;
        if (GameCanvas.checkSeedMatch0()) {
            return;
        }
        if (!Rand.overlap(Camera.view, boxOf(spawnKind, box))) {
            finish(false);
        }
    }

    /**
     * Inclusive comparison: a chance of 0 still succeeds when the roll is 0, and a chance of 100
     * succeeds for any roll in 0 to 100.
     */
    private boolean rollUnder(int chance) {
        if (Rand.range(0, 100) <= chance) {
            return true;
        }
        return false;
    }

    private boolean isAtMost(int roll, int limit) {
        if (roll <= limit) {
            return true;
        }
        return false;
    }

    private boolean shouldTurn() {
        // x and y are shifted right by 8 to get pixels, then divided by 16 to get the tile column
        // and row. The method returns true when the actor is stuck, or when it is neither grounded
        // nor standing in a solid tile.
        int i = GameCanvas.sceneMap.collision.tileAt((x >> 8) / 16, (y >> 8) / 16);
        if (!stuck && (grounded || Actor.isSolid(i))) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only when the side is blocked and the head is not; every other combination
     * counts as not blocked.
     */
    private boolean isNotBlocked() {
        if (!headBlocked && sideBlocked) {
            return false;
        }
        return true;
    }

    /**
     * Clears rollPending even when the roll fails, so a failed roll also uses up the one chance
     * for this flee sequence. On success it sets lock to 10.
     */
    private boolean tryRollOnce() {
        if (rollPending) {
            rollPending = false;
            if (Rand.range(0, 100) <= rollChance) {
                lock = 10;
                return true;
            }
        }
        return false;
    }

    /**
     * Kinds other than 0, 1 and 2 start no animation.
     */
    private void startAttackKind(int kind) {
        if (kind == 0) {
            setAction(ACTION_TABLE[3][0]);
            return;
        }
        if (kind == 1) {
            setAction(ACTION_TABLE[3][1]);
            return;
        }
        if (kind == 2) {
            setAction(ACTION_TABLE[3][2]);
            return;
        }
    }

    private void checkHurt() {
        // This mask is the hit flag set by other actors, for example in Actor.absorb. It is cleared
        // only after the reaction has been chosen, so a single hit is handled once.
        if (hasFlags(1074790400)) {
            // A hit with vars[0] at or below zero enters death state 4. Otherwise a pending
            // hitFlag, consumed here, selects state 7, and any other hit only raises event 5.
            if (vars[0] <= 0) {
                setState(4, true);
            } else if (hitFlag) {
                hitFlag = false;
                setState(7, true);
            } else {
                onEvent(5);
            }
            clearFlags(1074790400);
            // After any hit, key 4 is cleared and key 8 set, and the actor turns to face the
            // player.
            keys.clear(4);
            keys.set(8);

            if (!faces(GameCanvas.player)) {
                turnAround();
            }


        }
    }

    /**
     * Setup only marks one extra flag bit on map 25 and clears the setup mask. In later frames,
     * phase 4 waits for keys.pressed(4) to finish. Otherwise params[slotIndex] selects between a
     * mode that hits only the player and a mode that scans every active actor. Both modes then
     * fall through to the shared phase handling and the view check at the end.
     */
    public final void updateProjectile() {
        Actor o = null;
        if ((hasFlags(1074266112))) {
            if (mapId == 25) {
                flags |= 0x1000000;
            }
            clearFlags(1074266112);
            return;
        }
        if (phase == 4) {
            if (keys.pressed(4)) {
                finish(false);
            }
            return;
        }
        if (params[slotIndex] == 0) {
            if (mapId == 25)
            {
                // On map 25 the fall speed is capped at MAX_FALL before physics, vertical speed
                // stops at a ceiling, and a stuck or walled projectile finishes at once.
                if (vy >= MAX_FALL) {
                    vy = MAX_FALL;
                }

                applyPhysics();
                if (isNear(GameCanvas.player)) {
                    // vars[4] is the damage passed to absorb. When absorb returns true, the
                    // player's action is reset to 0. The projectile finishes on contact either
                    // way.
                    if (GameCanvas.player.absorb(vars[4])) {
                        GameCanvas.player.setAction(0);
                    }
                    finish(false);
                }
                if (ceiling) {
                    vy = 0;
                }
                if (stuck || wall) {
                    finish(false);
                    return;
                }
                if (outOfView(40, 40)) {
                    finish(false);
                }

            } else
            {
                applyPhysics();
                if (isNear(GameCanvas.player)) {
                    if (GameCanvas.player.absorb(vars[4])) {
                        GameCanvas.player.setAction(0);
                    }
                    finish(false);
                }
                if (stuck) {
                    finish(false);
                }
            }

        } else
        {
            int k;

            // Walks the active actor list, linked through nextActor and ended by -1. A nearby
            // class-9 actor in phase 0 gets the hit mask set. Other actors must have props bit 1,
            // positive vars[0], lock at or below zero and the tested flags before they absorb
            // vars[4].
            for (k = GameCanvas.activeHead; k != -1; k = GameCanvas.nextActor[k]) {
                o = GameCanvas.actors[k];
                if (ActorTypes.classIds[o.typeIndex] == 9 && o.phase == 0) {
                    if (isNear(o)) {
                        o.setFlags(1074790400);
                    }
                }
                if ((ActorTypes.props[o.typeIndex] & 1) != 0
                        && o.vars[0] > 0 && o.lock <= 0
                        && o.hasFlags(-2147483640)) {
                    if (isNear(o)) {
                        if (o.absorb(vars[4])) {
                            // Phases below 5 reset the target's action unless tryPush succeeds or
                            // the target is pinned. Phases 5 to 10 clear its carry first and
                            // always reset it.
                            if (phase < 5 && !tryPush(o, 0) && !o.pinned[0]) {
                                o.setAction(0);
                            }
                            if (phase == 9 || phase == 10
                                    || (phase >= 5 && phase <= 8)) {
                                o.clearCarry(0);
                                o.setAction(0);
                            }
                        }
                        // In phases below 5 and in phases 9 and 10 the projectile switches to
                        // action 4 and stops scanning, so it hits at most one actor there. Phases
                        // 5 to 8 keep scanning.
                        if (phase < 5 || phase == 9 || phase == 10) {
                            setAction(4);
                            break;
                        }
                    }
                }
            }
        }
        if (phase == 8) {
            if (keys.pressed(4)) {
                finish(false);
            }

        } else if (phase == 5 || phase == 6 || phase == 7) {
            if (keys.pressed(4)) {
                // Phases 5, 6 and 7 step to the following phase each time keys.pressed(4) holds;
                // phase 8 finishes the projectile.
                setAction(phase + 1);
            }
        } else if (phase == 9 || phase == 10) {
            applyPhysics();
            if (stuck || ledge) {
                setAction(4);
                return;
            }
        } else {
            // Manual Euler step that updates velocity before position, so this frame's
            // acceleration already moves the actor. With vx 256 and ax 32, vx becomes 288 and x
            // grows by 288.
            vx += ax;
            vy += ay;
            x += vx;
            y += vy;
        }
        // A wider check than map 25's: any projectile that leaves outOfView(10, 20) is finished.
        if (outOfView(10, 20)) {
            finish(false);
        }

    }

    public final void updateShooter() {
        Actor o;
        Actor o1;
        int centerX, centerY, bottom, targetX, targetY, angle;
        short fid;

        // Setup starts at phase 3 with fresh random offsets from resetOffsets. A hit that leaves
        // vars[0] at or below zero enters death phase 6; any other hit drops the shooter to phase
        // 0.
        if (hasFlags(1074266112)) {
            fid = readParam(16410);
            vars[37] = readParam(16411);
            setFrame(fid);
            clearFlags(1074266112);
            setAction(3);
            resetOffsets();
            return;
        } else {
            if (hasFlags(1074790400)) {
                if (vars[0] <= 0) {
                    onEvent(4);
                    setAction(6);
                } else {

                    setAction(0);
                }
                clearFlags(1074790400);
            }
            if (Camera.follow && !hasFlags(-2147483520)) {
                follow(Camera.focus);
            }
            // The actor is inactive while outOfView(80, 80) holds. This check returns before
            // movement and targeting.
            if (outOfView(80, 80)) {
                return;
            }
            (o = GameCanvas.player).getBox(1, Actor.box);
            // Target point: centerX and centerY are the player's box-1 centre in fixed point.
            // targetX sits params[2] pixels to the side of the player on the shooter's side; with
            // centerX 100, params[2] 70 and the shooter left of the player, targetX is 30 pixels.
            // targetY sits params[3] pixels less than the bottom of the box.
            centerX = ((Actor.box[0] + Actor.box[2]) / 2) << 8;
            centerY = ((Actor.box[1] + Actor.box[3]) / 2) << 8;
            bottom = Actor.box[3] << 8;
            targetX = centerX + (((x <= centerX) ? (-params[2]) : params[2]) << 8);
            targetY = bottom - (params[3] << 8);
            setFlags(-2147483392);
            // The shooter follows the player only while its own vars[0] is positive.
            if (vars[0] > 0) {
                follow(o);
            }
            switch (phase) {
                case 0:
                    if (keys.pressed(4)) {
                        setAction(3);
                        resetOffsets();
                        timer = 0;
                    }
                    break;

                case 3:
                    timer++;
                    // While farther from the target than its current speed plus 256, it flies
                    // toward the target at step 4. It freezes in place when the player's y exceeds
                    // its own and the player's vy is negative.
                    if (Rand.dist(targetX - x, targetY - y) > Rand.dist(vx, vy) + 256) {
                        if (o.y > y && o.vy < 0) {
                            ax = 0;
                            vx = 0;
                            ay = 0;
                            vy = 0;
                            break;
                        }
                        angle = Rand.angleTo(targetX - x, targetY - y);
                        vx = (Rand.cosStep(4, angle) << 8);
                        vy = (Rand.sinStep(4, angle) << 8);

                        break;
                    }
                    // Once near the target, it waits 30 frames since phase 3 began and needs the
                    // player's vars[0] to be positive, then stops and enters phase 5.
                    if (o.vars[0] > 0) {
                        if (timer >= 30) {
                            setAction(5);
                            vy = 0;
                            vx = 0;
                            ay = 0;
                            ax = 0;
                        }
                    }
                    break;

                case 5:
                    // With a projectile kind, it spawns on every frame of phase 5 while box 2 has
                    // nonzero width and height. Each projectile starts in action 0 or 1 at random,
                    // is aimed at the player's centre at step 12, and lives 100 frames.
                    if (readParam(16438) >= 0) {
                        getBox(2, Actor.box);
                        if (Actor.box[0] != Actor.box[2] && Actor.box[1] != Actor.box[3]) {
                            angle = Rand.angleTo(centerX - (Actor.box[0] << 8),
                                    centerY - (Actor.box[1] << 8));
                            if ((o1 = spawn(readParam(16438), Actor.box[0] << 8,
                                    Actor.box[1] << 8, facing() == -1)) != null) {
                                if (Rand.range(0, 1) == 0) {
                                    o1.setAction(0);
                                } else {
                                    o1.setAction(1);
                                }
                                o1.vx = (Rand.cosStep(12, angle) << 8);
                                o1.vy = (Rand.sinStep(12, angle) << 8);
                                o1.lifetime = 100;

                                System.arraycopy(vars, 0, o1.vars, 0, vars.length);
                                o1.vars[6] = o1.vars[0] = 0;
                            }
                        }


                        if (keys.pressed(4)) {
                            setAction(3);
                            resetOffsets();
                            timer = 0;
                        }


                    } else if (!searching) {
                        // Without a projectile kind, the shooter lunges at the player's centre
                        // once at step 8, then moves by stepMove. It returns to phase 3 only after
                        // more than 50 frames and keys.pressed(4).
                        getBox(2, Actor.box);
                        angle = Rand.angleTo(centerX - (Actor.box[0] << 8),
                                centerY - (Actor.box[1] << 8));
                        vx = (Rand.cosStep(8, angle) << 8);
                        vy = (Rand.sinStep(8, angle) << 8);
                        searching = true;

                    } else {
                        stepMove();
                        timer++;
                        if (timer > 50) {
                            if (keys.pressed(4)) {
                                setAction(3);
                                resetOffsets();
                                timer = 0;
                                searching = false;

                            }
                        }
                    }
                    break;

                case 6:
                    if (keys.pressed(4)) {
                        finish(false);
                    }
                    break;

                default:
                    break;
            }
            // Every phase ends with the same manual velocity and position step, so speeds set
            // above take effect this frame.
            vx += ax;
            vy += ay;
            x += vx;
            y += vy;
            return;
        }
    }

    /**
     * Runs a walker with kind 73. Its param ids differ from those in updateEnemy, even where the
     * fields are the same.
     */
    public final void updateWalker() {
        boolean animEnded;
        short fid;
        int roll;

        if (hasFlags(1074266112)) {
            clearFlags(1074266112);
            onEvent(0);
            setAction(0);
            resetStats();
            fid = readParam(16408);
            idleChanceB = readParam(16416);
            // idleChanceE is read from a different param here than in updateEnemy.
            idleChanceE = readParam(16410);
            auxValue = readParam(16411);
            fleeHealthChance = readParam(16415);
            retreatChance = readParam(16413);
            fleeHealthLimit = readParam(16414);
            runTime = readParam(16417);

            sightRange = readParam(16412);
            vars[0] = readParam(16406);

            setFlags(-2147483392);
            setFrame(fid);
            return;
        }
        // A hit with vars[0] at or below zero enters action 5 with event 4; any other hit enters
        // action 4 with event 5, which finishes the walker on keys.pressed(4).
        if (hasFlags(1074790400)) {
            if (vars[0] <= 0) {
                onEvent(4);
                setAction(5);
            } else {
                onEvent(5);
                setAction(4);
            }
            clearFlags(1074790400);
        }
        if (Camera.follow && !hasFlags(-2147483520)) {
            follow(Camera.focus);
        }
        // Sampled once per frame and shared by every case below, so each threshold in one frame is
        // compared with the same roll.
        animEnded = keys.pressed(4);
        roll = Rand.range(0, 100);


        switch (action) {
            case 0:
                if (animEnded) {
                    // The order sets priority: turning toward a visible player comes first, then
                    // action 3 when the roll is under idleChanceE and the player is beyond
                    // auxValue but within sightRange, then running when the roll is under
                    // idleChanceB. With idleChanceE 20 and idleChanceB 60, a roll of 45 starts the
                    // run. Otherwise a fresh roll against retreatChance decides between turning
                    // and restarting action 0.
                    if (inRange(sightRange, false)
                            && !faces(GameCanvas.player)) {
                        turnAround();
                        return;
                    } else if (roll < this.idleChanceE
                            && !inRange(auxValue, true)
                            && inRange(sightRange, true)) {
                        onEvent(6);
                        setAction(3);
                        return;
                    } else if (roll < idleChanceB) {
                        onEvent(1);
                        setAction(1);
                        return;
                    }
                    if (Rand.range(0, 100) < retreatChance) {
                        turnAround();
                    } else {
                        onEvent(0);
                        setAction(0);
                    }
                }
                break;

            case 1:
                // Counts raw frames. Leaving the ground turns the walker back into action 0 at
                // once.
                timer++;
                if (!grounded) {
                    turnAround();
                    onEvent(0);
                    setAction(0);
                    timer = 0;
                }
                // After runTime frames, a roll under retreatChance turns and walks, and a roll
                // under 50 walks without turning. A higher roll keeps running, and because timer
                // is not reset the test repeats every frame. With retreatChance 30, a roll of 40
                // walks on and a roll of 70 keeps running.
                if (timer > (this.runTime)) {
                    if (roll < retreatChance) {
                        turnAround();
                        onEvent(0);
                        setAction(0);
                        timer = 0;
                    } else if (roll < 50) {
                        onEvent(0);
                        setAction(0);
                        timer = 0;
                    }
                }
                break;

            case 4:
                if (keys.pressed(4)) {
                    finish(false);
                }
                break;

            case 5:
                if (animEnded) {
                    rollPending = true;
                    if (vars[0] <= 0) {
                        onEvent(4);
                        setAction(5);
                    } else if ((vars[0] <= this.fleeHealthLimit
                            && roll < this.fleeHealthChance)) {
                        turnAround();
                        onEvent(1);
                        setAction(1);
                    } else {
                        onEvent(0);
                        setAction(0);
                    }
                }
                break;

            case 6:
                if (vy > 0) {
                    onEvent(7);
                    setAction(6);
                }
                break;

            case 7:
                // Moves by stepMove only when the current frame ends, and goes back to action 0
                // once animDone is set.
                if (atFrameEnd()) {
                    stepMove();
                }
                if (animDone) {
                    onEvent(0);
                    setAction(0);
                }
                break;

            default:
                break;
        }

        if (!hasFlags(-2147483520)) {
            applyPhysics();
        }

    }

    private void updateBoss() {
        if (hasFlags(1074266112)) {
            // Setup copies param ids 16399 to 16421, skipping 16405, into params[0] to params[21],
            // and params[8] becomes the frame. Later phases use params[10] to params[21] as
            // chances, frame counts, ranges and the projectile kind.
            params[0] = readParam(16399);
            params[1] = readParam(16400);
            params[2] = readParam(16401);
            params[3] = readParam(16402);
            params[4] = readParam(16403);
            params[5] = readParam(16404);
            params[6] = readParam(16406);
            params[7] = readParam(16407);
            params[8] = readParam(16408);
            params[9] = readParam(16409);
            params[10] = readParam(16410);
            params[11] = readParam(16411);
            params[12] = readParam(16412);
            params[13] = readParam(16413);
            params[14] = readParam(16414);
            params[15] = readParam(16415);
            params[16] = readParam(16416);
            params[17] = readParam(16417);
            params[18] = readParam(16418);
            params[19] = readParam(16419);
            params[20] = readParam(16420);
            params[21] = readParam(16421);
            clearFlags(1074266112);
            onEvent(0);
            setAction(3);
            setFrame(params[8]);
            resetStats();
            return;
        } else {
            if (Camera.follow && !hasFlags(-2147483520)) {
                follow(Camera.focus);
            }
            if (hasFlags(1074790400)) {
                if (vars[0] <= 0) {
                    onEvent(4);
                    setAction(8);
                } else {
                    // A non-lethal hit picks its animation from ACTION_TABLE row 5 using
                    // offsets[0], so offsets[0] must stay within 0 to 4.
                    setAction(ACTION_TABLE[5][offsets[0]]);
                }
                clearFlags(1074790400);
            }
            // Phase 3 is the decision phase. Within params[19] it may enter phase 5 on a roll
            // under params[10]; otherwise, when chance(params[20], true) holds, it may enter phase
            // 6 on a roll under params[11]. Both need at least params[17] frames. Failing those, a
            // roll under params[12] after params[13] frames enters walking phase 4.
            if (phase == 3) {
                timer++;
                if (chance(params[18], false) && !faces(GameCanvas.player)) {
                    turnAround();
                }
                if (inRange(params[19], true)) {

                    if (Rand.range(0, 100) < params[10] && timer >= params[17]) {
                        setAction(5);
                        timer = 0;
                        return;
                    }
                } else if (chance(params[20], true)) {
                    if (Rand.range(0, 100) < params[11] && timer >= params[17]
                            && timer >= params[17]) {
                        setAction(6);
                        timer = 0;
                        return;
                    }
                }
                if (Rand.range(0, 100) < params[12] && timer >= params[13]) {
                    timer = 0;
                    setAction(4);
                    return;
                } else {
                    setAction(3);
                    return;
                }
            } else if (phase == 4) {
                timer++;
                // && binds tighter than ||, so shouldTurn alone turns the boss, while the
                // params[18] chance needs the player to be behind as well.
                if (shouldTurn() || chance(params[18], false) && !faces(GameCanvas.player)) {
                    turnAround();
                }
                if (keys.pressed(4)) {
                    // Walking returns to phase 3 only when keys.pressed(4) and at least params[16]
                    // frames have passed; physics runs on every walking frame.
                    if (timer >= params[16]) {
                        timer = 0;
                        setAction(3);
                    }
                }
                applyPhysics();
                return;
            } else if (phase == 5) {
                stepMove();
                if (keys.pressed(4)) {
                    setAction(3);
                    return;
                }
            } else if (phase == 6) {
                // Spawns kind params[21] at the first corner of box 2 when the frame ends. Zeroing
                // params[slotIndex] sends the projectile into its player-hitting branch. On map
                // 0x1b it is also aimed at the player's centre at step 15 and lives 100 frames.
                if (atFrameEnd()) {
                    getBox(2, Actor.box);
                    Actor o1;
                    if ((o1 = spawn(params[21], Actor.box[0] << 8,
                            Actor.box[1] << 8, facing() == -1)) != null) {
                        System.arraycopy(vars, 0, o1.vars, 0, vars.length);
                        o1.vars[6] = o1.vars[0] = 0;
                        o1.params[slotIndex] = 0;
                        o1.setAction(0);
                        if (mapId == 0x1b) {
                            int centerX;
                            int centerY;
                            int angle;

                            GameCanvas.player.getBox(1, Actor.box2);
                            centerX = (Actor.box2[0] + Actor.box2[2]) / 2 << 8;
                            centerY = (Actor.box2[1] + Actor.box2[3]) / 2 << 8;
                            angle = Rand.angleTo(centerX - (Actor.box[0] << 8), centerY - (Actor.box[1] << 8));
                            o1.vx = (Rand.cosStep(15, angle) << 8);
                            o1.vy = (Rand.sinStep(15, angle) << 8);
                            o1.lifetime = 100;

                            System.arraycopy(vars, 0, o1.vars, 0, vars.length);
                            o1.vars[6] = o1.vars[0] = 0;
                        }
                    }
                }
                if (keys.pressed(4)) {
                    timer = 0;
                    setAction(3);
                    return;
                }
            } else if (phase == 0 || phase == 1
                    || phase == 2) {
                if (keys.pressed(4)) {
                    setAction(3);
                    return;
                }
            } else if (phase == 8) {
                // Death mirrors the enemy's state 4: the offset is set against the facing
                // direction and the boss is snapped to the floor when each frame ends, then phase
                // 9 finishes the boss on the next update.
                if (atFrameEnd()) {
                    offsets[2] = -speedScale() * facing();
                    snapToFloor();
                }
                if (keys.pressed(4)) {
                    setAction(9);
                    setFlags(1075838976);
                    return;
                }
            } else if (phase == 9) {
                finish(false);
                return;
            }
        }
    }

    private void updateDiver() {
        short fid;

        Actor o;
        int centerX, centerY, targetX, targetY, angle;
        if (hasFlags(1074266112)) {
            clearFlags(1074266112);
            // Setup stores the frame in params[8] and loads params[10] to params[21], then picks a
            // random side, sets the offsets with chooseSide and starts the approach in phase 1.
            params[8] = fid = readParam(16408);
            vars[37] = readParam(16409);
            setFrame(fid);
            params[10] = readParam(16410);
            params[11] = readParam(16411);
            params[12] = readParam(16412);
            params[13] = readParam(16413);
            params[14] = readParam(16414);
            params[15] = readParam(16415);
            params[16] = readParam(16416);
            params[17] = readParam(16417);
            params[18] = readParam(16418);
            params[19] = readParam(16419);
            params[20] = readParam(16420);
            params[21] = readParam(16421);
            onEvent(0);
            side = Rand.range(0, 1);
            chooseSide();
            setAction(1);

            return;
        } else {
            // A non-lethal hit only raises event 5 and leaves the current phase running.
            if (hasFlags(1074790400)) {
                if (vars[0] <= 0) {
                    onEvent(4);
                    setAction(7);
                } else {
                    onEvent(5);
                }
                clearFlags(1074790400);
            }
            if (Camera.follow && !hasFlags(-2147483520)) {
                follow(Camera.focus);
            }
            timer++;
            // The diver turns to face the player on every frame, whatever its phase.
            if (!faces(GameCanvas.player)) {
                turnAround();
            }
            (o = GameCanvas.player).getBox(1, Actor.box);
            centerX = (Actor.box[0] + Actor.box[2]) / 2 << 8;
            centerY = (Actor.box[1] + Actor.box[3]) / 2 << 8;
            // targetY is measured from the player's center here, while updateShooter measures it
            // from the bottom of the player's box.
            targetX = centerX + (((x <= centerX) ? (-params[2]) : params[2]) << 8);
            targetY = centerY - (params[3] << 8);
            switch (phase) {
                case 0:
                    // After params[17] frames in phase 0 it picks a new random side and approaches
                    // again.
                    if (timer > params[17]) {
                        side = Rand.range(0, 1);
                        setAction(1);
                        chooseSide();
                        timer = 0;
                    }
                    break;

                case 1:
                    // In position when within params[2] pixels of the player's centre horizontally
                    // and when y is at least params[2] pixels less than centerY. With the player
                    // alive and 10 frames elapsed, side 0 enters phase 2 and side 1 phase 3, both
                    // from a standstill.
                    if (Math.abs(x - centerX) <= (params[2] << 8) && (y - centerY) <= (-params[2] << 8)) {
                        if (o.vars[0] > 0 && timer >= 10) {
                            if (side == 0) {
                                setAction(2);
                            } else {
                                setAction(3);
                            }
                            vy = 0;
                            vx = 0;
                            ay = 0;
                            ax = 0;
                        }
                    } else if (o.y > y && o.vy < 0) {
                        ax = 0;
                        vx = 0;
                        ay = 0;
                        vy = 0;
                        break;
                    } else {
                        // Heads for the target at step 12 on each frame it is out of position,
                        // unless the same freeze test as the shooter's holds.
                        angle = Rand.angleTo(targetX - x, targetY - y);
                        vx = (Rand.cosStep(12, angle) << 8);
                        vy = (Rand.sinStep(12, angle) << 8);
                    }
                    break;

                case 2:
                    if (keys.pressed(4)) {
                        setAction(4);
                        timer = 0;
                    }
                    break;

                case 3:
                    if (keys.pressed(4)) {
                        setAction(5);
                        timer = 0;
                    }
                    break;

                case 4:
                    // The dive uses both stepMove and physics, and ends after the animation
                    // finishes or after 12 frames.
                    stepMove();
                    applyPhysics();
                    if (animDone || timer > 12) {
                        setAction(0);
                    }
                    break;

                case 5:
                    // Spawns kind params[21] at the first corner of box 2, aimed at the player's
                    // centre at step 15, with lifetime 100 and a copy of vars whose vars[0] and
                    // vars[6] are zeroed.
                    if (atFrameEnd()) {
                        getBox(2, Actor.box);
                        Actor o1;
                        if ((o1 = spawn(params[21], Actor.box[0] << 8,
                                Actor.box[1] << 8, facing() == -1)) != null) {
                            o1.params[slotIndex] = 0;
                            o1.setAction(0);
                            o.getBox(1, Actor.box2);
                            angle = Rand.angleTo(centerX - (Actor.box[0] << 8),
                                    centerY - (Actor.box[1] << 8));

                            o1.vx = (Rand.cosStep(15, angle) << 8);
                            o1.vy = (Rand.sinStep(15, angle) << 8);
                            o1.lifetime = 100;

                            System.arraycopy(vars, 0, o1.vars, 0, vars.length);
                            o1.vars[6] = o1.vars[0] = 0;
                        }
                    }
                    if (keys.pressed(4)) {
                        side = Rand.range(0, 1);
                        chooseSide();
                        setAction(1);
                        timer = 0;
                    }
                    break;

                case 7:
                    // Death runs in two steps: phase 7 sets the flags and enters 8 on
                    // keys.pressed(4), and phase 8 finishes the diver on the next keys.pressed(4).
                    if (keys.pressed(4)) {
                        setFlags(1075838976);
                        setAction(8);
                    }
                    break;

                case 8:
                    if (keys.pressed(4)) {
                        finish(false);
                    }
                    break;
            }
            // Same manual integration as the shooter; velocities zeroed above keep the diver
            // still.
            vx += ax;
            vy += ay;
            x += vx;
            this.y += vy;
            return;
        }

    }

    /**
     * Side 1 puts the diver 85 pixels plus Rand.range(-5, 5) from the player's centre, and side 0
     * puts it 20 plus that jitter. params[3] is fixed at 150. updateDiver reads both when it
     * builds its target.
     */
    public final void chooseSide() {
        if (side == 1) {
            params[2] = 85 + Rand.range(-5, 5);
        } else {
            params[2] = 20 + Rand.range(-5, 5);
        }
        params[3] = 150;
    }

    /**
     * Runs the frog-type actor, kind 115. It idles, then teleports by teleportKind (1 to the side,
     * 2 above, 3 to a random point on screen) and reappears.
     */
    private void updateFrog() {
        short fid;

        // Setup loads chances, ranges and carryTime, and sets flags. It assigns no action, so the
        // frog starts in whatever phase it already has.
        if (hasFlags(1074266112)) {
            fid = readParam(16410);
            vars[37] = readParam(16411);
            setFrame(fid);
            strikeChanceA = readParam(16412);
            rangeA = readParam(16420);
            strikeChanceB = readParam(16413);
            rangeB = readParam(16421);
            idleChanceA = readParam(16414);

            idleChanceD = readParam(16415);

            rollChance = readParam(16416);

            carryTime = readParam(16418);

            sightRange = readParam(16419);

            clearFlags(1074266112);

            setFlags(-2147483646);

            onEvent(0);
            return;
        } else {
            if (hasFlags(1074790400)) {
                // A lethal hit enters phase 8; any other hit drops the frog to phase 0.
                if (vars[0] <= 0) {
                    onEvent(4);
                    setAction(8);
                } else {
                    setAction(0);
                }
                clearFlags(1074790400);
            }
            timer++;
            switch (phase) {
                case 0:
                case 1:
                case 2: {
                    // On keys.pressed(4) a roll above rollChance starts a teleport, otherwise the
                    // frog waits in phase 5. With rollChance 40, strikeChanceA 60 and
                    // strikeChanceB 80: a roll of 30 waits, 50 gives kind 1, 70 kind 2 and 90 kind
                    // 3.
                    int roll = Rand.range(0, 100);
                    if (keys.pressed(4)) {
                        if (rollChance < roll) {
                            if (roll < strikeChanceA) {
                                teleportKind = 1;
                                setAction(6);
                            } else if (roll < strikeChanceB) {
                                teleportKind = 2;
                                setAction(6);
                            } else {
                                teleportKind = 3;
                                setAction(6);
                            }
                            lock = 2;
                        } else {
                            setAction(5);
                        }
                        timer = 0;
                        return;
                    }
                    break;
                }

                case 3:

                case 4:

                    // lock is refreshed to 2 on every frame of phases 3, 4, 6 and 7, so it stays
                    // positive through the whole teleport sequence.
                    lock = 2;
                    if (!faces(GameCanvas.player)) {
                        turnAround();
                    }
                    stepMove();
                    if (keys.pressed(4)) {
                        setAction(5);

                        timer = 0;
                        teleportKind = 0;
                        return;
                    }
                    break;

                case 5:
                    if (!faces(GameCanvas.player)) {
                        turnAround();
                    }
                    // Unlike phases 0 to 2, kind 3 here also needs the roll under idleChanceA; a
                    // higher roll starts phase 5 again with the timer reset.
                    if (timer > carryTime) {
                        int roll;

                        if ((roll = Rand.range(0, 100)) < strikeChanceA) {
                            teleportKind = 1;
                            setAction(6);
                        } else if (roll < strikeChanceB) {
                            teleportKind = 2;
                            setAction(6);
                        } else if (roll < idleChanceA) {
                            teleportKind = 3;
                            setAction(6);
                        } else {
                            setAction(5);
                        }

                        timer = 0;
                        return;
                    }
                    break;

                case 6:
                    lock = 2;
                    if (keys.pressed(4)) {
                        // The frog is moved only when action 6 ends, then reappears in action 7.
                        moveByKind(teleportKind);
                        setAction(7);
                        timer = 0;
                        return;
                    }
                    break;

                case 7:
                    if (!faces(GameCanvas.player)) {
                        turnAround();
                    }
                    lock = 2;
                    if (keys.pressed(4)) {
                        // The teleport kind chooses the follow-up: kind 1 enters phase 3, kind 2
                        // phase 4, and kind 3 waits in phase 5 with a fresh timer.
                        switch (teleportKind) {
                            case 1:
                                setAction(3);
                                break;
                            case 2:
                                setAction(4);
                                break;
                            case 3:
                                setAction(5);
                                timer = 0;
                                break;
                        }
                        return;
                    }
                    break;

                case 8:
                    if (keys.pressed(4)) {
                        setFlags(1075838976);

                        setAction(9);
                        return;
                    }
                    break;

                case 9:
                    if (keys.pressed(4)) {
                        finish(false);
                    }
                    break;

            }
        }
    }

    private void moveByKind(short kind) {
        int centerX, centerY;

        (GameCanvas.player).getBox(1, Actor.box);
        // Positions are computed from the player's box 1 in fixed point. Kinds other than 1, 2 and
        // 3 leave the actor where it is.
        centerX = ((Actor.box[0] + Actor.box[2]) / 2) << 8;
        centerY = ((Actor.box[1] + Actor.box[3]) / 2) << 8;

        switch (kind) {
            case 1:
                // Kind 1 puts the actor's y at the bottom of the player's box, rangeA pixels to a
                // random side. When the camera follows and the right-side spot leaves box 1
                // outside Camera.view, it is mirrored to the left; the left-side spot is not
                // checked.
                if (Rand.range(0, 1) == 0) {
                    y = (Actor.box[3] << 8);
                    x = centerX + (rangeA << 8);
                    if (Camera.follow) {
                        getBox(1, Actor.box2);

                        if (!Rand.contains(Camera.view, Actor.box2)) {
                            x = centerX - (rangeA << 8);
                        }
                    }
                } else {
                    y = (Actor.box[3] << 8);
                    x = centerX - (rangeA << 8);
                }
                break;
            case 2:
                x = centerX;
                y = centerY - (rangeB << 8);

                break;
            case 3:
                // Kind 3 keeps a margin of 60 pixels from the left, right and top of the view and
                // 160 from the bottom.
                x = (Rand.range(Camera.view[0] + 60, Camera.view[2] - 60) << 8);
                y = (Rand.range(Camera.view[1] + 60, Camera.view[3] - 160) << 8);
                break;
        }
    }

    /**
     * Skipped while GameCanvas.checkSeedMatch0() holds. Otherwise the shooter's side offset
     * becomes 70 and its height offset 110, each plus Rand.range(-20, 20).
     */
    public final void resetOffsets() {
        Object o = null;
        if (GameCanvas.checkSeedMatch0()) {
            return;
        }
        params[2] = 70 + Rand.range(-20, 20);
        params[3] = 110 + Rand.range(-20, 20);
    }

    /**
     * For every other active actor with flag 32 set, push is added to vx before interactWith. When
     * interactWith returns true, resolveContact runs with push still applied; when it returns
     * false, push is taken back out of vx.
     */
    public final void checkNeighbors() {
        int k;
        Object o = null;
        if (GameCanvas.checkSeedMatch0()) {
            return;
        }
        for (k = GameCanvas.activeHead; k != -1; k = GameCanvas.nextActor[k]) {
            Actor other;
            if ((other = GameCanvas.actors[k]) != this) {
                if (other.testFlag(32)) {
                    if (push != 0) {
                        vx += push;
                    }
                    if (other != this && interactWith(other)) {
                        resolveContact();
                    } else {
                        if (push != 0) {
                            vx -= push;
                        }
                    }
                }
            }
        }

    }

    /**
     * Only class 109 is special. A grabbed actor whose box 1 no longer overlaps this actor's box 1
     * is released and the method returns false. An ungrabbed one is grabbed when grabTest with
     * mask 15 returns any of bits 0xc. Every other case returns true.
     */
    public final boolean interactWith(Actor other) {
        switch (ActorTypes.classIds[other.typeIndex]) {
            case 109:
                int mask;
                if (grabbed == other && grabbed != null) {
                    grabbed.getBox(1, Actor.box);
                    this.getBox(1, Actor.box2);
                    if (grabbed == other
                    && !Rand.overlap(Actor.box, Actor.box2)) {
                        grabMask = 0;
                        grabbed = null;
                        return false;
                    }
                } else if (((mask = grabTest(other, 15)) & 0xc) != 0) {
                    grabMask = mask;
                    grabbed = other;
                    return true;
                }
        }
        return true;
    }
}
