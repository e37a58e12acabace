/*
 * Adds nothing to Fragment, so it has no layout or behavior.
 */
package com.dorlador.fragment;

import androidx.fragment.app.Fragment;

public class UtilityBillsFragment extends Fragment {
}
