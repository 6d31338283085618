/*
 * Base activity for screens with a navigation drawer. It sets activity_main, and setupViews, which
 * needs that layout, wires the drawer, the menu listener and the header's logout and switch-organ
 * buttons. Logout, fetching the organ list and switching organ are each posted with a freshly
 * built URL, and that URL also serves as the callback id. parseJson routes each reply by comparing
 * callbackId with the URL fields as they currently stand. The organ list goes into the static
 * sPersons and is shown as a radio dialog. A confirmed switch replaces Global.sPerson and
 * FILE_SERVER, refreshes the header and opens DesktopActivity.
 */
package cn.brilelix.cloudoa.hf.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.desktop.DesktopActivity;
import cn.brilelix.cloudoa.hf.model.Person;
import cn.brilelix.cloudoa.hf.model.Persons4CurrentUser;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class BaseNaviActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public DrawerLayout mDrawerLayout;

    /**
     * Static, so the organ list is shared by every drawer activity. It is filled by the organ-list
     * reply and read by showSwitchOrgDialog.
     */
    public static List<Persons4CurrentUser.DataEntity> sPersons;

    public NavigationView navigationView;

    /**
     * Static id of the current drawer item. It is saved and restored with the instance state, and
     * onResume looks it up in the drawer menu.
     */
    public static int sCurrentPos = R.id.nav_home;

    /**
     * Holds the organ chosen in the switch dialog. showSwitchOrgDialog resets it to the current
     * organ before showing the choices.
     */
    int orgId = 735865;

    String LOGOUT_API = "/logout";
    String GET_ORGS_API = "/getAllPersons4CurrentUser";
    /**
     * Replaced with a fresh URL by each refreshOrgs call. Only a reply whose callbackId equals the
     * latest value is routed to the organ-list branch.
     */
    String HOST_GET_ORGS = Global.HOST + GET_ORGS_API + "?etc=" + Util.getTimestamp();

    String SWITCH_ORG_API = "/switchOrgan";
    String HOST_SWITCH_ORG = Global.HOST + SWITCH_ORG_API + "?etc=" + Util.getTimestamp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CloudOALog.v("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

    }

    View header;

    public void setupViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);

            refreshPersonInfo();

            header = navigationView.getHeaderView(0);
            // Logout first asks for confirmation. Switch organ first fetches the organ list, and
            // the dialog opens only when that reply arrives.
            header.findViewById(R.id.logout).setOnClickListener(view -> showLogoutDialog());

            header.findViewById(R.id.switchOrgan).setOnClickListener(view -> refreshOrgs());
        }
    }


    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("确认", (dialog, which) -> postLogout());

        builder.setNegativeButton("取消", (dialog, which) -> {
        });

        builder.setMessage("确定注销？");

        builder.create().show();
    }

    private void showSwitchOrgDialog() {
        // The current organ id is stored as a string and parsed to an int. A non-numeric value
        // throws here, and when this is called from parseJson the outer catch absorbs it, so no
        // dialog appears.
        orgId = Integer.parseInt(Global.sPerson.getData().getOrganId());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final RadioGroup organRadio = new RadioGroup(this);

        organRadio.setPadding(40, 25, 40, 25);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (Persons4CurrentUser.DataEntity entity : sPersons) {
            RadioButton btn = new RadioButton(this);
            btn.setText(entity.getOrganName());
            // The tag carries the organ id, which the change listener reads back with an int cast.
            btn.setTag(entity.getOrganId());
            btn.setPadding(16, 16, 16, 16);
            organRadio.addView(btn, layoutParams);

            //check
            try {
                if (orgId == entity.getOrganId()) {
                    // The RadioGroup gives a button an id when it is added, so check has to come
                    // after addView.
                    organRadio.check(btn.getId());
                }
            } catch (Exception e) {
                CloudOALog.v("check orgId equal");
                e.printStackTrace();
            }
        }


        // The listener is attached after the initial check, so preselecting the current organ does
        // not fire it. orgId changes only when the user taps a button.
        organRadio.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            CloudOALog.v("checkedId = " + checkedId);
            RadioButton btn = (RadioButton) radioGroup.findViewById(checkedId);

            orgId = (int) btn.getTag();
            CloudOALog.v("orgId = " + orgId);
        });

        builder.setView(organRadio);

        builder.setPositiveButton("确认", (dialog, which) -> switchOrg());

        builder.setNegativeButton("取消", (dialog, which) -> {
        });

        builder.setMessage("切换部门？");

        builder.create().show();
    }


    private void postLogout() {
        RequestParams params = new RequestParams();
        params.put("pageSize", "10");

        // Reassigns the inherited HOST_DATA to the logout URL. parseJson treats a reply whose
        // callbackId matches it as the logout answer.
        HOST_DATA = Global.HOST + LOGOUT_API + "?etc=" + Util.getTimestamp();
        postRequest(HOST_DATA, params, HOST_DATA);
    }

    private void refreshOrgs() {
        showProgressBar(true, "获取部门列表...");
        RequestParams params = new RequestParams();
        params.put("pageSize", "10");

        HOST_GET_ORGS = Global.HOST + GET_ORGS_API + "?etc=" + Util.getTimestamp();
        postRequest(HOST_GET_ORGS, params, HOST_GET_ORGS);
    }


    private void switchOrg() {
        // Choosing the organ already in use sends nothing; the dialog simply closes.
        if (orgId == Integer.parseInt(Global.sPerson.getData().getOrganId())) {
            return;
        }
        showProgressBar(true, "切换部门...");

        RequestParams params = new RequestParams();
        params.put("pageSize", "10");
        params.put("organId", orgId);

        HOST_SWITCH_ORG = Global.HOST + SWITCH_ORG_API + "?etc=" + Util.getTimestamp();
        postRequest(HOST_SWITCH_ORG, params, HOST_SWITCH_ORG);
    }

    @Override
    public void parseJson(int responseCode, JSONObject jsonObj, String callbackId) {
        try {
            // Each branch compares against the field's current value. A reply to an older URL of
            // the same kind, built before a newer request replaced the field, matches no branch
            // and is dropped.
            if (HOST_DATA.equals(callbackId)) {
                if (jsonObj.optInt("status") == 1) {
                    // The session is cleared only on status 1. Any other status leaves the user
                    // logged in without a message.
                    Global.logout();
                }
            } else if (HOST_GET_ORGS.equals(callbackId)) {
                showProgressBar(false);

                CloudOALog.v("HOST_GET_ORGS");

                // The reply is turned back into text with toString and parsed by Gson into
                // Persons4CurrentUser. Its data list becomes the shared sPersons.
                Persons4CurrentUser persons = gson.fromJson("" + jsonObj, Persons4CurrentUser.class);

                sPersons = persons.getData();

                showSwitchOrgDialog();

            } else if (HOST_SWITCH_ORG.equals(callbackId)) {
                showProgressBar(false);

                CloudOALog.v("HOST_SWITCH_ORG");
                try {
                    // "data" and "downLoadIp" are read before sPerson is replaced, so a reply
                    // without them keeps the current person and FILE_SERVER.
                    JSONObject jsonObject = jsonObj.getJSONObject("data");

                    Global.FILE_SERVER = jsonObject.getString("downLoadIp");
                    Global.sPerson = gson.fromJson("" + jsonObj, Person.class);
                    // The header is refreshed and the drawer closed before DesktopActivity starts.
                    // This activity is not finished.
                    this.update();

                    closeDrawers();

                    startActivity(new Intent(this, DesktopActivity.class));

                    CloudOALog.d("Global.FILE_SERVER = " + Global.FILE_SERVER);
                } catch (Exception err) {
                    CloudOALog.e("parse person info error");
                    err.printStackTrace();
                }

            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void refreshPersonInfo() {
        try {
            TextView tv = (TextView) header.findViewById(R.id.username);
            // Shows the person's name and organ name on two lines. Any failure, such as a null
            // header or person, is caught and printed, and the old text stays.
            tv.setText(Global.sPerson.getData().getPersonName() + "\n" + Global.sPerson.getData().getOrganName());
        } catch (Exception err) {
            err.printStackTrace();
        }
    }


    public void update() {
        CloudOALog.v("refreshPersonInfo");
        refreshPersonInfo();
    }

    // 注意左侧菜单的item选择后的事件
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning true marks the tapped item as selected. No other action is taken here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button opens the drawer from the start edge.
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CloudOALog.d("sCurrentPos :" + sCurrentPos);
        // Keeps the static position in the bundle, so it comes back even after the process, and
        // with it the static value, has been recreated.
        outState.putInt("pos", sCurrentPos);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sCurrentPos = savedInstanceState.getInt("pos", sCurrentPos);
        CloudOALog.d("sCurrentPos :" + sCurrentPos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the header shows the person data as it stands after a switch
        // made on another screen.
        this.update();
        CloudOALog.v("sCurrentPos :" + sCurrentPos + ", title = " + navigationView.getMenu().findItem(sCurrentPos).getTitle());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. The activity is left only when no drawer was open.
        if (closeDrawers()) {
            return;
        }
        super.onBackPressed();
    }

    public boolean closeDrawers() {
        // Returns false when setupViews has not found the drawer views, so back then behaves as
        // usual.
        if (mDrawerLayout == null || navigationView == null) {
            return false;
        }
        if (mDrawerLayout.isDrawerOpen(navigationView)) {
            mDrawerLayout.closeDrawers();
            return true;
        }
        return false;
    }
}
