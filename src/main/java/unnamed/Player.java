/*
 * Holds one player's score, lives and per-frame movement. Positions are in units of which 16 make
 * one tile, and KidGame.tileMap is indexed as column plus row shifted left by 8, so each row holds
 * 256 columns. update runs once per frame and covers the death fall, animation, gravity, floor and
 * ceiling collision, walls, tile swaps and hazard tiles. It shares tileMap, particles and several
 * flags with KidGame. reset must run before addScore or addBonus, because it allocates their digit
 * arrays.
 */
package unnamed;

public final class Player
{

    public final void reset() {
	scoreDigits = new int[5];
	for (int i = 5; --i >= 0;)  scoreDigits[i] = 0;
	deathTimer = 0;
	posX = -99;
	lives = 3;
	bonusDigits = new int[2];
	bonusDigits[0] = 0;
	bonusDigits[1] = 0;
	fireArmed = false;
	maxSpeed = 4;
    }
    public final void updateScore() {
	// Digit 0 is the most significant, so digits {0,1,2,3,4} give 1234.
	score = scoreDigits[4] + scoreDigits[3]*10 +  scoreDigits[2]*100 + scoreDigits[1] * 1000 + scoreDigits[0] * 10000;
    }
    public final void spawn(int x, int y) {
	// Takes tile coordinates. Example: x=3 and y=5 give posX 48 and posY 72, which is eight units
	// above the top of tile row 5.
	posX = x << 4;
	posY = (y << 4) - 8;
	// The tile column masked with 32 gives either 0 or 32. Column 3 gives 0, and column 40 gives
	// 32.
	KidGame.cullX = (posX >> 4 & 32);
	KidGame.scrollOffset = 0;
	fallSpeed = 0;
	moveSpeed = 0;
	facing = 1;
	skidding = false;
	wasHit = false;
	atExit = false;
	jumpTimer = 0;
	accel = 1;
	animFrame = 1;
	animDelay = 1;
	onGround = false;
	invulnerable = true;
	// Together with the invulnerable flag, this protects the player for 10 update calls after
	// spawning.
	blinkTimer = 10;
	attackTimer = 0;
	KidGame.needRedraw = true;
    }

    /**
     * The first call arms fire. A second call while armed trades the armed state for an extra life
     * and shows a kind-5 particle.
     */
    public final void powerUp()
    {
	if (fireArmed)
	{
	    lives++;
	    KidGame.particles.add(new Particle(posX, posY, 5));
	    fireArmed = false;
	    wasHit = true;
	    maxSpeed = 4;
	} else
	{
	    fireArmed = true;
	}
    }

    public final void addScore(int s0, int s1, int s2, int s3, int s4) {
	scoreDigits[4] += s4;
	scoreDigits[3] += s3;
	scoreDigits[2] += s2;
	scoreDigits[1] += s1;
	scoreDigits[0] += s0;
	// Carries run from the lowest digit upward, so adding 15 to digit 4 leaves 5 there and adds 1
	// to digit 3. A carry out of digit 0 holds the score at 99999.
	for (int i = 5; --i >= 0;)
	    for (; scoreDigits[i] > 9; )
	    {
		scoreDigits[i] -= 10;
		if (i > 0) scoreDigits[i - 1]++;
		else for (int j = 5; --j >= 0;) scoreDigits[j] = 9;
	    }

    }

    /**
     * Holds a two-digit counter. When the tens digit passes 9, the player gains a life and the
     * ones digit is cleared. Example: {9,5} plus (0,7) makes the ones 12, which becomes 2 and
     * carries, so the tens reach 10. That grants a life and leaves {0,0}.
     */
    public final void addBonus(int s0, int s1) {
	bonusDigits[1] += s1;
	bonusDigits[0] += s0;
	if (bonusDigits[1] > 9) {
	    bonusDigits[1] -= 10;
	    bonusDigits[0]++;
	}
	if (bonusDigits[0] > 9) {
	    lives++;
	    KidGame.particles.add(new Particle(posX, posY, 5));
	    for (; bonusDigits[0] > 9; )
		bonusDigits[0] -= 10;

	    bonusDigits[1] = 0;
	}
    }

