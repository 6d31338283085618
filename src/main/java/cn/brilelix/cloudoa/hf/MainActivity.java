/*
 * Navigation-drawer host that swaps the fragment in R.id.container, or launches another screen,
 * according to the selected menu item. sCurrentPos records which checkable item was last selected.
 * onResume re-selects it whenever that item is not checked. onBackPressed resets it to the home
 * item. In onCreate the selection runs only when the intent carries extras. An id1 extra selects
 * every item whose title contains it. Otherwise the first item is selected on a fresh start, or
 * the saved pos on a re-creation. sInstance keeps the latest instance so static exit() and
 * update() can reach it.
 */
package cn.brilelix.cloudoa.hf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.view.Menu;
import android.view.MenuItem;

import cn.brilelix.cloudoa.hf.about.AboutFragment_;
import cn.brilelix.cloudoa.hf.bbs.BbsFragment_;
import cn.brilelix.cloudoa.hf.common.BaseNaviActivity;
import cn.brilelix.cloudoa.hf.contacts.ContactsFragment_;
import cn.brilelix.cloudoa.hf.desktop.DesktopActivity;
import cn.brilelix.cloudoa.hf.document.DocumentFragment_;
import cn.brilelix.cloudoa.hf.document.DocumentInquiryFragment_;
import cn.brilelix.cloudoa.hf.filedp.FileDPFragment_;
import cn.brilelix.cloudoa.hf.model.AccountInfo;
import cn.brilelix.cloudoa.hf.notice.NoticeFragment_;
import cn.brilelix.cloudoa.hf.record.RecordFragment_;
import cn.brilelix.cloudoa.hf.schedule.ScheduleFragment_;
import cn.brilelix.cloudoa.hf.settings.SettingsActivity;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

public class MainActivity extends BaseNaviActivity {
    // 静态只为了退出
    private static MainActivity sInstance;

    /**
     * True on a fresh start and false when the activity is re-created with saved state; it decides
     * between the first menu item and the saved pos.
     */
    private boolean mFirstEnter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CloudOALog.d("onCreate");
        super.onCreate(savedInstanceState);
        setupViews();

        sInstance = this;

        // Without extras no item is selected here, so the first screen shown comes from onResume
        // re-selecting sCurrentPos.
        if(getIntent().getExtras() != null){
            String id1 = getIntent().getExtras().getString("id1");
            CloudOALog.d(""+id1);

            if(id1 != null){
                Menu menu = navigationView.getMenu();
                for(int i = 0; i < menu.size(); i++){
                    MenuItem menuItem = menu.getItem(i);
                    CloudOALog.d(""+menuItem.getTitle());
                    // Matching is by substring and covers every item. If id1 is "文" and two titles
                    // contain it, both are selected in turn and the later one's fragment ends up
                    // shown.
                    if(menuItem.getTitle().toString().contains(id1)){
                        sCurrentPos = menuItem.getItemId();

                        onNavigationItemSelected(menuItem);
                    }

                }
            }else{
                mFirstEnter = savedInstanceState == null;

                CloudOALog.d("mFirstEnter: " + mFirstEnter);

                if(mFirstEnter){
                    onNavigationItemSelected(navigationView.getMenu().getItem(0));
                }else{
                    // getInt returns 0 when "pos" is absent, and findItem(0) then finds no item.
                    sCurrentPos = savedInstanceState.getInt("pos");
                    CloudOALog.d("sCurrentPos: " + sCurrentPos);
                    onNavigationItemSelected(navigationView.getMenu().findItem(sCurrentPos));
                }
            }
        }


    }

    public static MainActivity getsInstance(){
        return sInstance;
    }

    public static void exit(){
        CloudOALog.v("sInstance = " + sInstance);
        if(sInstance != null){
            sInstance.finish();
        }
    }

    @Override
    public void update() {
        //默认已经初始化完成，完成更新
        if(sInstance != null)
            super.update();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home button is handled here: it opens the drawer from the start edge and
        // returns true. Every other item goes to the base class.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        mDrawerLayout.openDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
            CloudOALog.d("sCurrentPos :"
                    + sCurrentPos
                    + " , isChecked = "
                    + navigationView.getMenu().findItem(sCurrentPos).isChecked()
            );
            // Skipping an already checked item keeps resume from replacing the shown fragment
            // again. After a back press resets sCurrentPos to nav_home, the unchecked home item is
            // selected here, which starts DesktopActivity.
            if (navigationView.getMenu().findItem(sCurrentPos).isChecked())
                return;
            onNavigationItemSelected(navigationView.getMenu().findItem(sCurrentPos));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        CloudOALog.d("title = " + item.getTitle());
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Fragment fragment = null;

        boolean checkable = false;
        // nav_home starts DesktopActivity but still marks home checked. nav_settings is not
        // checkable, so the previous selection and sCurrentPos stay. Sign-out clears the account,
        // opens login and closes this screen and the desktop. Unknown ids are only marked checked.
        switch (id) {
            case R.id.nav_home: {
                startActivity(new Intent(this, DesktopActivity.class));

                checkable = true;
            }
            break;
            case R.id.nav_settings: {
                startActivity(new Intent(this, SettingsActivity.class));
            }
            break;
            case R.id.nav_contacts: {
                fragment = new ContactsFragment_();

                checkable = true;
            }
            break;
            case R.id.nav_about: {
                fragment = new AboutFragment_();

                checkable = true;
            }
            break;
            case R.id.nav_bbs: {
                fragment = new BbsFragment_();

                checkable = true;
            }
            break;
            case R.id.nav_notice: {
                fragment = new NoticeFragment_();

                checkable = true;
            }
            break;
            case R.id.nav_document: {
                fragment = new DocumentFragment_();

                checkable = true;
            }
            break;
            case R.id.nav_document_search: {
                fragment = new DocumentInquiryFragment_();

                checkable = true;
            }
            break;
            case R.id.nav_schedule: {
                fragment = new ScheduleFragment_();

                checkable = true;
            }
            break;
             case R.id.nav_work_record: {
                fragment = new RecordFragment_();

                checkable = true;
            }
            break;
            case R.id.nav_file_transfer: {
                fragment = new FileDPFragment_();

                checkable = true;
            }
            break;

            case R.id.action_sign_out: {
                AccountInfo.logout();
                startActivity(new Intent(this, LoginActivity_.class));
                finish();
                //退出桌面
                DesktopActivity.exit();

            }
            break;
            default:
                CloudOALog.d("default");
                checkable = true;
                break;
        }

        // Only the fragment cases replace the container. commit() schedules the replacement and
        // does not run it at once.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, fragment).commit();
        }

        // sCurrentPos changes only for checkable items, which is what onResume later uses to
        // re-select.
        if (checkable) {
            item.setChecked(true);
            sCurrentPos = item.getItemId();
        }

        mDrawerLayout.closeDrawers();

        // Always true, so the navigation view treats every item as handled, including settings and
        // sign-out.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Resetting to nav_home before the default back handling means a later resume selects the
        // home item.
        sCurrentPos = R.id.nav_home;
        CloudOALog.v("sCurrentPos = " + sCurrentPos);
        super.onBackPressed();
    }
}
