package app.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Every override here only delegates to the superclass, so subclasses can override these hooks and
 * still reach Fragment's behaviour.
 */
abstract public class BaseFragment extends Fragment {

        @Override
        public void k0(Bundle savedInstanceState) {
            super.k0(savedInstanceState);

        }


        @Override
        public void F0() {
            super.F0();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

        }

        @Override
        public void r0() {
            super.r0();
        }

}