    /**
     * Does nothing while the player is invulnerable or already dying. When fire is armed, losing
     * the armed state takes the place of losing a life. When the cheat is unlocked, only the blink
     * timer is set.
     */
    public final void onDeath() {
	if (!invulnerable && deathTimer <= 0)
	{
	    blinkTimer = 40;

	    if (!KidGame.cheatUnlocked)
	    {
		if (!fireArmed)
		{
		    KidGame.vibrate(500);
		    lives--;
		    deathTimer = 20;
		    // Bounces the player upward by setting fallSpeed to -4, unless the player is already
		    // rising.
		    if (fallSpeed >= 0)
		    {
			fallSpeed = -4;
			onGround = false;
		    }

		}
		else
		{
		    fireArmed = false;
		    wasHit = true;
		    maxSpeed = 4;
		    KidGame.loadKidSprite();
		}
	    }

	    // A longer timer of 64 runs the game-over fall, and the score is folded into one int for
	    // display.
	    if (lives == 0) {
		deathTimer = 64;
		updateScore();
	    }
	}
    }

    public final void update() {
	// Read before being cleared so standing on a platform affects only this one frame's animation
	// choice.
	boolean standing = (onGround || !onGround && onPlatform);
	onPlatform = false;
	if (deathTimer > 0) {
	    animFrame = 80;
	    deathTimer--;
	    // Gravity skips zero, so a fall speed of -1 becomes 1 and the death fall never stalls in
	    // mid-air. The fall stops once posY passes 146.
	    if (fallSpeed != 0) {
		posY += fallSpeed;
		fallSpeed++;
		if (fallSpeed == 0)
		    fallSpeed = 1;
		if (posY > 146)
		    fallSpeed = 0;
	    }
	    return;
	}
	int cellX = posX + 8 >> 4;
	int cellY = posY >> 4;
	// The bounds keep the looked-up row, cellY+1, between 0 and 7. Before moving, a tile under the
	// centre whose value mod 41 is 36 is rewritten to 35.
	if (cellY >= -1 && cellY < 7)
	{
	    int tile = KidGame.tileMap[cellX + ((cellY + 1) << 8)];
	    tile %= 41;
	    if (tile == 36)
	    {
		KidGame.tileMap[cellX + ((cellY + 1) << 8)] = 35;
	    }
	}
	int c0 = posX >> 4;
	int cx2 = c0;
	// The second column is checked once the player overlaps the next tile by more than 4 units.
	// Example: posX 37 gives 37%16=5, so columns 2 and 3 are checked.
	if (posX % 16 > 4)
	    cx2++;
	// Looks ahead by half the current fall speed.
	int footY = (posY + (fallSpeed >> 1)) >> 4;
	if (facing > 0)
	{
	    spriteOffset = 16;
	} else
	{
	    if (facing < 0)
		spriteOffset = 0;
	}
	// The run animation cycles through frames 16, 32 and 48, advancing every third frame. A skid
	// shows frame 64, standing still shows frame 0, and being airborne shows frame 80.
	if (moveSpeed != 0 && standing) {
	    if (skidding) {
		animFrame = 64;
	    }
	    else if (animDelay > 0)
		animDelay--;
	    else {
		animDelay = 2;
		if (animFrame < 48)
		    animFrame += 16;
		else animFrame = 16;
	    }
	}
	else if (moveSpeed == 0 && standing) {
	    animFrame = 0;
	}
	skidding = false;
	// Past column 252, the player runs right at up to 6 or 7 units per frame with no gravity or
	// damage.
	if (c0 > 252) {
	    if (moveSpeed < 6)
		moveSpeed += 2;
	    posX += moveSpeed;
	    fallSpeed = 0;
	    invulnerable = true;
	    return;
	}
	// Falling below row 6 costs a life unless resetTimer is set. Fire is disarmed before onDeath,
	// so onDeath takes a life instead of only disarming.
	if (footY > 6 && deathTimer == 0) {
	    if (KidGame.resetTimer > 0) {
		KidGame.resetTimer = 0;
		deathTimer = 20;
	    }
	    else {
		if (fireArmed) {
		    fireArmed = false;
		    wasHit = true;
		    maxSpeed = 4;
		    KidGame.loadKidSprite();
		}
		onDeath();
	    }
	    fallSpeed = -4;
	    return;
	}
	// While rising, a tile whose value mod 37 is above 18 stops the rise. Otherwise gravity builds
	// up to 12 inside the map and up to 8 above it.
	if (fallSpeed < 0) {
	    if (footY >= 0) {
		int td0 = KidGame.tileMap[c0 + (footY << 8)];
		int td2 = KidGame.tileMap[cx2 + (footY << 8)];
		td0 %= 37;
		td2 %= 37;
		if (td0 > 18 || td2 > 18) {
		    fallSpeed = 0;
		} else {
		    if (fallSpeed < 12)
			fallSpeed += accel;
		    onGround = false;
		}
	    }
	    else {
		if (fallSpeed < 8)
		    fallSpeed += accel;
		onGround = false;
	    }
	}
	else if (footY >= -1) {
	    int td0 = KidGame.tileMap[c0 + ((footY + 1) << 8)];
	    int td2 = KidGame.tileMap[cx2 + ((footY + 1) << 8)];
	    td0 %= 37;
	    td2 %= 37;
	    // Tile values mod 37 above 14 count as floor, so values 15 to 18 stop a fall but do not
	    // block a rise. The snap puts the feet on the tile top: footY 4 gives posY 64.
	    if (td0 > 14 || td2 > 14) {
		onGround = true;
		if (!standing)
		    animFrame = 80;
		fallSpeed = 0;
		accel = 1;
		jumpTimer = 0;
		posY = ((footY + 1) << 4) - 16;
	    }
	    else {
		onGround = false;
		if (fallSpeed < 8)
		    fallSpeed += accel;
	    }
	}
	else {
	    onGround = false;
	    if (fallSpeed < 8)
		fallSpeed += accel;
	}
	// Recomputed with the full fall speed for the wall checks below.
	footY = posY + fallSpeed >> 4;
	int cx1;
	if (moveSpeed < 0) {
	    int td;
	    facing = -1;
	    // A side tile mod 37 from 19 to 36 blocks the player only within the first 4 units of the
	    // current tile. posX > 16 keeps c0-1 at 0 or more.
	    if (posX > 16 && footY >= 0 && (td = KidGame.tileMap[c0 - 1 + (footY << 8)] % 37) > 18 && td < 37 && posX % 16 < 4)
		moveSpeed = 0;
	}
	if (moveSpeed > 0) {
	    int td;
	    facing = 1;
	    if (footY >= 0 && (td = KidGame.tileMap[c0 + 1 + (footY << 8)] % 37) > 18 && td < 37 && posX % 16 < 4)
		moveSpeed = 0;
	}
	posX += moveSpeed;
	posY += fallSpeed;
	if (!standing)
	    animFrame = 80;
	cx1 = posX + 8 >> 4;
	int cy1 = posY >> 4;
	if (cy1 >= -1 && cy1 < 7) {
	    // After moving, a tile under the new centre whose value mod 37 is 35 becomes 36.
	    int tile = KidGame.tileMap[cx1 + ((cy1 + 1) << 8)] % 37;
	    if (tile == 35)
		KidGame.tileMap[cx1 + ((cy1 + 1) << 8)] = 36;
	    if (cy1 >= 0) {
		tile = KidGame.tileMap[cx1 + (cy1 << 8)] % 37;
		// Tile values 11 to 14 at body height start a 25-frame timer.
		if (tile > 10 && tile < 15) {
		    attackTimer = 25;
		}
	    }
	}
	if (blinkTimer > 0) {
	    blinkTimer--;
	    invulnerable = true;
	}
	else {
	    invulnerable = false;
	}
	// Level 3 emits a kind-7 particle on every frame of the timer, and level 1 emits a kind-6
	// particle only on the last 15 frames.
	if (attackTimer > 0) {
	    attackTimer--;
	    switch (KidGame.currentLevel) {
		default: break;
		case 3: KidGame.particles.add(new Particle(posX, posY - 12, 7));  break;
		case 1: if (attackTimer < 15)
			KidGame.particles.add(new Particle(posX, posY - 12, 6));
	    }
	}
    }

    public int posX;
    public int posY;
    public int checkpointX;
    public int checkpointY;
    public byte fallSpeed;
    public byte accel;
    public byte moveSpeed;
    public byte maxSpeed;
    public boolean skidding;
    public boolean wasHit;
    public boolean fireArmed;
    public boolean atExit;
    public byte facing;
    public int animFrame;
    public byte animDelay;
    public int spriteOffset;
    public int jumpTimer;
    public boolean invulnerable;
    public int blinkTimer;
    public byte deathTimer;
    /**
     * Five decimal digits, each between 0 and 9 after every addScore.
     */
    public int[] scoreDigits;
    public int[] bonusDigits;
    public int score;
    public byte lives;
    public boolean onGround;
    public boolean onPlatform;
    public int attackTimer;
}
