/*
 * Models every enemy, moving platform and level object as one class whose behaviour is chosen by
 * the byte kind. The constructor sets kind-specific fields, and update reads them each tick.
 * Positions are in pixels with 16-pixel tiles. The shared KidGame.tileMap is read, and sometimes
 * written, as a grid 256 tiles wide indexed tx + (ty << 8). Each update moves the object, resolves
 * contact with the player, culls it once it is behind the camera, steps its animation and then
 * runs the per-kind logic, which may call fire to add shots to KidGame.projectiles. explode ends
 * an enemy, adding particles and awarding score through the player; kind can change at run time,
 * as kind 3 becomes kind 4 after three shots and returns after six bounces.
 */
package unnamed;

public final class Enemy {
    /**
     * Pixel position; update takes the tile under the object's centre from posX + 8 and posY + 8.
     */
    int posX;
    int posY;
    /**
     * homeX and floorY start as the start tile's column and row but are reused per kind: a pixel
     * floor for kinds 3, 4 and 5, a hop counter (homeX) for kind 5, the target marker tile for
     * kind 6, and pixel limits for kinds 10 and 12.
     */
    int homeX;
    int floorY;
    /**
     * Scan direction for kind 6's marker search: dirY steps through rows, and dirX moves one
     * column whenever the scan leaves the row range.
     */
    int dirX;
    int dirY;
    /**
     * frame ping-pongs between minFrame and maxFrame by frameStep; a frameStep of 0 holds it, and
     * kind logic may also set frame directly.
     */
    int frame;
    int frameStep;
    int minFrame;
    int maxFrame;
    /**
     * Used only by kind 7: it stays 0 until the player first lands, then counts ticks.
     */
    int state;
    /**
     * A status of 99 makes explode return at once, so such an object cannot be destroyed through
     * it.
     */
    int status;
    /**
     * Ticks left before velX and velY start moving the object; collision, animation and kind logic
     * still run meanwhile.
     */
    int delay;
    int velX;
    int velY;
    /**
     * Pixel height still shown; only kind 10 changes it.
     */
    int visibleHeight;
    /**
     * accel is the per-tick change of velY for kinds 2, 7 and 12; baseSpeed is kind 5's hop speed;
     * phase is a per-kind step counter.
     */
    int accel;
    int baseSpeed;
    int phase;
    boolean activated;
    boolean finished;
    boolean explodeOnDeath;
    /**
     * Set only by kinds 0 and 5: 0 when moving left, and 3 (kind 0) or 2 (kind 5) when moving
     * right.
     */
    int facing;
    /**
     * Ticks until the next shot; explode fires one final shot when it is exactly 99.
     */
    byte cooldown;
    byte frameTimer;
    byte kind;

