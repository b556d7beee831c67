/*
 * Empty fragment; the AndroidAnnotations-generated subclass inflates the visit_new layout.
 */
package com.team.child.ui.fragment;

import android.support.v4.app.Fragment;

import com.team.nj.child.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.visit_new)
public class VisitCreateFragment extends Fragment {
}
