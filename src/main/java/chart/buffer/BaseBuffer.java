package chart.buffer;

public abstract class BaseBuffer
{
    /**
     * The buffer containing all the values to animate
     */
    public final float[] buffer;

    /**
     * The phases for animation.
     */
    protected float phaseX = 1f, phaseY = 1f;

    /**
     * Entry range to fill. Both start at 0.
     */
    protected int fromIndex = 0, toIndex = 0;

    /**
     * Next free slot in buffer. Writers advance it, and reset() rewinds it to 0 so the array can
     * be filled again.
     */
    protected int index = 0;

    public BaseBuffer(int size) {
        buffer = new float[size];
    }

    /**
     * Resets the buffer index to 0 and makes the buffer reusable.
     */
    public void reset() {
        index = 0;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public int size() {
        return buffer.length;
    }
}
