/*
 * Turns a data set's bar entries into a flat float array of rectangles, four floats per bar or
 * stack slice in left, top, right, bottom order. buildBuffer places each bar by group, sets its
 * width from barWidth and its height from the value, scales by phaseY, then resets the write
 * index. Setters and setPhases must run before buildBuffer.
 */
package chart.buffer;

import com.github.mikephil.charting.data.BarEntry;

public class BarBuffer extends BaseBuffer
{
    protected int dataSetCount;
    protected boolean stacked;
    protected float barWidth = 0f;
    protected int xOffset = 0;
    protected boolean inverted = false;
    protected float groupSpace;

    public BarBuffer(int size, float groupSpace, int dataSetCount, boolean stacked) {
        super(size);
        this.groupSpace = groupSpace;
        this.dataSetCount = dataSetCount;
        this.stacked = stacked;
    }

    /**
     * Appends one rectangle and moves index on by four; the buffer must be sized for every bar and
     * slice, or this throws ArrayIndexOutOfBoundsException.
     */
    protected void addBarCoords(float left, float top, float right, float bottom) {
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    public void buildBuffer(o1.a_2 dataSet)
    {
        final float phaseY = this.phaseY;

        final float barWidthHalf = barWidth / 2f;

        float left, right;

        // A float count lets a partial X phase build only the leading entries: with X() 5 and
        // phaseX 0.5 it is 2.5, so entries 0 to 2 are built.
        final float entryCount = (float)dataSet.X() * phaseX;

        final int groupSize = dataSetCount - 1;

        for (int i = 0; i < entryCount; i++)
        {
            final BarEntry e = (BarEntry) dataSet.o(i);

            // Each group takes dataSetCount slots plus a groupSpace gap. Example: dataSetCount 2,
            // groupSpace 0.8, xOffset 0 and e.c() 3 give 3 + 3 + 0 + 2.4 + 0.4 = 8.8.
            float x = e.c() + e.c() * groupSize + xOffset + groupSpace * e.c() + groupSpace / 2f;
            float y = e.a();

            final float[] vals = e.i();

            if (!stacked || vals == null)
            {
                // barWidth is taken out of a one-unit slot, so barWidth 0.2 spans x - 0.4 to x +
                // 0.4.
                left = x - 0.5f + barWidthHalf;
                right = x + 0.5f - barWidthHalf;

                float bottom, top;

                if (inverted)
                {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                }
                else
                {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // multiply the height of the rect with the phase
                if (top > 0)
                    top *= phaseY;
                else
                    bottom *= phaseY;

                addBarCoords(left, top, right, bottom);

            } else {
                // Positive slices stack up from 0 and negative ones from -e.g(). Example: vals {3,
                // -2, 4} with e.g() 2 give slices 0 to 3, -2 to 0 and 3 to 7.
                float posY = 0f;
                float negY = -e.g();

                // fill the stack
                for (int k = 0; k < vals.length; k++) {
                    float value = vals[k];
                    float start;
                    float end;

                    if (value >= 0f) {
                        start = posY;
                        end = posY + value;
                        posY = end;
                    } else {
                        start = negY;
                        end = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    left = x - 0.5f + barWidthHalf;
                    right = x + 0.5f - barWidthHalf;

                    float bottom, top;

                    if (inverted) {
                        bottom = start >= end ? start : end;
                        top = start <= end ? start : end;
                    } else {
                        top = start >= end ? start : end;
                        bottom = start <= end ? start : end;
                    }

                    // multiply the height of the rect with the phase
                    addBarCoords(left, top * phaseY, right, bottom * phaseY);
                }
            }
        }
        reset();
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
