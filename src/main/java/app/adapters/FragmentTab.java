/*
 * Pairs a pager fragment with its tab id and tab index.
 */
package app.adapters;

import androidx.fragment.app.Fragment;

public final class FragmentTab {
    public int tabId;
    public Fragment fragment;
    public int tabIndex;
}
