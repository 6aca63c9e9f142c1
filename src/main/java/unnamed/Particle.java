/*
 * Holds one short-lived animated sprite. The constructor picks the start frame, frame step,
 * sprite-sheet row, height and initial delay from the kind. advance is called once per tick: it
 * counts the delay down, then steps the frame and resets the delay to 3. Kinds 2 and 5 are folded
 * into kind 1, which rises one unit per tick and is marked finished after its first step.
 */
package unnamed;

public final class Particle
{

    public Particle(int x, int y, int k) {
	posX = x;
	posY = y;
	height = 16;
	kind = k;
	frameDelay = 2;

	// Kinds without a case keep frame and step at zero and sheetY at zero, and they finish on
	// their first step.
	switch (kind) {
	    case 0: frame = 0;
	    frameStep = 1;
	    sheetY = 0;
	    break;

	    case 4: frame = 0;
	    sheetY = 16;
	    frameStep = 1;
	    break;

	    case 3: frame = 4;
	    frameStep = 1;
	    sheetY = 0;
	    break;

	    case 1: frame = 3;
	    frameDelay = 25;
	    height = 8;
	    frameStep = 0;
	    sheetY = 0;
	    break;

	    case 2: frame = 3;
	    frameDelay = 25;
	    height = 8;
	    frameStep = 8;
	    kind = 1;
	    sheetY = 0;
	    break;

	    case 5: frame = 4;
	    frameDelay = 25;
	    frameStep = 0;
	    kind = 1;
	    sheetY = 16;
	    break;

	    case 6: frame = 5;
	    sheetY = 16;
	    frameStep = 0;
	    frameDelay = 1;
	    break;

	    // Taking the frame from posX modulo 4 staggers the frames of neighbouring particles.
	    case 7: frame = (byte)(posX % 4);
	    frameStep = 0;
	    sheetY = 32;
	    frameDelay = 1;
	    break;

	    case 8: frame = 4;
	    sheetY = 32;
	    frameStep = 0;
	    frameDelay = 1;
	    // Kinds 8 and 9 are drawn two units lower than the given y.
	    posY += 2;
	    break;

	    case 9: frame = 5;
	    sheetY = 32;
	    frameStep = 0;
	    frameDelay = 1;
	    posY += 2;
	    break;
	}
	finished = false;
    }

    /**
     * Returns false only for kinds 0, 3 and 4, once the frame passes their last one; other kinds
     * only set finished. Example for kind 0: the delay of 2 runs out on call 3 (frame 1), then on
     * call 7 (frame 2), and call 11 reaches frame 3 and returns false.
     */
    public final boolean advance() {
	if (frameDelay > 0) {
	    frameDelay--;
	}
	else {
	    frameDelay = 3;
	    frame += frameStep;
	    switch (kind) {
		case 1:
		finished = true;
		break;

		case 0:
		if (frame > 2)
		{
		    finished = true;
		    return false;
		}
		break;
		case 3:
		if (frame > 7)
		{
		    finished = true;
		    return false;
		}
		break;
		case 4:
		if (frame > 3)
		{
		    finished = true;
		    return false;
		}
		break;
		default:
		finished = true;
		break;
	    }
	}
	if (kind == 1) posY--;
	return true;
    }

    public int posX;
    public int posY;
    public int kind;
    public byte frameDelay;
    public byte frameStep;
    public byte frame;
    public int height;
    public boolean finished;
    public int sheetY;
}
