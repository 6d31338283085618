/*
 * Extends CategoryListFragment so that, once the fragment's view exists, the nodata view is bound
 * and init is called; it also offers a builder that carries arguments. A per-instance
 * OnViewChangedNotifier links the two steps: this fragment registers as a listener during onCreate
 * and is notified in onViewCreated.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.cloudoa.hf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryListFragment_ extends CategoryListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_, so registerOnViewChangedListener reaches this
        // instance's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept so that internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped with the view so a destroyed view is not held; onViewChanged
        // binds them again for the next view.
        contentView_ = null;
        nodata = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds nodata and starts loading.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CategoryListFragment_ .FragmentBuilder_ builder() {
        return new CategoryListFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nodata = hasViews.internalFindViewById(R.id.nodata);
        // init runs after nodata is bound, so each newly created view starts a load.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CategoryListFragment_ .FragmentBuilder_, CategoryListFragment>
    {


        @Override
        public CategoryListFragment build() {
            CategoryListFragment_ fragment_ = new CategoryListFragment_ ();
            // Arguments collected by the builder are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
