package com.welvitix.jfreeproxy;

/**
 * A point of a scatter plot series. Points compare by x alone, so a stable sort keeps equal x in
 * their original order, as XYSeries does with its items.
 */
public class OrderedPair implements Comparable<OrderedPair> {
    private double x;
    private double y;

    public OrderedPair(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public int compareTo(OrderedPair other) {
        return Double.compare(x, other.x);
    }
}
