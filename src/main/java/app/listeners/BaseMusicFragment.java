package app.listeners;

import androidx.fragment.app.Fragment;

/**
 * Common base class of the music library's fragments.
 */
public class BaseMusicFragment extends Fragment {

}
