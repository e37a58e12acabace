package com.payu.custombrowser;

import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for PayU's dialog of UPI apps (the PayU library is not here): an empty dialog fragment.
 */
public class PackageListDialogFragment extends DialogFragment {
}