    /**
     * Tile coordinates become pixels by shifting left four times, so tile (3, 5) gives (48, 80).
     * Code 99 gives kinds 0 and 2 status 99, and delay both postpones movement and, by its parity,
     * picks the first animation frame.
     */
    public Enemy(int startTileX, int startTileY, byte kind, int delay, int code, boolean explodeOnDeath) {
        this.finished = false;
        this.state = 0;
        this.kind = kind;
        this.posX = startTileX << 4;
        this.posY = startTileY << 4;
        this.visibleHeight = 16;
        this.homeX = this.posX >> 4;
        this.floorY = this.posY >> 4;
        this.dirX = -1;
        this.dirY = 1;
        this.frameTimer = 0;
        this.frameStep = 1;
        this.cooldown = 0;
        this.explodeOnDeath = explodeOnDeath;
        this.delay = delay;

        switch (this.kind) {
            case 0:
                if (code == 99) {
                    this.status = 99;
                } else {
                    this.status = 5;
                }

                this.minFrame = 0;
                // An odd delay starts one frame later, so neighbours spawned with consecutive
                // delays animate out of step.
                this.frame = this.minFrame + delay % 2;
                this.maxFrame = 2;
                this.velX = -2;
                break;
            case 1:
                this.minFrame = 6;
                this.frame = this.minFrame + delay % 2;
                // Kind 1 starts with its animation held for six ticks and its first volley ten
                // ticks away.
                this.frameTimer = 6;
                this.maxFrame = 7;
                this.cooldown = 10;
                this.phase = 0;
                break;
            case 2:
                if (code == 99) {
                    this.status = 99;
                } else {
                    this.status = 3;
                }

                this.velX = -2;
                this.accel = 1;
                this.minFrame = 13;
                this.frame = this.minFrame + delay % 2;
                this.maxFrame = 15;
                break;
            case 3:
                this.minFrame = 20;
                this.frame = this.minFrame;
                this.frameStep = 0;
                this.maxFrame = this.minFrame;
                // floorY becomes a pixel y here; kind 3 keeps it for the bounces it makes after it
                // turns into kind 4.
                this.floorY = this.posY;
                this.phase = 0;
                break;
            case 4:
            default:
                break;
            case 5:
                this.minFrame = 9;
                this.maxFrame = this.minFrame;
                this.frameStep = 0;
                this.frame = this.minFrame;
                // velX has not been set yet at this point, so accel starts at 0.
                this.accel = this.velX;
                this.floorY = this.posY;
                this.velX = -2;
                this.baseSpeed = -2;
                this.phase = 0;
                // homeX becomes a countdown of hops before the hop direction flips.
                this.homeX = 2;
                break;
            case 6:
                this.minFrame = 17;
                this.maxFrame = this.minFrame;
                this.frame = this.minFrame;
                this.frameStep = 0;
                break;
            case 7:
                this.minFrame = 16;
                this.maxFrame = this.minFrame;
                this.frame = this.minFrame;
                this.frameStep = 0;
                this.accel = 0;
                break;
            case 8:
                // Kind 8 is moved half a tile right and placed 200 pixels above the screen,
                // falling at 4 pixels a tick after a 20-tick delay; floorY still holds its start
                // row for the warning particles.
                this.posX += 8;
                this.minFrame = 20;
                this.maxFrame = this.minFrame;
                this.frame = this.minFrame;
                this.frameStep = 0;
                this.delay = 20;
                this.velY = 4;
                this.posY = -200;
                break;
            case 9:
                break;
            case 10:
                this.delay = 40;
                this.minFrame = 18;
                this.maxFrame = this.minFrame + 1;
                this.frame = this.minFrame;
                this.frameStep = 1;
                this.accel = 0;
                this.floorY = this.posY;
                // Kind 10 bobs one pixel a tick between floorY, its start y, and homeX, 32 pixels
                // lower, and it sinks first.
                this.homeX = this.posY + 32;
                this.velY = 1;
                break;
            case 11:
                break;
            case 12:
                this.delay = 10;
                this.frame = 22;
                this.frameStep = 0;
                // The upper limit is 16 pixels below the start, but the object begins at y 132.
                // With accel 0, the first update sees posY above 128 and sets accel to -1, so it
                // rises first.
                this.floorY = this.posY + 16;
                this.posY = 132;
                break;
            case 13:
                this.activated = true;
        }

    }
 // end creature constructor

//Perform enemy firing
    public final void fire(int shotX, int shotY, int extra) {
        // Spawns a group 1 projectile whose type depends on kind, at pixel (shotX, shotY); extra
        // is the horizontal speed for kinds 1 and 3. Kinds without a case here add nothing.
        switch (this.kind) {
            case 1:
                KidGame.projectiles.add(new Projectile(1, (byte)1, shotX, shotY, extra, 0));
                break;
            case 2:
                KidGame.projectiles.add(new Projectile(1, (byte)0, shotX, shotY, 0, 1));
                break;
            case 3:
                // Kind 3 lobs a bouncing shot at twice extra. phase counts the shots, and the
                // third one (phase 1, 2, 3) turns the object into the bouncing kind 4.
                KidGame.projectiles.add(new Projectile(1, (byte)3, shotX, shotY, extra << 1, -3));
                ++this.phase;
                if (this.phase > 2) {
                    this.kind = 4;
                    this.phase = 0;
                }
                break;
            case 5:
                // Kind 5 drops a timed bomb (projectile type 2).
                KidGame.projectiles.add(new Projectile(1, (byte)2, shotX, shotY, 0, 1));
        }

    }

// Destroy enemy
    public final void explode() {
        if (this.status == 99) {
        //do nothing
        } else {
            // Moving frame past maxFrame and setting finished together end the object.
            this.frame = this.maxFrame + 1;
            this.finished = true;

            if (this.cooldown == 99) {
                // (posY >> 4 << 4) + 16 is the top of the next tile row; for example, posY 37
                // gives 32 + 16 = 48.
                this.fire(this.posX + 4, (this.posY >> 4 << 4) + 16, 0);
            }
            if (this.explodeOnDeath) {
                // Setting status 99 makes any later explode call return at once, so the blast
                // projectile is added only once.
                this.status = 99;
                KidGame.projectiles.add(new Projectile(1, (byte)4, this.posX, this.posY, 0, 0));
            }

            // Kind 2 gets particle 2 and score argument 2; every other kind gets 1.
            if (this.kind == 2) {
                KidGame.particles.add(new Particle(this.posX, this.posY, 2));
                KidGame.player.addScore(0, 0, 2, 0, 0);
            } else {
                KidGame.particles.add(new Particle(this.posX, this.posY, 1));
                KidGame.player.addScore(0, 0, 1, 0, 0);
            }

            KidGame.particles.add(new Particle(this.posX, this.posY, 3));
        }

    }

