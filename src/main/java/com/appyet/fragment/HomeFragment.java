package com.appyet.fragment;

import androidx.fragment.app.Fragment;

import java.util.List;

public class HomeFragment extends Fragment {

    /** A home card, or a header row when isHeader is set. */
    public static class HomeItem {
        public Long id;
        public boolean isHeader;
        public String title;
        public String badgeText;
        public List<String> imageUrls;
    }
}
