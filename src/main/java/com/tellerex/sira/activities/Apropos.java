/*
 * Supplies the about page by inflating fragment_apropos with the container used only for layout
 * parameters; attachToRoot is false because the fragment manager attaches the view.
 */
package com.tellerex.sira.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellerex.sira.R;

/**
 * Page A propos.
 */
public class Apropos extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apropos, container, false);
    }
}
