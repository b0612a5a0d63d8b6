package com.appyet.fragment;

import androidx.fragment.app.Fragment;

import java.util.List;

public class MediaListFragment extends Fragment {

    /** A row: type "_HEADER", "_GROUP", or anything else for an item. */
    public static class HomeItem {
        public String type;
        public String title;
        public boolean selected;
        public List<String> imageUrls;
    }
}
