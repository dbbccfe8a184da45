/*
 * Stand-in for ActionBarSherlock's SherlockFragment. The library is served only as an apklib whose
 * source does not compile against android-all (its SearchView clashes with a hidden method); the app
 * uses it as a plain support Fragment, which it is here.
 */
package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;

public class SherlockFragment extends Fragment {
}
