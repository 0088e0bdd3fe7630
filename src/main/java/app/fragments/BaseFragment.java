/*
 * Abstract Fragment base whose lifecycle overrides only call the superclass, so subclasses get the
 * standard Fragment behaviour and must still call super when they override these.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

abstract public class BaseFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }


        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

}
