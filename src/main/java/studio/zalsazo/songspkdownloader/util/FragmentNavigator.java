/*
 * Manages fragments in R.id.content_frame as two groups: tab fragments tagged "0" to "4", shown
 * and hidden in place, and screens tagged with a Screen name, each added with a back-stack entry
 * named after it. showFragmentIndex switches tabs and removes every screen. showScreen either pops
 * the top entry or hides the visible fragment, then stacks the new screen with animations. The
 * tags are the only shared state.
 */
package studio.zalsazo.songspkdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import studio.zalsazo.songspkdownloader.R;

public class FragmentNavigator {

    public enum Screen {
        DETAIL, SEARCH, EXPAND
    }

    public static void toggleFragment(FragmentManager fm) {
        // Falls back to the last listed fragment when none is visible, so in that case this call
        // shows that one.
        Fragment frag = findVisibleFragment(fm);
        if (frag.isVisible())
            fm.beginTransaction().hide(frag).commit();
        else
            fm.beginTransaction().show(frag).commit();
    }

    public static void showFragmentIndex(FragmentManager fm, Fragment f, int index) {
        String tag = String.valueOf(index);
        FragmentTransaction transaction = fm.beginTransaction();
        // f is used only when no fragment holds the tag yet; otherwise the existing one is shown
        // and f is not added.
        if (fm.findFragmentByTag(tag) == null) {
            transaction.add(R.id.content_frame, f, tag);
        } else {
            transaction.show(fm.findFragmentByTag(tag));
        }
        // Every other fragment tagged "0" to "4" is hidden.
        for (int i = 0; i < 5; i++) {
            Fragment fragment = fm.findFragmentByTag(String.valueOf(i));
            if (i != index && fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Every fragment tagged with a Screen name is removed in this same transaction.
        for (Screen s : Screen.values()) {
            Fragment fragment = fm.findFragmentByTag(s.name());
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // One commit applies the add-or-show, the hides and the removes together.
        transaction.commit();
    }

    private static void showNamedFragment(FragmentManager fm, Fragment f, String name, boolean onTop) {
        // If a screen with this name is already present, the top back-stack entry is popped at
        // once instead of hiding the visible fragment.
        if (fm.findFragmentByTag(name) != null) {
            fm.popBackStackImmediate();
        } else {
            toggleFragment(fm);
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        transaction.addToBackStack(name).add(R.id.content_frame, f, name);
        transaction.commit();
    }

    public static void showScreen(FragmentManager fm, Fragment f, Screen screen, boolean onTop) {
        showNamedFragment(fm, f, screen.name(), onTop);
    }

    public static Fragment findVisibleFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (Fragment f : fragments) {
            if (f.isVisible())
                return f;
        }
        return fragments.get(fragments.size() - 1);
    }

    public static void hideAllFragments(FragmentManager fm) {
        // Tab fragments are removed rather than hidden, each in its own commit.
        for (int i = 0; i < 5; i++) {
            Fragment fragment = fm.findFragmentByTag(String.valueOf(i));
            if (fragment != null)
                fm.beginTransaction().remove(fragment).commit();
        }
    }

    public static Snackbar createSnackbar(Context activity, String message, int duration) {
        // The context must be an Activity whose layout holds content_frame.
        return Snackbar.make(((Activity) activity).findViewById(R.id.content_frame), message, duration);
    }

}
