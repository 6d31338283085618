/*
 * Concrete subclass that wires up the annotated activity. Before super.onCreate it registers
 * itself for view-change callbacks and copies the id1 extra from the launching intent. Once a
 * layout is set, each setContentView variant notifies listeners, so onViewChanged binds the send
 * button and both text views and attaches commitThread as the click handler. It also routes this
 * app's home menu item to onClickUp. IntentBuilder_ launches the screen with an id1 extra from a
 * context, a platform fragment or a support fragment.
 */
package cn.brilelix.cloudoa.hf.bbs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WriteBbsThreadActivity_
    extends WriteBbsThreadActivity
    implements HasViews, OnViewChangedListener
{

    public static final String ID1_EXTRA = "id1";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that the listener registration in init_ lands on
        // it. The previous notifier is restored right after super.onCreate, so later registrations
        // elsewhere are not tied to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate. onRestoreInstanceState, which runs later, can
        // then replace id1 with the saved value.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which fires notifyViewChanged and therefore
        // onViewChanged to bind the views.
        setContentView(cn.brilelix.cloudoa.hf.R.layout.activity_write_bbs_thread);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WriteBbsThreadActivity_.IntentBuilder_ intent(Context context) {
        return new WriteBbsThreadActivity_.IntentBuilder_(context);
    }

    public static WriteBbsThreadActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new WriteBbsThreadActivity_.IntentBuilder_(fragment);
    }

    public static WriteBbsThreadActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WriteBbsThreadActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null. The click listener is attached
        // only when the send button was found.
        send = ((Button) hasViews.internalFindViewById(cn.brilelix.cloudoa.hf.R.id.send));
        title = ((TextView) hasViews.internalFindViewById(cn.brilelix.cloudoa.hf.R.id.title));
        content = ((TextView) hasViews.internalFindViewById(cn.brilelix.cloudoa.hf.R.id.content));
        if (send!= null) {
            send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WriteBbsThreadActivity_.this.commitThread();
                }

            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the item carrying this app's own home id is handled here. Every other item falls
        // through to the superclass.
        if (item.getItemId() == cn.brilelix.cloudoa.hf.R.id.home) {
            onClickUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The key check keeps the current id1 when the extra is absent. A key present with a
            // null value sets id1 to null.
            if (extras_.containsKey(ID1_EXTRA)) {
                id1 = extras_.getString(ID1_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras, so a replacement intent also updates id1.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WriteBbsThreadActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, WriteBbsThreadActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WriteBbsThreadActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WriteBbsThreadActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the most specific launcher available, in this order: support fragment,
            // platform fragment, activity context. Otherwise it falls back to a plain
            // startActivity, where requestCode is not used and no result returns.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public WriteBbsThreadActivity_.IntentBuilder_ id1(String id1) {
            // Stores the plate id under ID1_EXTRA, the key that injectExtras_ reads back.
            return super.extra(ID1_EXTRA, id1);
        }

    }

}
