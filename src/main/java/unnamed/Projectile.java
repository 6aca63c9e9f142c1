/*
 * A shot or blast that belongs to a group, moved one tick at a time by move and tested against a
 * target box by collides. Positions are in pixels; sheetX and sheetY pick the sprite sheet cell,
 * and hitW and hitH give the hit box. The byte type picks behaviour: 0 falls, 1 speeds up
 * sideways, 2 is a bomb that bursts after a countdown, 3 bounces along the floor and 4 rises then
 * falls. Both move and collides can set finished.
 */
package unnamed;

public final class Projectile {
    public int posX;
    public int posY;
    public int sheetX;
    public boolean visible;
    public byte type;
    public int dx;
    public int dy;
    public int sheetY;
    public int timer;
    public int hitW;
    public int hitH;
    /**
     * Bounce speed for type 3, which shrinks by 2 on each bounce.
     */
    public int limitY;
    /**
     * Only a collides call with the same group can hit; every shot Enemy spawns uses group 1.
     */
    public int group;
    public boolean finished;

    public Projectile(int group, byte type, int posX, int posY, int dx, int dy) {
        this.finished = false;
        this.type = type;
        this.group = group;
        this.dx = dx;
        this.dy = dy;
        this.sheetY = 0;
        this.hitW = 16;
        this.hitH = 16;
        this.posX = posX;
        this.posY = posY;
        // Shots heading right start 12 pixels further right.
        if (this.dx > 0) {
            this.posX += 12;
        }

        this.visible = true;
        switch (this.type) {
            case 0:
                this.posY += 4;
                this.sheetX = 0;
                this.sheetY = 0;
                this.hitW = 7;
                this.hitH = 9;
                break;
            case 1:
            case 2:
                this.posY -= 7;
                this.sheetX = 9;
                this.sheetY = 0;
                this.hitW = 7;
                this.hitH = 7;
                this.timer = 15;
                break;
            case 3:
                this.sheetX = 8;
                this.sheetY = 9;
                this.hitW = 8;
                this.hitH = 8;
                this.limitY = -7;
                this.timer = 3;
                break;
            case 4:
                this.sheetX = 16;
                this.hitW = 16;
                this.hitH = 16;
                // Type 4 always launches straight up at 8 pixels a tick, whatever dx and dy were
                // passed.
                this.dy = -8;
                this.dx = 0;
        }

    }



    public final void move(int viewLeft) {
        int tx;
        int ty;
        this.posX += this.dx;
        this.posY += this.dy;

        tx = this.posX >> 4;
        ty = this.posY >> 4;

        //Offscreen protection
        if (this.posY > 136 || this.posX < viewLeft || this.posX > viewLeft + 200) {
            this.finished = true;
            return;
        }

        switch (this.type) {
            case 0: // Falls
                if (this.dy < 10) {
                    ++this.dy;
                }

                return;
            case 1: // Speeds up horizontally
                // Type 1's speed grows by 1 each tick up to 12 in either direction; a dx of 0
                // stays 0.
                if (this.dx < 0 && this.dx > -12) {
                    --this.dx;
                }

                if (this.dx > 0 && this.dx < 12) {
                    ++this.dx;
                }

                return;
            case 2: // Blinks, then bursts into a larger hit area
                if (this.timer > 0) {
                    --this.timer;
                } else {
                    // When the fuse runs out, the box grows by 8 pixels on every side and finished
                    // is set. collides lets type 2 hit only once it is finished, so only the burst
                    // box can hit.
                    KidGame.particles.add(new Particle(this.posX, this.posY - 7, 4));
                    this.finished = true;
                    this.posX -= 8;
                    this.hitW += 16;
                    this.posY -= 8;
                    this.hitH += 16;
                }

                // During the last ten ticks of the fuse it is hidden on even timer values, so it
                // blinks.
                if (this.timer < 10 && this.timer % 2 == 0) {
                    this.visible = false;
                } else {
                    this.visible = true;
                }

                return;
            case 3: // Bounces along the floor
                // Type 3 adds dx a second time, so it moves 2 × dx pixels per tick. Every fourth
                // tick, dx decays by 1 toward ±1.
                this.posX += this.dx;
                if (this.timer > 0) {
                    --this.timer;
                } else {
                    if (this.dx < -1) {
                        ++this.dx;
                    } else if (this.dx > 1) {
                        --this.dx;
                    }

                    this.timer = 3;
                }

                if (this.dy < 8) {
                    ++this.dy;
                }

                // A tile below whose value mod 37 exceeds 18 counts as floor. Each landing snaps
                // the shot to the row's middle and bounces it at limitY, which runs -7, -5, -3,
                // -1, and the fourth landing, at -1, also bursts.
                if (ty > -1 && ty < 7 && this.dy > 0 && KidGame.tileMap[tx + (ty + 1 << 8)] % 37 > 18) {
                    this.dy = this.limitY;
                    this.posY = (ty << 4) + 8;
                    if (this.limitY < -2) {
                        this.limitY += 2;
                    } else {
                        KidGame.particles.add(new Particle(this.posX, this.posY - 7, 4)); // Burst on the last bounce
                        this.finished = true;
                    }
                }
                return;
            case 4: // Rises, then falls
                // Type 4 also adds dy twice per tick.
                this.posY += this.dy;
                if (this.dy < 12) {
                    ++this.dy;
                }

                if (this.posY > 136) {
                    this.finished = true;
                }
        }
    }

//target bounding box
    public final boolean collides(int targetX, int targetY, int targetW, int targetH, int group) {
        // Box edges are inclusive, so touching edges count, and any hit sets finished.
        if (this.group != group) {
            return false;
        } else if (this.type == 2 && !this.finished) {
            return false;
        } else {
            int r = this.posX + this.hitW;
            int b = this.posY + this.hitH;

            if (targetX <= r && targetX + targetW >= this.posX) {
                if (targetY <= b && targetY + targetH >= this.posY) {
                    // dy starts at -8 and each move adds 1 after moving, so type 4 cannot hit
                    // until two moves have slowed it to -6.
                    if (this.type == 4) { // type 4 does not hit while still rising fast
                        if (this.dy < -6) {
                            return false;
                        } else {
                            this.finished = true;
                            return true;
                        }
                    } else {
                        this.finished = true;
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
