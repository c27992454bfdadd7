/*
 * Orders two strings with null before any non-null value, identical references as equal, and
 * otherwise by natural String order.
 */
package lt.cyvania.ozas.helpers.comparators;

abstract class BaseComparator
{
    protected int compare(String lhs, String rhs)
    {
        return
            (lhs == rhs)
                ? 0

            : (lhs == null)
                ? -1

            : (rhs == null)
                ? 1

            : lhs.compareTo(rhs);
    }
}
