package cn.brilelix.cloudoa.hf.common;

/**
 * A list row was chosen: its name and its ids.
 */
public interface ListCallbacks {
    void onItemSelected(String name, int... ids);
}
