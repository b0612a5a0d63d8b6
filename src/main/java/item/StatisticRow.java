/*
 * A label and its value, both as text, for one statistics row.
 */
package item;

public class StatisticRow {
    public String label;
    public String value;
}
