/*
 * Lists an address-book group: HOST_DATA is pointed at the group-list action, with id2 as abType
 * and id as groupId, and the request and parsing of SelectorPersonListFragment are reused.
 */
package cn.brilelix.cloudoa.hf.contacts;

import cn.brilelix.cloudoa.hf.Global;

import com.loopj.android.http.RequestParams;

public class SelectorPersonListGroupFragment extends SelectorPersonListFragment {

  @Override
  public void loadData() {
    if (!isLoading) {

      RequestParams params = new RequestParams();
      params.put("pageSize", "10");
      params.put("action", "get_select_user");
      params.put("parentId", id);
      HOST_DATA = Global.HOST + String.format("?action=get_addressbook_groupList&abType=%d&scope=0&groupId=%d",id2, id);
      postRequest(HOST_DATA, params, HOST_DATA);
    }
  }
}
