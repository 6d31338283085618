/*
 * Copies the id1 int from the fragment's arguments into the inherited id1 field inside onCreate,
 * ahead of the superclass's onCreate.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.os.Bundle;

/**
 * Reads the id1 argument before the fragment is created.
 */
public final class InboxListFragment_
        extends InboxListFragment
{

    public final static String ID1_ARG = "id1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        injectFragmentArguments_();
        super.onCreate(savedInstanceState);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments or a missing key leave id1 at its current value.
        if (args != null) {
            if (args.containsKey(ID1_ARG)) {
                id1 = args.getInt(ID1_ARG);
            }
        }
    }
}
