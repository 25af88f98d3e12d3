/*
 * Builds the same rectangles as BarBuffer with the axes swapped: the group position fills top and
 * bottom and the value fills left and right. Coordinates are still written as left, top, right,
 * bottom, and the write index is reset once all entries are done.
 */
package chart.buffer;

import com.github.mikephil.charting.data.BarEntry;

public class HorizontalBarBuffer extends BarBuffer
{
    public HorizontalBarBuffer(int size, float groupSpace, int dataSetCount, boolean containsStacks) {
        super(size, groupSpace, dataSetCount, containsStacks);
    }

    @Override
    public void buildBuffer(o1.a_2 dataSet)
    {
        final float phaseY = this.phaseY;

        final float barWidthHalf = barWidth / 2f;

        float top, bottom;

        final float entryCount = (float)dataSet.X() * phaseX;

        final int groupSize = dataSetCount - 1;

        for (int i = 0; i < entryCount; i++)
        {
            final BarEntry e = (BarEntry) dataSet.o(i);

            float x = e.c() + e.c() * groupSize + xOffset + groupSpace * e.c() + groupSpace / 2f;
            float y = e.a();

            final float[] vals = e.i();

            if (!stacked || vals == null)
            {
                // Here top is the larger coordinate: barWidth 0.2 gives top x + 0.4 and bottom x -
                // 0.4.
                top = x + 0.5f - barWidthHalf;
                bottom = x - 0.5f + barWidthHalf;

                float left, right;

                // Inverted puts a positive value on the left edge. Only the edge away from zero is
                // scaled by phaseY, and for y = 0 both edges are 0.
                if (inverted)
                {
                    left = y >= 0 ? y : 0;
                    right = y <= 0 ? y : 0;
                }
                else
                {
                    right = y >= 0 ? y : 0;
                    left = y <= 0 ? y : 0;
                }

                // multiply the height of the rect with the phase
                if (right > 0)
                    right *= phaseY;
                else
                    left *= phaseY;

                addBarCoords(left, top, right, bottom);

            } else {
                float posY = 0f;
                // Slices stack as in BarBuffer, but phaseY scales both left and right of every
                // slice, so a slice starting at 3 also moves toward 0 during the animation.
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

                    top = x + 0.5f - barWidthHalf;
                    bottom = x - 0.5f + barWidthHalf;

                    float left, right;

                    if (inverted) {
                        left = start >= end ? start : end;
                        right = start <= end ? start : end;
                    } else {
                        right = start >= end ? start : end;
                        left = start <= end ? start : end;
                    }

                    // multiply the height of the rect with the phase
                    addBarCoords(left * phaseY, top, right * phaseY, bottom);
                }
            }
        }

        reset();
    }
}