    /**
     * Advances the object one tick and reports whether to keep it. It returns false only when a
     * kind 11 checkpoint or a kind 9 pickup is taken, or when a non-exempt object drops more than
     * three tiles behind camX. Every other path returns true, including paths that set finished.
     */
    public final boolean update(Player player) {
        int tx;
        int ty;
        if (this.delay > 0) {
            --this.delay;
        } else {
            this.posX += this.velX;
            this.posY += this.velY;
        }

        // The tile under the object's centre; + binds before >>, so posX 40 gives 48 >> 4 = 3.
        tx = this.posX + 8 >> 4;
        ty = this.posY + 8 >> 4;

        //Handle player collisions
        if (player.deathTimer == 0) {
            if (this.kind == 6) {
                // Kind 6 carries the player when the player's y is 12 to 20 pixels above its top
                // and the player is not rising. The player is then snapped 16 pixels up and moved
                // by the platform's velX.
                if (player.posX <= this.posX + 20 && player.posX + 12 >= this.posX && player.posY >= this.posY - 20 && player.posY <= this.posY - 12 && player.fallSpeed >= 0) {
                    player.posY = this.posY - 16;
                    player.posX += this.velX;
                    player.fallSpeed = 0;
                    player.onGround = true;
                    player.onPlatform = true;
                }
            } else if (this.kind == 7) {
                // Kind 7 holds the player only while its state is below 13; the first landing
                // starts its state counter.
                if (this.state < 13 && player.posX <= this.posX + 13 && player.posX + 13 >= this.posX && player.posY >= this.posY - 20 && player.posY <= this.posY - 12 && player.fallSpeed >= 0) {
                    player.posY = this.posY - 16;
                    player.fallSpeed = 0;
                    player.onGround = true;
                    player.onPlatform = true;
                    if (this.state == 0) {
                        this.state = 1;
                    }
                }
            } else if (this.kind == 11) {
                // Kind 11 stores its centre tile as the checkpoint only while down is held, starts
                // KidGame.resetTimer at 100 and removes itself.
                if (player.posX <= this.posX + 32 && player.posX + 32 >= this.posX && player.posY <= this.posY + 14 && player.posY + 12 >= this.posY && KidGame.DOWN_PRESSED) {
                    player.checkpointX = tx;
                    player.checkpointY = ty;
                    KidGame.resetTimer = 100;
                    this.finished = true;
                    return false;
                }
            } else if (this.kind == 13) {
                if (player.posX <= this.posX + 32 && player.posX + 32 >= this.posX && player.posY <= this.posY + 14 && player.posY + 12 >= this.posY) {
                    // Kind 13 only flags that the player is at the exit; this branch does not
                    // remove it.
                    player.atExit = true;
                }
            } else if (player.posX <= this.posX + 14 && player.posX + 14 >= this.posX && player.posY <= this.posY + 14 && player.posY + 12 >= this.posY) {
                // Default object hit
                if (this.kind == 9) {
                    // Kind 9 is a pickup: it awards score and bonus and clears its own tile in
                    // tileMap before removing itself.
                    player.addScore(0, 0, 0, 2, 5);
                    player.addBonus(0, 1);
                    KidGame.tileMap[(this.posX >> 4) + (this.posY >> 4 << 8)] = 0; // Remove its tile
                    this.finished = true;
                    return false;
                }

                if (player.fireArmed && player.fallSpeed <= 0) {
                    // Touching it while fire is armed destroys it; falling onto it stomps it below
                    this.explode();
                }

                // Falling onto the object explodes it and bounces the player up at -6; touching it
                // any other way kills the player.
                if (player.fallSpeed > 0) {
                    // Jump on head
                    this.explode();
                    player.fallSpeed = -6;
                } else {
                    player.onDeath();
                }
            }
        }

        // Objects more than three tiles left of camX are dropped, except kinds 6 and 9; with camX
        // 20, tx 16 is dropped and tx 17 is kept.
        if (tx < KidGame.camX - 3 && this.kind != 6 && this.kind != 9) {
            this.finished = true;
            return false;
        } else {
            // Kinds 9, 11 and 13 neither animate nor run kind logic.
            if (this.kind != 9) {
                if (this.kind != 11) {
                    if (this.kind != 13) {
                        // Handle animation loop
                        if (this.frameTimer > 0) {
                            // The frame moves once every four ticks as frameTimer counts 3, 2, 1,
                            // 0. With minFrame 0 and maxFrame 2 it runs 0, 1, 2, 1, 0, 1 and so
                            // on.
                            --this.frameTimer;
                        } else {
                            this.frameTimer = 3;
                            this.frame += this.frameStep;
                            if (this.frame >= this.maxFrame) {
                                this.frameStep = -this.frameStep;
                                this.frame = this.maxFrame;
                            } else if (this.frame == this.minFrame) {
                                this.frameStep = -this.frameStep;
                            }
                        }

                        int tile = 0;
                        // Outside the 256 map columns, the kind logic is skipped, which keeps
                        // tileMap reads in range.
                        if (tx < 0 || tx >= 256) {
                            this.activated = true;
                            return true;
                        }

                        switch (this.kind) {
                            case 0: // Walks, turning at walls, ledges and marker tiles
                                // A walker reverses on a solid tile ahead (16 to 40), on a missing
                                // floor ahead (the tile below-ahead is under 15), at the map
                                // border, or on marker 44 when going left and marker 42 when going
                                // right.
                                if (this.velX < 0) {
                                    if (tx == 0) {
                                        // Turn at left border
                                        this.velX = -this.velX;
                                    } else {
                                        tile = KidGame.tileMap[tx - 1 + (ty << 8)];
                                        if (tile > 15 && tile < 41) {
                                            this.velX = -this.velX;
                                        } else if (KidGame.tileMap[tx - 1 + (ty + 1 << 8)] < 15) {
                                            this.velX = -this.velX;
                                        } else if (tile == 44) {
                                            this.velX = -this.velX;
                                        }
                                    }

                                    // facing changes only when the walk has just reversed: 3 for
                                    // right, 0 for left.
                                    if (this.velX > 0) {
                                        this.facing = 3;
                                    }
                                } else if (this.velX > 0) {
                                    if (tx > 254) {
                                        this.velX = -this.velX;
                                    } else {
                                        tile = KidGame.tileMap[tx + 1 + (ty << 8)];
                                        if (tile > 15 && tile < 41) {
                                            this.velX = -this.velX;
                                        } else if (KidGame.tileMap[tx + 1 + (ty + 1 << 8)] < 15) {
                                            this.velX = -this.velX;
                                        } else if (tile == 42) {
                                            this.velX = -this.velX;
                                        }
                                    }

                                    if (this.velX < 0) {
                                        this.facing = 0;
                                    }
                                }
                                break;
                            case 1: // Fires in bursts
                                // Kind 1 fires volleys. In phases 1 to 3 it holds frame 8 and
                                // fires one shot at dx -2 every 13 ticks. Phase 4 then rests for
                                // 32 ticks on the idle animation before the next volley.
                                if (this.cooldown > 0) {
                                    --this.cooldown;
                                } else {
                                    ++this.phase;
                                    if (this.phase > 3) {
                                        this.cooldown = 32;
                                        this.frame = 6;
                                        this.maxFrame = 7;
                                        this.frameStep = 1;
                                        this.phase = 0;
                                    } else {
                                        this.frame = 8;
                                        this.maxFrame = 8;
                                        this.frameStep = 0;
                                        // The shot starts 11 pixels down; Projectile type 1 lifts
                                        // it by 7 and speeds it up.
                                        this.fire(this.posX, this.posY + 11, -2);
                                        this.cooldown = 12;
                                    }
                                }
                                break;
                            case 2: // Bobs up and down while firing
                                if (this.cooldown > 0) {
                                    --this.cooldown;
                                } else {
                                    this.fire(this.posX + 4, this.posY, 0);
                                    this.cooldown = 24;
                                }

                                // velY swings between -2 and 2. With accel 1 it runs 0, 1, 2, then
                                // accel flips and it runs 1, 0, -1, -2.
                                this.velY += this.accel;
                                if (this.velY >= 2 || this.velY <= -2) {
                                    this.accel = -this.accel;
                                }
                                break;
                            case 3: // Fires toward the player's side
                                if (this.cooldown > 0) {
                                    --this.cooldown;
                                }

                                // Kind 3 aims at whichever side of its centre the player is on and
                                // fires every 16 ticks. The cooldown is decremented before the
                                // test, so a shot fires on the same tick the cooldown reaches 0.
                                if (player.posX < this.posX + 8) {
                                    this.frame = 20;
                                    if (this.cooldown == 0) {
                                        this.fire(this.posX + 4, this.posY, -1);
                                        this.cooldown = 16;
                                    }
                                } else {
                                    this.frame = 22;
                                    if (this.cooldown == 0) {
                                        this.fire(this.posX + 4, this.posY, 1);
                                        this.cooldown = 16;
                                    }
                                }
                                break;
                            case 4: // Bounces on the floor, then goes back to kind 3
                                // Gravity adds 1 per tick up to 4. Dropping below floorY snaps the
                                // object back and bounces it at -4, and the sixth bounce (phase 6)
                                // turns it back into kind 3 at rest.
                                if (this.velY < 4) {
                                    ++this.velY;
                                }

                                if (this.posY > this.floorY) {
                                    this.posY = this.floorY;
                                    this.velY = -4;
                                    ++this.phase;
                                    if (this.phase > 5) {
                                        this.kind = 3;
                                        this.phase = 0;
                                        this.velY = 0;
                                    }
                                }

                                this.frame = 21;
                                break;
                            default:
                                break;
                            case 5:
                                // Kind 5 alternates falling and resting. In phase 0 it falls until
                                // floorY, and landing stops it with a 10-tick rest. When the rest
                                // runs out it hops at velY -6 and baseSpeed and drops a bomb.
                                if (this.phase == 0) {
                                    this.frame = 10;
                                    if (this.velY < 4) {
                                        ++this.velY;
                                    }

                                    if (this.posY > this.floorY) {
                                        this.posY = this.floorY;
                                        this.velY = 0;
                                        this.velX = 0;
                                        this.phase = 10;
                                    }
                                } else {
                                    this.frame = 9;
                                    if (this.phase > 0) {
                                        --this.phase;
                                    }

                                    // homeX counts hops: from 2 it decrements on two hops and
                                    // resets on the third, which also reverses baseSpeed, so every
                                    // third hop changes direction.
                                    if (this.phase == 0) {
                                        if (this.homeX > 0) {
                                            --this.homeX;
                                        } else {
                                            this.homeX = 2;
                                            this.baseSpeed = -this.baseSpeed;
                                            if (this.baseSpeed > 0) {
                                                this.facing = 2;
                                            } else if (this.baseSpeed < 0) {
                                                this.facing = 0;
                                            }
                                        }

                                        this.velX = this.baseSpeed;
                                        this.velY = -6;
                                        this.fire(this.posX + 4, this.posY, 0);
                                    }
                                }
                                break;
                            case 6: // Follow the path of marker tiles
                                boolean searching;

                                // Moves 2 pixels per tick on each axis toward the target tile
                                // (homeX, floorY), stopping on an axis once its centre tile
                                // matches.
                                if (this.homeX > tx) {
                                    this.velX = 2;
                                } else if (this.homeX < tx) {
                                    this.velX = -2;
                                } else {
                                    this.velX = 0;
                                }

                                if (this.floorY > ty) {
                                    this.velY = 2;
                                } else if (this.floorY < ty) {
                                    this.velY = -2;
                                } else {
                                    this.velY = 0;
                                }

                                // Once the current target is reached, scan for the next marker
                                searching = false;
                                if (tx == this.homeX && ty == this.floorY) {
                                    searching = true;
                                }

                                // The scan steps ty by dirY through rows 0 to 7; leaving that
                                // range reverses dirY and moves one column by dirX. The first tile
                                // from 42 to 45 becomes the new target, and these markers set the
                                // scan direction: 45 down, 44 right, 43 up, 42 left.
                                while (searching) {
                                    ty += this.dirY;

                                    if (ty > 7 || ty < 0) {
                                        this.dirY = -this.dirY;
                                        ty += this.dirY;
                                        tx += this.dirX;
                                    }

                                    if (KidGame.tileMap[tx + (ty << 8)] > 41 && KidGame.tileMap[tx + (ty << 8)] < 46) {
                                        this.homeX = tx;
                                        this.floorY = ty;
                                        searching = false;
                                    }

                                    // Reaching column 0, or passing homeX + 16, also ends the scan
                                    // and leaves a target column outside the map.
                                    if (tx == 0) {
                                        this.homeX = -100;
                                        searching = false;
                                    }

                                    if (tx > this.homeX + 16) {
                                        this.homeX = 256;
                                        searching = false;
                                    }

                                    tile = tx + (ty << 8);
                                    if (KidGame.tileMap[tile] == 45) {
                                        this.dirY = 1;
                                    }

                                    if (KidGame.tileMap[tile] == 44) {
                                        this.dirX = 1;
                                    }

                                    if (KidGame.tileMap[tile] == 43) {
                                        this.dirY = -1;
                                    }

                                    if (KidGame.tileMap[tile] == 42) {
                                        this.dirX = -1;
                                    }
                                }
                                break;
                            case 7: // Falls away some time after being stood on
                                // Kind 7 counts ticks from the first landing. From tick 6 it
                                // falls, with accel growing by 1 whenever frameTimer has just been
                                // reset to 3, and it is removed once below y 136.
                                if (this.state != 0) {
                                    ++this.state;
                                }
                                if (this.state >= 6) {
                                    if (this.frameTimer == 3) {
                                        ++this.accel;
                                    }
                                    if (this.velY < 12) {
                                        this.velY += this.accel;
                                    }
                                    if (this.posY > 136) {
                                        this.finished = true;
                                    }
                                }
                                break;
                            case 8: // Falls from the top
                                // Kind 8 accelerates to 14 pixels a tick. While it is inside rows
                                // 0 to 7, it clears any tile above 15 in the column left of its
                                // centre tile.
                                if (this.velY < 14) {
                                    ++this.velY;
                                }

                                // Clear solid tiles in the way
                                if (ty >= 0 && ty < 8) {
                                    tile = KidGame.tileMap[tx - 1 + (ty << 8)];
                                    if (tile > 15) {
                                        KidGame.tileMap[tx - 1 + (ty << 8)] = 0;
                                    }
                                }

                                // Above the screen it shows particle 8; otherwise, while it is
                                // still above its start row, it shows particle 9; both sit at the
                                // start row's pixel y.
                                if (ty < 0) {
                                    KidGame.particles.add(new Particle(this.posX, this.floorY << 4, 8));
                                } else if (ty < this.floorY) {
                                    KidGame.particles.add(new Particle(this.posX, this.floorY << 4, 9));
                                }

                                if (this.posY > 136) {
                                    this.finished = true;
                                }
                                break;
                            case 9:
                            case 11:
                            case 13:
                                break;
                            case 10:
                                // These equality tests work because the object moves exactly one
                                // pixel a tick, so posY lands exactly on floorY and on homeX.
                                if (this.posY == this.floorY) {
                                    this.velY = 1;
                                } else if (this.posY == this.homeX) {
                                    this.velY = -1;
                                }

                                // The visible height shrinks as it sinks below where it started
                                this.visibleHeight = 16 - (this.posY - this.floorY);
                                if (this.visibleHeight < 0) {
                                    this.visibleHeight = 0;
                                }
                                break;
                            case 12: // Moves up and down between limits
                                // velY is clamped to -6..6. While rising (accel -1), accel
                                // switches to 1 once the next step would reach floorY, so the
                                // object slows and turns back. While falling, accel switches to -1
                                // once posY passes 128.
                                this.velY += this.accel;

                                if (this.velY < -6) {
                                    this.velY = -6;
                                } else if (this.velY > 6) {
                                    this.velY = 6;
                                }

                                if (this.accel < 0) {
                                    if (this.posY + this.velY <= this.floorY) {
                                        this.accel = 1;
                                    }

                                    this.frame = 21;
                                } else {
                                    if (this.posY > 128) {
                                        this.accel = -1;
                                    }

                                    this.frame = 22;
                                }
                        }

                        // Only objects that get through their kind logic, or reach the map edge,
                        // are marked activated.
                        this.activated = true;
                        return true;
                    }
                }
            }
        }

        return true;
    }
}
