/*
 * Sorts movies by name using the shared null-first string order; both movies must be non-null,
 * since getName is called on each.
 */
package lt.cyvania.ozas.helpers.comparators;

import java.util.Comparator;

import lt.cyvania.ozas.models.Movie;

public class MovieNameComparator extends BaseComparator implements Comparator<Movie>
{
    @Override
    public int compare(Movie lhs, Movie rhs)
    {
        return compare(lhs.getName(), rhs.getName());
    }
}
