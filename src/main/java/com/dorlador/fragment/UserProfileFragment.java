package com.dorlador.fragment;

import androidx.fragment.app.Fragment;

public class UserProfileFragment extends Fragment {

    public interface ProfileImageSelector {
        void onProfileImageSelect();
    }
}
