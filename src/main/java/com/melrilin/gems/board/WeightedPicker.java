/*
 * Chooses integers by cumulative weight from a running total rather than a random draw: each pick
 * moves the total forward and maps it onto the thresholds. The inner Table builds those
 * thresholds, either as equal steps over a consecutive run of values or as given weights over
 * given values. Table keeps the total between calls, and dispose drops the table.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.utils.Disposable;

public class WeightedPicker implements Disposable {

    private Table table;

    /**
     * Equally weight each available value in sequence from offset to width
     */
    public WeightedPicker(float weight, int width, int offset) {
        table = new Table(weight, width, offset);

    }

    public WeightedPicker(int[] values, float[] weight, int offset) {
        table = new Table(values, weight, offset);

    }

    public Table getTable() {
        return table;
    }

    public class Table {
        private int[] values;
        private float[] weight;
        private float total;

        public Table(float weightEach, int width, int offset) {
            values = new int[width];
            weight = new float[width];
            // With weight 0.5, width 3 and offset 10, the values are 10, 11 and 12 and the
            // thresholds are 0.5, 1.0 and 1.5.
            for (int i = 0; i < width; ++i) {
                values[i] = offset + i;
                if (i == 0)
                    weight[i] = weightEach;
                else
                    weight[i] = weight[i - 1] + weightEach;
            }

        }

        public Table(int[] items, float[] weights, int offset) {
            // Extra entries in the longer array are ignored, and offset is added to each value.
            int length = Math.min(items.length, weights.length);
            values = new int[length];
            weight = new float[length];
            for (int i = 0; i < length; ++i) {
                values[i] = items[i] + offset;
                if (i == 0)
                    weight[i] = weights[i];
                else
                    weight[i] = weights[i] + weight[i - 1];
            }
        }

        /**
         * Adds step to the running total and returns the first value whose cumulative weight is
         * above it. With thresholds 1, 2, 3 a total of 2.5 returns the third value. Returns 0 when
         * there are fewer than two values.
         */
        public int pick(float step, boolean recurse) {
            int picked = 0;
            if (values.length > 1) {
                total += step;
                float maxw = weight[weight.length - 1];
                // With thresholds 1, 2, 3, a total of 2.5 and a step of 1, the total becomes 3.5.
                // Without recurse this returns the last value; with recurse, 3 is subtracted to
                // leave 0.5, which returns the first value.
                if (!recurse && total >= maxw) {
                    picked = values[values.length - 1];
                } else {
                    // The maxw > 0 check keeps this loop from running forever when the weights sum
                    // to zero.
                    while (total >= maxw && maxw > 0) {
                        total -= maxw;
                    }
                    int i = 0;
                    for (; i < values.length; ++i) {
                        if (total < weight[i]) {
                            picked = values[i];
                            break;
                        }
                    }
                }
            }
            return picked;
        }

        public void setTotal(float total) {
            this.total = total;
        }

        public boolean isExhausted() {
            // True only once the total is strictly past the last threshold; reaching it exactly
            // does not count.
            return this.total > this.weight[weight.length - 1];
        }

    }

    @Override
    public void dispose() {
        table = null;
    }

}
