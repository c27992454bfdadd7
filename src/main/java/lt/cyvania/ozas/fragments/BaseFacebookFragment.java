/*
 * Abstract layer over BaseFragment that adds no members of its own.
 */
package lt.cyvania.ozas.fragments;

public abstract class BaseFacebookFragment
        extends BaseFragment {

}
