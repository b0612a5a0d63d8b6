package com.appyet.fragment;

import androidx.fragment.app.Fragment;

import java.util.List;

public class ExploreFragment extends Fragment {

    /** A row: type "_HEADER", "_GROUP", "_SEARCH", or anything else for an item. */
    public static class ExploreItem {
        public String type;
        public String title;
        public String badgeText;
        public boolean selected;
        public List<String> imageUrls;
    }
}
