package unnamed;

/**
 * An ordered list of game objects. Callers walk it from size - 1 down and may remove the current
 * index while walking.
 */
public final class ObjectList
{
    public int size;
    private Object[] objects = new Object[16];

    public final void add(Object object) {
	if (size == objects.length) {
	    // Doubles the capacity: 16, 32, 64 and so on.
	    Object[] grown = new Object[size << 1];
	    System.arraycopy(objects, 0, grown, 0, size);
	    objects = grown;
	}
	objects[size++] = object;
    }

    public final Object get(int index) {
	return objects[index];
    }

    public final void remove(int index) {
	// Shifts the later elements down one place and keeps their order, so a walk from size - 1
	// downward never skips an element it has not yet visited.
	System.arraycopy(objects, index + 1, objects, index, size - index - 1);
	// Clears the vacated slot so it holds no leftover reference.
	objects[--size] = null;
    }

    public final void clear() {
	while (size > 0)
	    objects[--size] = null;
    }
}
