/*
 * Ties InboxDetailFragment into the AndroidAnnotations lifecycle. onCreate swaps in this
 * fragment's notifier and, in init_, copies the id1, id2 and id3 arguments into fields before
 * registering. onViewCreated fires the notifier, and onViewChanged calls init, which adds the
 * header and starts loading. A menu tap on action_forward is routed to showForwardDialog. The
 * nested builder writes the three ids under the same keys that are read here.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.cloudoa.hf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InboxDetailFragment_
        extends InboxDetailFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * These key strings are shared by the builder's setters and injectFragmentArguments_, so both
     * sides use the same names.
     */
    public final static String ID1_ARG = "id1";
    public final static String ID2_ARG = "id2";
    public final static String ID3_ARG = "id3";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The arguments are injected in init_ before super.onCreate, so id1, id2 and id3 are set
        // before any later lifecycle step reads them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null) ? null :((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback inflation here, because the annotation names no layout. The view
        // comes entirely from the superclass.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing key leaves its field at 0. For id3, that selects the received-file request in
        // loadData.
        if (args != null) {
            if (args.containsKey(ID1_ARG)) {
                id1 = args.getInt(ID1_ARG);
            }
            if (args.containsKey(ID2_ARG)) {
                id2 = args.getInt(ID2_ARG);
            }
            if (args.containsKey(ID3_ARG)) {
                id3 = args.getInt(ID3_ARG);
            }
        }
    }

    /**
     * It returns true once the forward dialog is shown. Any other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_forward:
                showForwardDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onViewChanged(HasViews hasViews) {
        // init runs on every view creation, so a recreated view adds a new header and reloads the
        // data.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, InboxDetailFragment> {

        public FragmentBuilder_ id1(int id1) {
            args.putInt(ID1_ARG, id1);
            return this;
        }

        public FragmentBuilder_ id2(int id2) {
            args.putInt(ID2_ARG, id2);
            return this;
        }

        public FragmentBuilder_ id3(int id3) {
            args.putInt(ID3_ARG, id3);
            return this;
        }

        @Override
        public InboxDetailFragment build() {
            InboxDetailFragment_ fragment_ = new InboxDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
