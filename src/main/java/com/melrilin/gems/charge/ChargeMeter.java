/*
 * Tracks a charge level that add caps at a maximum, and reports whether the level is full or below
 * 60 percent of that maximum.
 */
package com.melrilin.gems.charge;

public class ChargeMeter {
    private double level;
    private double max;

    public void reset() {
        configure(0.0d, 0.3d);
    }

    public void add(double amount) {
        this.level += amount;
        if (this.level > this.max) {
            this.level = this.max;
        }
    }

    public void configure(double initial, double max) {
        this.level = initial;
        this.max = max;
    }

    public boolean isFull() {
        return this.level >= this.max;
    }

    public boolean isLow() {
        // After reset, with max 0.3, the level counts as low below about 0.18.
        return this.level < 0.6f * this.max;
    }
}
