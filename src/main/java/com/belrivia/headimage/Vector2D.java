/*
 * Mutable 2D float vector: the static helpers (distance, normalization, signed angle, subtraction)
 * build new instances, while add and set change this instance and return it so calls can be
 * chained.
 */
package com.belrivia.headimage;

public class Vector2D {
    private float x;
    private float y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D(Vector2D p) {
        this.x = p.x;
        this.y = p.y;
    }

    public static float getDistance(Vector2D p1, Vector2D p2) {
        Vector2D v = subtract(p1, p2);
        return v.getLength();
    }

    /**
     * A zero-length input returns (0, 0) instead of dividing by zero, which would give NaN
     * components.
     */
    public static Vector2D getNormalized(Vector2D v) {
        float length = v.getLength();
        if (length == 0) {
            return new Vector2D();
        } else {
            return new Vector2D(v.x / length, v.y / length);
        }
    }

    /**
     * Returns the angle in radians that turns v onto v2, wrapped into [-π, π]. For example,
     * v=(-1,1) and v2=(-1,-1) give a1=3π/4 and a2=-3π/4, so the raw difference is -3π/2 and the
     * wrap adds 2π to give π/2. A zero vector normalizes to (0,0), and atan2 treats that as angle
     * 0.
     */
    public static float getSignedAngleBetween(Vector2D v, Vector2D v2) {
        Vector2D n1 = getNormalized(v);
        Vector2D n2 = getNormalized(v2);
        double a1 = Math.atan2(n1.y, n1.x);
        double a2 = Math.atan2(n2.y, n2.x);
        double angle = a2 - a1;
        if (angle > Math.PI) {
            angle -= 2 * Math.PI;
        } else if (angle < -Math.PI) {
            angle += 2 * Math.PI;
        }
        return (float) angle;
    }

    public static Vector2D subtract(Vector2D p1, Vector2D p2) {
        return new Vector2D(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * Changes this vector in place, unlike the static subtract, which leaves both arguments
     * untouched.
     */
    public Vector2D add(Vector2D p) {
        this.x += p.getX();
        this.y += p.getY();
        return this;
    }

    /**
     * 获取向量长度
     *
     * @return 向量长度
     */
    public float getLength() {
        return (float) Math.sqrt(this.x * this.x + this.y * this.y);
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public Vector2D set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2D set(Vector2D p) {
        this.x = p.getX();
        this.y = p.getY();
        return this;
    }

    @Override
    public String toString() {
        return String.format("(%.4f, %.4f)", this.x, this.y);
    }
}
