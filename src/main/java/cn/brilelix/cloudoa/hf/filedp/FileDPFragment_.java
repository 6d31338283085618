/*
 * Ties FileDPFragment into the AndroidAnnotations view-binding lifecycle. onCreate registers this
 * fragment on its own notifier. onCreateView keeps the root view, inflating the annotated layout
 * when the superclass returns none. onViewCreated fires the notifier, which leads to
 * onViewChanged. That method looks up the toolbar, tabs and pager, then runs setupViews and init
 * in that order. onDestroyView drops every view reference, and the nested builder creates
 * instances with arguments.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.cloudoa.hf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileDPFragment_
        extends FileDPFragment
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the registration inside init_ lands on this
        // fragment's notifier. The previous one is restored afterwards, leaving other components'
        // registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // This returns null before onCreateView and after onDestroyView, because contentView_ is
        // unset at those times.
        return ((contentView_ == null) ? null :((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.include_list_no_tablayout_nui, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared so that a fragment kept without a view, for example on the
        // back stack, does not hold the destroyed hierarchy.
        contentView_ = null;
        toolbar = null;
        tabs = null;
        viewpager = null;
    }

    private void init_(Bundle savedInstanceState) {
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

    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        // The three view fields are assigned before setupViews() and init() run, so both methods
        // see the bound views.
        setupViews();
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FileDPFragment> {


        @Override
        public FileDPFragment build() {
            FileDPFragment_ fragment_ = new FileDPFragment_();
            // The builder's accumulated args become the fragment's arguments. They are read back
            // later through getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
