package cn.brilelix.cloudoa.hf.filedp;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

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

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ID1_ARG)) {
                id1 = args.getInt(ID1_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, InboxListFragment> {

        public FragmentBuilder_ id1(int id1) {
            args.putInt(ID1_ARG, id1);
            return this;
        }

        @Override
        public InboxListFragment build() {
            InboxListFragment_ fragment_ = new InboxListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
