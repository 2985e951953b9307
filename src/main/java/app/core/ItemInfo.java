/*
 * Plain mutable record of a label with a width and height; nothing checks the values or sets
 * defaults beyond Java's null and zero.
 */
package app.core;

public class ItemInfo {
    public String label;
    public int width;
    public int height;
}
